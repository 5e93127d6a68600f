/*
 * Queries the FAQ list, expects a response of the form {"faqs":[...]}, and shows each FAQ's title
 * in a ListView. A click passes that FAQ's id to the activity's detail transaction. showFaqs is
 * static, so any page holding a CustomerMainActivity and a JSONArray of FAQ objects can fill a
 * list with it.
 */
package com.fenvitix.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvitix.CustomerMainActivity;
import com.fenvitix.CustomerManager;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.INetWorkListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the FAQ titles; an entry opens its detail page. A failed query shows the retry panel.
 */
public class FaqListFragment extends BaseFragment {

    /**
     * Argument key that connects this list to FaqDetailFragment, which reads the id back under the
     * same key.
     */
    public static final String FAQ_ID = "faqId";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final ListView lvFaqs = view.findViewById(R.id.lvFaqs);
        CustomerManager.getInstance().queryFaqList(new INetWorkListener() {
            @Override
            public void onNetWorkNotify(String response) {
                // null once the fragment is detached; the answer is then ignored.
                CustomerMainActivity parentActivity = (CustomerMainActivity) getActivity();
                if (parentActivity == null) {
                    return;
                }
                try {
                    JSONArray faqs = new JSONObject(response).getJSONArray("faqs");
                    // The main panel is switched on before the list is filled, so an exception
                    // thrown while filling it still reaches the catch and shows the error panel.
                    parentActivity.showMainPanel();
                    showFaqs(parentActivity, lvFaqs, faqs);
                } catch (Exception e) {
                    INTLLog.e(Log.getStackTraceString(e));
                    parentActivity.showErrorPanel();
                }
            }
        });
    }

    /**
     * Fills the list with the titles of faqs; an entry opens transactionToFaqDetail with its id.
     * The search page lists its matches the same way.
     */
    static void showFaqs(final CustomerMainActivity parentActivity, ListView lvFaqs, final JSONArray faqs) {
        // Titles are added in array order, so list position i is faqs index i; the click handler
        // depends on this when it looks up the id.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < faqs.length(); i++) {
            // optString gives "" for a FAQ with no title, so that FAQ still gets a blank row and
            // the positions stay aligned.
            titles.add(faqs.optJSONObject(i).optString("title"));
        }
        // A new adapter replaces the old one each call, so the list shows only this array.
        lvFaqs.setAdapter(new ArrayAdapter<>(parentActivity, android.R.layout.simple_list_item_1, titles));
        lvFaqs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle params = new Bundle();
                params.putString(FAQ_ID, faqs.optJSONObject(position).optString("id"));
                parentActivity.transactionToFaqDetail(params);
            }
        });
    }
}
