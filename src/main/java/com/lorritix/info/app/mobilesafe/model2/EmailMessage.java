/*
 * Gson-mapped email request; the recipient field uses the JSON key toAddr, while content, subject
 * and deviceId keep their own names.
 */
package com.lorritix.info.app.mobilesafe.model2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmailMessage implements Serializable {
    @SerializedName("toAddr")
    public String recipient;

    @SerializedName("content")
    public String content;

    @SerializedName("subject")
    public String subject;

    @SerializedName("deviceId")
    public String deviceId;
}
