/*
 * Base64-decodes a string using the default charset, and returns "" for null or malformed input
 * instead of throwing.
 */
package com.meldelix.pokeball;

import android.util.Base64;

public class RSAUtil {
    public static String decode(String data) {
        if (data == null) {
            return "";
        }
        try {
            byte[] dataBytes = Base64.decode(data, Base64.NO_WRAP);
            return new String(dataBytes);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
