package com.lorritix.info.app.mobilesafe.task;

import com.lorritix.info.app.mobilesafe.billing.CloudServices;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;
import com.lorritix.info.app.mobilesafe.model2.EmailMessage;

/**
 * Sends an EmailMessage through configApi. The message fields are filled from the constructor
 * values as mapped in buildRequest.
 */
public class RuleServiceTask extends ServiceTask {

    String deviceId, content, recipient, subject ;

    /**
     * Arguments come in the order deviceId, recipient, subject, content, which differs from the
     * field declaration order.
     */
    public RuleServiceTask(String deviceId, String recipient, String subject, String content) {
        this.recipient = recipient;
        this.subject = subject;
        this.content = content;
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
        message.content = content;
        message.deviceId = deviceId;
        message.subject = subject;
        message.recipient = recipient;

        return message;
    }

    @Override
    protected Class<ApiResponse> responseClass() {
        return ApiResponse.class;
    }
}
