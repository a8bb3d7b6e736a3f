package com.weltania.android.utils;

public final class BRUtils {
    private BRUtils() {
    }

    /**
     * The number in value, 0 when it holds none.
     */
    public static int fmtInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The number in value, 0 when it holds none.
     */
    public static float fmtFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    /**
     * Not null.
     */
    public static boolean isNotEmpty(Object object) {
        return object != null;
    }
}
