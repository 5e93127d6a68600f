/*
 * Offers live search over FAQ titles. The FAQ list is fetched once per view into faqs. Each edit
 * of the field, and the arrival of the list, re-runs showMatches. That method filters faqs by the
 * typed text and hands the matches to FaqListFragment.showFaqs, which also wires clicks to the
 * detail page.
 */
package com.fenvitix.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvitix.CustomerMainActivity;
import com.fenvitix.CustomerManager;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.INetWorkListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A search field and the FAQs whose title holds what was typed; an entry opens its detail page.
 */
public class SearchFragment extends BaseFragment {

    /**
     * Empty until the query answers, so text typed before then matches nothing. The response
     * replaces it as a whole.
     */
    private JSONArray faqs = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText etSearch = view.findViewById(R.id.etSearch);
        final ListView lvResults = view.findViewById(R.id.lvSearchResults);
        etSearch.setHint(INTLCustomer.getLanguageWithKey("pleaseEnterYourQuestion"));
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change re-filters the whole of faqs, not the previous matches.
                showMatches(lvResults, s.toString());
            }
        });
        // The FAQs are fetched once per view; without an answer nothing matches.
        CustomerManager.getInstance().queryFaqList(new INetWorkListener() {
            @Override
            public void onNetWorkNotify(String response) {
                try {
                    faqs = new JSONObject(response).getJSONArray("faqs");
                    // Run again with the field's current text so that whatever was typed while
                    // waiting is matched once the data arrives.
                    showMatches(lvResults, etSearch.getText().toString());
                } catch (Exception e) {
                    INTLLog.e(Log.getStackTraceString(e));
                }
            }
        });
    }

    private void showMatches(ListView lvResults, String text) {
        // null when detached, so a late edit or answer leaves the list as it is.
        CustomerMainActivity parentActivity = (CustomerMainActivity) getActivity();
        if (parentActivity == null) {
            return;
        }
        // Example: "  Login " becomes "login", which matches the title "How to LOGIN"; Locale.ROOT
        // keeps case folding independent of the device language.
        String key = text.trim().toLowerCase(Locale.ROOT);
        JSONArray matches = new JSONArray();
        // An empty or blank key ends the loop at once, so matches stays empty and the list is
        // cleared.
        for (int i = 0; i < faqs.length() && !key.isEmpty(); i++) {
            JSONObject faq = faqs.optJSONObject(i);
            if (faq.optString("title").toLowerCase(Locale.ROOT).contains(key)) {
                matches.put(faq);
            }
        }
        // The matches are the FAQ objects from faqs themselves, so a click still finds their "id".
        FaqListFragment.showFaqs(parentActivity, lvResults, matches);
    }
}
