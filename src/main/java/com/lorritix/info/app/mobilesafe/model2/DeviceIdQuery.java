/*
 * Gson-mapped object with one deviceId string, the same shape as DeviceIdPayload.
 */
package com.lorritix.info.app.mobilesafe.model2;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeviceIdQuery implements Serializable {
    @SerializedName("deviceId")
    public String deviceId;
}
