package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;

/**
 * A share / message request as the INTL core hands it over, in JSON: type (10000 text, 10001 link,
 * 10002 image), description, link and image_path.
 */
public class INTLFriendReqInfo extends JsonSerializable {
    @JsonProp("type")
    public int type_;
    @JsonProp("description")
    public String description_;
    @JsonProp("link")
    public String link_;
    @JsonProp("image_path")
    public String image_path_;

    public INTLFriendReqInfo(String json) throws JSONException {
        super(json);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
