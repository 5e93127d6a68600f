/*
 * A method's outcome: the SDK return code, an optional third-party code and message, and extra
 * JSON. The @JsonProp annotations name each field's JSON key, and toString returns toJSONString().
 */
package com.fenvitix.api;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

/**
 * Result of an SDK method, handed to the INTL core as JSON.
 */
public class INTLResult extends JsonSerializable {
    @JsonProp("method_id")
    public int method_id_;
    @JsonProp("ret_code")
    public int ret_code_;
    @JsonProp("ret_msg")
    public String ret_msg_;
    @JsonProp("third_code")
    public int third_code_;
    @JsonProp("third_msg")
    public String third_msg_;
    @JsonProp("extra_json")
    public String extra_json_;

    public INTLResult(int method_id, int ret_code) {
        method_id_ = method_id;
        ret_code_ = ret_code;
    }

    /**
     * Chains to the two-argument constructor, so method_id_ and ret_code_ are set first; ret_msg_
     * and extra_json_ stay null here.
     */
    public INTLResult(int method_id, int ret_code, int third_code, String third_msg) {
        this(method_id, ret_code);
        third_code_ = third_code;
        third_msg_ = third_msg;
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
