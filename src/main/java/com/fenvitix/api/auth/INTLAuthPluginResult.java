package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * What an auth plugin hands the INTL core after a successful third-party login: the channel, its
 * id and the channel's data (a JSON string, e.g. {"access_token": ...}).
 */
public class INTLAuthPluginResult extends INTLResult {
    @JsonProp("channel")
    public String channel_;
    @JsonProp("channelid")
    public int channelid_;
    @JsonProp("plugin_data")
    public String plugin_data_;

    public INTLAuthPluginResult(int method_id) {
        super(method_id, 0);
    }
}
