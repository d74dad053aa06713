/*
 * Throwable carrying an int code, set directly or to -1 when another throwable is wrapped as its
 * cause.
 */
package com.lorritix.info.app.mobilesafe.model2;

public class ApiException extends Throwable {
    public int code;

    public ApiException(int code) {
        this.code = code;
    }

    public ApiException(Throwable e) {
        super(e);

        this.code = -1;
    }
}
