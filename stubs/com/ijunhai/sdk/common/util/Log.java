// Stand-in for the maker's common SDK log, which no registry serves: it writes to android.util.Log.
package com.ijunhai.sdk.common.util;

public class Log {

    private static final String TAG = "JunhaiSdk";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
