/*
 * Customer-service result whose method id is fixed at 0; msg_type_ adds a message type to the
 * JSON.
 */
package com.fenvitix.api.customer;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

public class INTLCustomerResult extends INTLResult {
    @JsonProp("msg_type")
    public int msg_type_;

    public INTLCustomerResult(int ret_code) {
        super(0, ret_code);
    }
}
