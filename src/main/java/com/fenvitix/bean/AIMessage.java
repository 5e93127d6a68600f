package com.fenvitix.bean;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;

import java.util.List;

/**
 * Content of a bot reply ("h5text"): its text, the question titles and the suggestions to pick.
 */
public class AIMessage extends JsonSerializable {
    @JsonProp("ai_content")
    public String ai_content;
    @JsonProp("fuzzy_question_words")
    public String fuzzy_question_words;
    @JsonProp("relevant_question_words")
    public String relevant_question_words;
    @JsonProp("select_list")
    public List<String> select_list;

    public AIMessage(String jsonString) throws JSONException {
        super(jsonString);
    }
}
