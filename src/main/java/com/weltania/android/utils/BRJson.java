/*
 * Serializes any object to a JSON string through one shared Gson instance, created once.
 */
package com.weltania.android.utils;

import com.google.gson.Gson;

public final class BRJson {
    private static final Gson GSON = new Gson();

    private BRJson() {
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
