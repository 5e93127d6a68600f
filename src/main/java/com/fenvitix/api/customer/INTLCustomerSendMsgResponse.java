/*
 * Answer to sending a chat message, built from its JSON string; the int field result takes the
 * "result" key.
 */
package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;

public class INTLCustomerSendMsgResponse extends JsonSerializable {
    @JsonProp("result")
    public int result;

    public INTLCustomerSendMsgResponse(String jsonString) throws JSONException {
        super(jsonString);
    }
}
