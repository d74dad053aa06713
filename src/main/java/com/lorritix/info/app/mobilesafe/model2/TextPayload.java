package com.lorritix.info.app.mobilesafe.model2;

public class TextPayload {

    public String date;

    /**
     * allowCount, exemptCount and blockCount default to 0; only date is set here.
     */
    public int allowCount;
    public int exemptCount;
    public int blockCount;

    public TextPayload(String date) {
        this.date = date;
    }
}
