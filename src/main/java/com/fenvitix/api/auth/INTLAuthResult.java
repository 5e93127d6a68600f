package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

/**
 * Result of an auth method, with the third party's code and message.
 */
public class INTLAuthResult extends INTLResult {

    public INTLAuthResult(int method_id, int ret_code, int third_code) {
        super(method_id, ret_code);
        third_code_ = third_code;
    }

    public INTLAuthResult(int method_id, int ret_code, String ret_msg, int third_code, String third_msg) {
        super(method_id, ret_code, third_code, third_msg);
        ret_msg_ = ret_msg;
    }
}
