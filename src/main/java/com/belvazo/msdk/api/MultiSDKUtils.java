/*
 * Static helpers that read the game's gid and pid from the manifest's application meta-data, keep
 * the refer value in private SharedPreferences, and show short toasts.
 */
package com.belvazo.msdk.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class MultiSDKUtils {

    private static final String PREFS = "belvazo_msdk";
    private static final String KEY_REFER = "refer";

    /** The game's id, from the meta-data "gid" of the game's manifest. */
    public static String getGID(Context context) {
        return getMetaData(context, "gid");
    }

    /** The game's platform id, from the meta-data "pid" of the game's manifest. */
    public static String getPID(Context context) {
        return getMetaData(context, "pid");
    }

    private static String getMetaData(Context context, String key) {
        try {
            // String.valueOf turns a missing key into the text "null" and a number-typed value
            // into its digits, so integer 1001 becomes "1001".
            return String.valueOf(context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            // Rethrown unchecked, so callers of getGID and getPID need no catch.
            throw new IllegalStateException(e);
        }
    }

    public static String getRefer(Context context) {
        // Gives an empty string until setRefer has stored a value.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REFER, "");
    }

    public static void setRefer(Context context, String refer) {
        // apply writes to disk in the background, but the in-memory value that getRefer reads
        // changes at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REFER, refer).apply();
    }

    public static void showTips(Context context, String tips) {
        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
    }
}
