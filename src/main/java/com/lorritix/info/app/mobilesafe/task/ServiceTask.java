package com.lorritix.info.app.mobilesafe.task;

import com.lorritix.info.app.mobilesafe.billing.CloudServices;
import com.lorritix.info.app.mobilesafe.model2.ApiException;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;
import com.lorritix.info.app.mobilesafe.util.Logger;

import rx.e_2;
import rx.k;
import rx.schedulers.Schedulers;

/**
 * Sends one request built by createRequest and turns the reply into TO. A null reply is passed on
 * as null without parsing, and a String response class receives the raw reply.
 */
public abstract class ServiceTask<TI, TO> {

    final int retries = 0;

    protected abstract String sendRequest(TI request);
    protected abstract TI createRequest();
    protected abstract Class<TO> responseClass();

    public e_2<TO> execute() {
        return e_2.a(new e_2.a_2<TO>() {
            @Override
            public void a(k<? super TO> subscriber) {
                String result;
                try {
                    // createRequest runs twice, here and again for sending, so it must return an
                    // equivalent request on each call.
                    System.out.println(createRequest());
                    result = sendRequest(createRequest());
                    Logger.log("Service Result:" + result);

                    if (result == null) {
                        subscriber.b(null);
                        subscriber.q_();
                        return;
                    }

                    try {
                        // Response classes are matched by simple name only.
                        if (responseClass().getSimpleName().equals( String.class.getSimpleName()) ) {
                            subscriber.b((TO) result );
                            subscriber.q_();
                            return;
                        }

                        // Otherwise the reply must be ApiResponse JSON. Code 0 means success; any
                        // other code becomes an ApiException carrying that code.
                        ApiResponse apiResponse = CloudServices.getInstance().gson.fromJson(result, ApiResponse.class);

                        if (apiResponse.code == 0) {
                            if ( responseClass().getSimpleName().equals(ApiResponse.class.getSimpleName()) ) {
                                subscriber.b((TO) apiResponse);
                            } else {
                                // For any other response class, the data field is parsed again as
                                // that class.
                                subscriber.b(CloudServices.getInstance().gson.fromJson(apiResponse.data, responseClass()));
                            }
                            subscriber.q_();
                        } else {
                            subscriber.a_(new ApiException(apiResponse.code));
                        }
                    } catch (Exception e) {
                        // Parse failures, including a reply that is not JSON, are wrapped in
                        // ApiException.
                        subscriber.a_(new ApiException(e));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    subscriber.a_(new ApiException(e));
                }

            }
        }).a(Schedulers.io()).b(Schedulers.io());
    }

}
