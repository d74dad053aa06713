/*
 * A Runnable that sends one mail by building a RuleServiceTask from the stored login id and
 * blocking until the first result arrives.
 */
package com.lorritix.info.app.mobilesafe.task;

import com.lorritix.info.app.mobilesafe.billing.AppPreferences;
import com.lorritix.info.app.mobilesafe.util.Logger;

/**
 * Sends one mail through the cloud API on the calling thread. Its callers (the feedback screen,
 * the mail jobs) do not wait for the answer, so a failure is only logged.
 */
public class FeedbackEmailTask implements Runnable {

    final String subject, content, to;

    public FeedbackEmailTask(String subject, String content, String to) {
        this.subject = subject;
        this.content = content;
        this.to = to;
    }

    @Override
    public void run() {
        try {
            // toBlocking().first() waits on the running thread for the first emitted value. An
            // error, or a stream that ends empty, lands in the catch below.
            new RuleServiceTask(AppPreferences.getInstance().getLoginId(), to, subject, content)
                    .execute().toBlocking().first();
        } catch (Exception e) {
            Logger.log("Feedback mail failed: " + e);
        }
    }
}
