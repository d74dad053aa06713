/*
 * Generic over the stream's item type, so subscribing an Observable<List<X>> gives onSuccess a
 * List<X>.
 */
package com.lorritix.info.app.mobilesafe.util;

/**
 * Receives the outcome of a stream subscribed through BaseActivity, BaseFragment or
 * BaseBottomSheetFragment: one call per item, or the error that ended it.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onError(Throwable throwable);
}
