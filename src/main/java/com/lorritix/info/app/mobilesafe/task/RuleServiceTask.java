package com.lorritix.info.app.mobilesafe.task;

import com.lorritix.info.app.mobilesafe.billing.CloudServices;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;
import com.lorritix.info.app.mobilesafe.model2.EmailMessage;

/**
 * Sends an EmailMessage through configApi, with the package names as its content. The other
 * message fields are filled from the constructor values as mapped in buildRequest.
 */
public class RuleServiceTask extends ServiceTask {

    String deviceId, pkgNames, startDate, endDate ;

    /**
     * Arguments come in the order deviceId, startDate, endDate, pkgNames, which differs from the
     * field declaration order.
     */
    public RuleServiceTask(String deviceId, String startDate, String endDate, String pkgNames) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.pkgNames = pkgNames;
        this.deviceId = deviceId;
    }

    @Override
    protected String sendRequest(Object request) {
        return queryService((EmailMessage)request);
    }

    @Override
    protected Object createRequest() {
        return buildRequest();
    }

    protected String queryService(EmailMessage emailMessage) {
        return CloudServices.getInstance().configApi.sendEmail(emailMessage);

    }

    protected EmailMessage buildRequest() {
        EmailMessage message = new EmailMessage();
        message.content = pkgNames;
        message.deviceId = deviceId;
        message.subject = endDate;
        message.recipient = startDate;

        return message;
    }

    @Override
    protected Class<ApiResponse> responseClass() {
        return ApiResponse.class;
    }
}
