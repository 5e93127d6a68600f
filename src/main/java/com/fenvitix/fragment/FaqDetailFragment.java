/*
 * Shows one FAQ's title and text. The FAQ's id comes from the arguments under
 * FaqListFragment.FAQ_ID and is sent to CustomerManager.queryFaqContent. The answer fills the two
 * text views and switches the activity to its main panel. Each view creation sends a new query, so
 * BaseFragment.doOnRefresh, which rebuilds the view, queries again.
 */
package com.fenvitix.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitix.CustomerMainActivity;
import com.fenvitix.CustomerManager;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.INetWorkListener;

import org.json.JSONObject;

/**
 * Shows the title and text of the FAQ whose id is in the arguments. A failed query shows the retry
 * panel.
 */
public class FaqDetailFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView tvTitle = view.findViewById(R.id.tvFaqTitle);
        final TextView tvContent = view.findViewById(R.id.tvFaqContent);
        // The id is put here by FaqListFragment.showFaqs when an entry is clicked; it is "" if
        // that entry had no "id".
        String faqId = getArguments().getString(FaqListFragment.FAQ_ID);
        CustomerManager.getInstance().queryFaqContent(faqId, new INetWorkListener() {
            @Override
            public void onNetWorkNotify(String response) {
                // When the fragment is no longer attached, getActivity() returns null, so a late
                // answer is dropped and no panel changes.
                CustomerMainActivity parentActivity = (CustomerMainActivity) getActivity();
                if (parentActivity == null) {
                    return;
                }
                try {
                    JSONObject faq = new JSONObject(response);
                    tvTitle.setText(faq.getString("title"));
                    tvContent.setText(faq.getString("content"));
                    // The main panel is shown only after both texts are set, so a response without
                    // "title" or "content" throws first and ends on the error panel instead.
                    parentActivity.showMainPanel();
                } catch (Exception e) {
                    INTLLog.e(Log.getStackTraceString(e));
                    parentActivity.showErrorPanel();
                }
            }
        });
    }
}
