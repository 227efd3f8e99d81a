package com.selrodor.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "FAQ" list: a question and its answer.
 */
public class CUEFaq {

    @SerializedName("title")
    private final String mTitle;

    @SerializedName("body")
    private final String mBody;

    /**
     * Gson fills the final fields by reflection; this constructor is for entries built in code.
     */
    public CUEFaq(String title, String body) {
        mTitle = title;
        mBody = body;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getBody() {
        return mBody;
    }
}
