package com.fenvitix.bean;

import android.util.Log;

import com.fenvitix.Customer;
import com.fenvitix.api.customer.INTLCustomerLoginInfo;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A self-help tool offered to the user: the page id that INTLCustomer.openSelfHelpPage opens, and
 * its name.
 */
public class SelfHelpToolItemInfo extends JsonSerializable {
    @JsonProp("id")
    public int id_;
    @JsonProp("name")
    public String name_;

    public SelfHelpToolItemInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    /**
     * The tools of the last user query; empty when it offered none.
     */
    public static List<SelfHelpToolItemInfo> getSelfHelpItems() {
        List<SelfHelpToolItemInfo> items = new ArrayList<>();
        INTLCustomerLoginInfo info = Customer.getLoginResultInfo();
        if (info == null || info.self_help_tools_ == null) {
            return items;
        }
        try {
            JSONArray tools = info.self_help_tools_;
            for (int i = 0; i < tools.length(); i++) {
                items.add(new SelfHelpToolItemInfo(tools.getJSONObject(i)));
            }
        } catch (JSONException e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
        return items;
    }
}
