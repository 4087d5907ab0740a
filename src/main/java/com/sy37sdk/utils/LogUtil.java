/*
 * Writes info-level log lines under one fixed tag.
 */
package com.sy37sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void i(String msg) {
        Log.i("sqsdk", msg);
    }
}
