/*
 * Sends a device-id query or an e-mail through the cloud API and hands back each reply as a
 * string.
 */
package com.lorritix.info.app.mobilesafe;

import com.lorritix.info.app.mobilesafe.model2.DeviceIdQuery;
import com.lorritix.info.app.mobilesafe.model2.EmailMessage;

/**
 * Configuration endpoints of the cloud API. Each call answers the raw ApiResponse JSON.
 */
public interface ConfigApi {

    String sendQuery(DeviceIdQuery query);

    String sendEmail(EmailMessage message);
}
