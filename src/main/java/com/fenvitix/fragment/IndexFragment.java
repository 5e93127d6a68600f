/*
 * Start page of the help center. It sets the localized labels of two text views and turns each one
 * into a navigation button. One opens the FAQ list and the other opens live chat, both through the
 * hosting CustomerMainActivity.
 */
package com.fenvitix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitix.CustomerMainActivity;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.customer.R;

/**
 * The help center's start page: the way into the FAQs and the way into live chat.
 */
public class IndexFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once when the view is created and shared by both click listeners.
        final CustomerMainActivity parentActivity = (CustomerMainActivity) getActivity();

        TextView tvFaqs = view.findViewById(R.id.tvIndexFaqs);
        // Label text comes from INTLCustomer.getLanguageWithKey by key, "faq" here and "liveChat"
        // below.
        tvFaqs.setText(INTLCustomer.getLanguageWithKey("faq"));
        tvFaqs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty Bundle, so the FAQ page gets no arguments.
                parentActivity.transactionToFaqs(new Bundle());
            }
        });

        TextView tvChat = view.findViewById(R.id.tvIndexChat);
        tvChat.setText(INTLCustomer.getLanguageWithKey("liveChat"));
        tvChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.transactionToChat();
            }
        });
    }
}
