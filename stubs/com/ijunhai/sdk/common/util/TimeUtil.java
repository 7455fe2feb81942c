// Stand-in for the maker's common SDK time helper, which no registry serves.
package com.ijunhai.sdk.common.util;

public class TimeUtil {

    /** The current Unix time in seconds. */
    public static long unixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
