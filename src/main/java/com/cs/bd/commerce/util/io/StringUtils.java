package com.cs.bd.commerce.util.io;

public class StringUtils {

    /**
     * The buffer's text, or null for a null buffer.
     */
    public static String toString(StringBuffer buffer) {
        return buffer != null ? buffer.toString() : null;
    }
}
