package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The help-center user, as the user-info query answers it.
 */
public class INTLCustomerLoginInfo extends JsonSerializable {
    @JsonProp("userid")
    public String userid;
    @JsonProp("final_language")
    public String final_language_;
    @JsonProp("app_avatar_man")
    public String app_avatar_man_;
    @JsonProp("app_avatar_ai")
    public String app_avatar_ai_;
    @JsonProp("msg_time_out_state")
    public int msg_time_out_state_;
    @JsonProp("authorizer_appid")
    public String authorizer_appid_;
    /**
     * Self-help tools offered to this user: objects with "id" (the page to open) and "name".
     */
    @JsonProp("self_help_tools")
    public JSONArray self_help_tools_;

    public INTLCustomerLoginInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }
}
