/*
 * Base for one-shot calls to the cloud APIs, returned as an RxJava Observable. Subclasses supply
 * the request, the call that sends it and returns the response text, and the type to emit. On each
 * subscription, execute emits the raw text, the parsed ApiResponse envelope, or the envelope's
 * data parsed into the response class. A non-zero code or any exception ends in onError with an
 * ApiException. Both the work and the notifications run on the io scheduler.
 */
package com.lorritix.info.app.mobilesafe.task;

import com.lorritix.info.app.mobilesafe.billing.CloudServices;
import com.lorritix.info.app.mobilesafe.model2.ApiException;
import com.lorritix.info.app.mobilesafe.model2.ApiResponse;
import com.lorritix.info.app.mobilesafe.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public abstract class ServiceTask<TI, TO> {

    final int retries = 0;

    protected abstract String sendRequest(TI request);
    protected abstract TI createRequest();
    protected abstract Class<TO> responseClass();

    public Observable<TO> execute() {
        return Observable.create(new Observable.OnSubscribe<TO>() {
            @Override
            public void call(Subscriber<? super TO> subscriber) {
                String result;
                try {
                    // createRequest runs twice, once to print and once to send, so the two
                    // requests can be different objects.
                    System.out.println(createRequest());
                    result = sendRequest(createRequest());
                    Logger.log("Service Result:" + result);

                    // A null response is emitted as a null item followed by onCompleted, not as an
                    // error.
                    if (result == null) {
                        subscriber.onNext(null);
                        subscriber.onCompleted();
                        return;
                    }

                    try {
                        // Types are compared by simple name only; a response class named String
                        // receives the text unparsed.
                        if (responseClass().getSimpleName().equals( String.class.getSimpleName()) ) {
                            subscriber.onNext((TO) result );
                            subscriber.onCompleted();
                            return;
                        }

                        ApiResponse apiResponse = CloudServices.getInstance().gson.fromJson(result, ApiResponse.class);

                        // If Gson parses the text to null, reading code throws here, and the inner
                        // catch reports that as an ApiException.
                        if (apiResponse.code == 0) {
                            if ( responseClass().getSimpleName().equals(ApiResponse.class.getSimpleName()) ) {
                                subscriber.onNext((TO) apiResponse);
                            } else {
                                subscriber.onNext(CloudServices.getInstance().gson.fromJson(apiResponse.data, responseClass()));
                            }
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new ApiException(apiResponse.code));
                        }
                    } catch (Exception e) {
                        subscriber.onError(new ApiException(e));
                    }

                } catch (Exception e) {

                    e.printStackTrace();
                    subscriber.onError(new ApiException(e));
                }

            }
        }).observeOn(Schedulers.io()).subscribeOn(Schedulers.io());
    }

}
