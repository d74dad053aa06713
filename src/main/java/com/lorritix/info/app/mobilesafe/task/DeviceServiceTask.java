/*
 * Sends this device's serial to the user API through ServiceTask.execute. createRequest builds a
 * new DeviceIdPayload holding SyncHelper.getSerial(), and sendRequest casts it back and posts it
 * with userApi.sendDeviceId. Because the response class is ApiResponse, execute emits the parsed
 * envelope itself. execute calls createRequest twice, so the serial is read twice on each run.
 */
package com.lorritix.info.app.mobilesafe.task;

import com.lorritix.info.app.mobilesafe.billing.CloudServices;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;
import com.lorritix.info.app.mobilesafe.model2.DeviceIdPayload;
import com.lorritix.info.app.mobilesafe.util.SyncHelper;

public class DeviceServiceTask extends ServiceTask {

    @Override
    protected String sendRequest(Object request) {
        return queryService((DeviceIdPayload)request);
    }

    @Override
    protected Object createRequest() {
        return buildRequest();
    }

    protected String queryService(DeviceIdPayload payload) {
        return CloudServices.getInstance().userApi.sendDeviceId(payload);

    }

    protected DeviceIdPayload buildRequest() {
        DeviceIdPayload payload = new DeviceIdPayload();
        payload.deviceId = SyncHelper.getSerial();
        return payload;
    }

    @Override
    protected Class<ApiResponse> responseClass() {
        return ApiResponse.class;
    }
}
