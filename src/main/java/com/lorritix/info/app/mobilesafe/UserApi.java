/*
 * Posts the device id to the cloud API; the string reply carries the registered e-mail.
 */
package com.lorritix.info.app.mobilesafe;

import com.lorritix.info.app.mobilesafe.model2.DeviceIdPayload;

/**
 * User endpoints of the cloud API: the reply's data holds the e-mail registered for the device.
 */
public interface UserApi {

    String sendDeviceId(DeviceIdPayload payload);
}
