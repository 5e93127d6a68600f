/*
 * User-info answer parsed from a JSON string; its customer_user_info key maps to a nested
 * INTLCustomerLoginInfo field.
 */
package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;

public class INTLCustomerLoginResult extends JsonSerializable {
    @JsonProp("customer_user_info")
    public INTLCustomerLoginInfo customer_user_info_;

    public INTLCustomerLoginResult(String jsonString) throws JSONException {
        super(jsonString);
    }
}
