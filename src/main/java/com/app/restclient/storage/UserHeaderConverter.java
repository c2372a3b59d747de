package com.app.restclient.storage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each header name maps to a list, so repeated headers keep every value.
 */
public abstract class UserHeaderConverter {
    static Gson gson = new Gson();

    /**
     * Converts a map of header names to value lists to a JSON string.
     */
    public static String serialize(Map<String, List<String>> map) {
        return gson.toJson(map);
    }

    /**
     * Converts a JSON string to a map of header names to value lists.
     */
    public static Map<String, List<String>> deserialize(String data) {
        if (data == null) {
            // A null column gives a mutable empty map.
            return new HashMap<>();
        }
        Type type = new TypeToken<Map<String, List<String>>>(){}.getType();
        return gson.fromJson(data, type);
    }
}
