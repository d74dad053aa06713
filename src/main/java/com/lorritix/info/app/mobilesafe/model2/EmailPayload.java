/*
 * Gson-mapped object holding one string under the JSON key email.
 */
package com.lorritix.info.app.mobilesafe.model2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmailPayload implements Serializable {
    @SerializedName("email")
    public String email;
}
