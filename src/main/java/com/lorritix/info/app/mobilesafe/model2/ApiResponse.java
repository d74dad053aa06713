/*
 * Gson-mapped response holding an int code and a data field kept as a raw string.
 */
package com.lorritix.info.app.mobilesafe.model2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiResponse implements Serializable {
    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public String data;
}
