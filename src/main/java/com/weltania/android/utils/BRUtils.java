package com.weltania.android.utils;

import java.util.Collection;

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
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }

    /**
     * Not null, and not empty when a text or a collection.
     */
    public static boolean isNotEmpty(Object object) {
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() > 0;
        }
        if (object instanceof Collection) {
            return !((Collection<?>) object).isEmpty();
        }
        return object != null;
    }
}
