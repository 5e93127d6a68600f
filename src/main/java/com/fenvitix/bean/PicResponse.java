package com.fenvitix.bean;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;

/**
 * Answer of an upload: the URL the picture is served at.
 */
public class PicResponse extends JsonSerializable {
    @JsonProp("KfPicUrl")
    public String KfPicUrl;

    public PicResponse(String jsonString) throws JSONException {
        super(jsonString);
    }
}
