/*
 * Writes SDK log lines to Android's log at info level under one fixed tag.
 */
package com.belvazo.msdk;

import android.util.Log;

public class BelvaZoCore {

    public static void sendLog(String log) {
        Log.i("BelvaZoSDK", log);
    }
}
