/*
 * Builds a one-line device description purely from the static android.os.Build fields.
 */
package com.velvonex.h5shellsdk.utils;

import android.content.Context;
import android.os.Build;

public class DeviceUtil {

    /** Maker, model and Android version, on one line. */
    public static String getDevice(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
    }
}
