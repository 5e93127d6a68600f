package com.fenvitix.api;

/**
 * What the INTL core hands a plugin with each call.
 */
public class INTLBaseParams {
    public String seq_id_;
    public int method_id_;
    public String extra_json_;

    public INTLBaseParams(String seq_id, int method_id, String extra_json) {
        seq_id_ = seq_id;
        method_id_ = method_id;
        extra_json_ = extra_json;
    }
}
