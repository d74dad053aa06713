/*
 * Plugs into ServiceTask.execute: buildRequest makes a new query on each call, and sendRequest
 * casts it back and passes it to configApi.sendQuery. Because the response class is ApiResponse,
 * execute emits the envelope itself when its code is 0.
 */
package com.lorritix.info.app.mobilesafe.task;

import com.lorritix.info.app.mobilesafe.billing.CloudServices;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;
import com.lorritix.info.app.mobilesafe.model2.DeviceIdQuery;

/**
 * Sends a DeviceIdQuery through configApi and expects an ApiResponse. The query's deviceId field
 * carries the device id given to the constructor.
 */
public class PackageServiceTask extends ServiceTask {

    /**
     * Set once in the constructor and copied, without a null or empty check, into every query
     * built.
     */
    String deviceId;

    public PackageServiceTask(String deviceId) {
        this.deviceId = deviceId;

    }

    @Override
    protected String sendRequest(Object request) {
        return queryService((DeviceIdQuery)request);
    }

    @Override
    protected Object createRequest() {
        return buildRequest();
    }

    protected String queryService(DeviceIdQuery query) {
        return CloudServices.getInstance().configApi.sendQuery(query);

    }

    protected DeviceIdQuery buildRequest() {
        DeviceIdQuery query = new DeviceIdQuery();
        query.deviceId = deviceId;
        return query;
    }

    @Override
    protected Class<ApiResponse> responseClass() {
        return ApiResponse.class;
    }
}
