package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answer of the history query: Data holds the messages under "msgs".
 */
public class INTLCustomerHistoryResult extends JsonSerializable {
    @JsonProp("Code")
    public int Code;
    @JsonProp("Data")
    public JSONObject Data;

    public INTLCustomerHistoryResult(String jsonString) throws JSONException {
        super(jsonString);
    }
}
