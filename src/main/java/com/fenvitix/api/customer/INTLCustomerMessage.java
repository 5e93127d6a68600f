/*
 * Holds one customer-service message as a data object that a JSON record can fill through the
 * JsonSerializable superclass. Each field tagged with @JsonProp is paired with the JSON key of the
 * same spelling. The untagged failed and imageData fields are tied to no JSON key, so only their
 * setters or direct field access change them. The getters and setters only read and write the
 * public fields, so callers may use either one.
 */
package com.fenvitix.api.customer;

import android.graphics.drawable.Drawable;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLCustomerMessage extends JsonSerializable {
    @JsonProp("MsgId")
    public String MsgId;
    @JsonProp("MsgTime")
    public int MsgTime;
    @JsonProp("GroupId")
    public String GroupId;
    @JsonProp("FromType")
    public String FromType;
    @JsonProp("MsgType")
    public String MsgType;
    @JsonProp("From")
    public String From;
    @JsonProp("To")
    public String To;
    /**
     * Content is typed as Object, so it keeps whatever value the JSON reader stores and callers
     * must check its type before using it. No setter is offered, so only direct field access or
     * the JSON constructors write it.
     */
    @JsonProp("Content")
    public Object Content;
    @JsonProp("KfPicUrl")
    public String KfPicUrl;
    @JsonProp("KfVoiceUrl")
    public String KfVoiceUrl;
    @JsonProp("KfVideoUrl")
    public String KfVideoUrl;
    @JsonProp("MediaId")
    public String MediaId;
    @JsonProp("Event")
    public String Event;
    /**
     * Starts as false for each new message. It is a boxed Boolean, so setFailed(null) is accepted
     * and getFailed can then return null.
     */
    public Boolean failed = false;
    public Drawable imageData;

    public INTLCustomerMessage() {
        super();
    }

    public String getMsgId() {
        return MsgId;
    }

    public void setMsgId(String msgId) {
        MsgId = msgId;
    }

    public int getMsgTime() {
        return MsgTime;
    }

    public void setMsgTime(int msgTime) {
        MsgTime = msgTime;
    }

    public String getGroupId() {
        return GroupId;
    }

    public void setGroupId(String groupId) {
        GroupId = groupId;
    }

    public String getFromType() {
        return FromType;
    }

    public void setFromType(String fromType) {
        FromType = fromType;
    }

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String from) {
        From = from;
    }

    public String getTo() {
        return To;
    }

    public void setTo(String to) {
        To = to;
    }

    public Object getContent() {
        return Content;
    }

    public String getKfPicUrl() {
        return KfPicUrl;
    }

    public void setKfPicUrl(String kfPicUrl) {
        KfPicUrl = kfPicUrl;
    }

    public String getKfVoiceUrl() {
        return KfVoiceUrl;
    }

    public void setKfVoiceUrl(String kfVoiceUrl) {
        KfVoiceUrl = kfVoiceUrl;
    }

    public String getKfVideoUrl() {
        return KfVideoUrl;
    }

    public void setKfVideoUrl(String kfVideoUrl) {
        KfVideoUrl = kfVideoUrl;
    }

    public String getMediaId() {
        return MediaId;
    }

    public void setMediaId(String mediaId) {
        MediaId = mediaId;
    }

    public String getEvent() {
        return Event;
    }

    public void setEvent(String event) {
        Event = event;
    }

    public Boolean getFailed() {
        return failed;
    }

    public void setFailed(Boolean failed) {
        this.failed = failed;
    }
    public Drawable getImageData() {
        return imageData;
    }

    public void setImageData(Drawable imageData) {
        this.imageData = imageData;
    }

    /**
     * Both JSON constructors pass their input to the superclass and let its JSONException reach
     * the caller, so bad input fails the whole construction and no partly built message is
     * returned.
     */
    public INTLCustomerMessage(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public INTLCustomerMessage(String jsonString) throws JSONException {
        super(jsonString);
    }
}
