/*
 * Lists the names of the entries from SelfHelpToolItemInfo.getSelfHelpItems in a ListView. A click
 * opens INTLCustomer's self-help page for the clicked entry's id_.
 */
package com.fenvitix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.bean.SelfHelpToolItemInfo;
import com.fenvitix.customer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the self-help tools of the user; an entry opens its self-help page.
 */
public class SelfHelpToolFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_self_help_tool, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<SelfHelpToolItemInfo> items = SelfHelpToolItemInfo.getSelfHelpItems();
        List<String> names = new ArrayList<>();
        // names is built in the order of items, so a list position is also the index into items
        // used on click.
        for (SelfHelpToolItemInfo item : items) {
            names.add(item.name_);
        }
        ListView lvTools = view.findViewById(R.id.lvSelfHelpTools);
        lvTools.setAdapter(new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names));
        lvTools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                INTLCustomer.openSelfHelpPage(items.get(position).id_);
            }
        });
    }
}
