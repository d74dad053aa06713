package com.lorritix.info.app.mobilesafe.model2;

public class TextPayload {

    public String text;

    /**
     * offset, length and maxLength default to 0; only text is set here.
     */
    public int offset;
    public int length;
    public int maxLength;

    public TextPayload(String text) {
        this.text = text;
    }
}
