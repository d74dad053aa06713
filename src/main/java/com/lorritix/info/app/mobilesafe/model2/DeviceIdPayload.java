/*
 * Gson-mapped object with a single string under the JSON key deviceId.
 */
package com.lorritix.info.app.mobilesafe.model2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceIdPayload implements Serializable {
    @SerializedName("deviceId")
    public String deviceId;
}
