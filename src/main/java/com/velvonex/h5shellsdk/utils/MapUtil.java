/*
 * Computes request signatures; the app's request and H5GameServer's check both call getSign, so
 * they must build the same map to get matching hashes.
 */
package com.velvonex.h5shellsdk.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class MapUtil {

    /**
     * The request's sign: the lowercase hex MD5 of the entries written key=value and joined with
     * &, in the map's own order (a TreeMap gives them sorted by key).
     */
    public static String getSign(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // No separator goes before the first entry, so {a=1, b=x} yields a=1&b=x rather than
            // &a=1&b=x.
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x restores any leading zeros BigInteger
            // drops, so the result is always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
