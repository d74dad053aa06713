/*
 * A thin wrapper over android.util.Log.d so that every debug line in the app shares the MobileSafe
 * tag.
 */
package com.lorritix.info.app.mobilesafe.util;

import android.util.Log;

/**
 * Debug log under one fixed tag. A null message is logged as "null".
 */
public class Logger {

    private static final String TAG = "MobileSafe";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
