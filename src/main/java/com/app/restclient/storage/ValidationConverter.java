package com.app.restclient.storage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class ValidationConverter {
    static Gson gson = new Gson();

    /**
     * Converts a Map<String, Boolean> to a JSON string.
     */
    public static String serialize(Map<String, Boolean> map) {
        return gson.toJson(map);
    }

    /**
     * Converts a JSON string to a Map<String, Boolean>.
     */
    public static Map<String, Boolean> deserialize(String data) {
        if (data == null) {
            // A null column gives a mutable empty map.
            return new HashMap<>();
        }
        Type type = new TypeToken<Map<String, Boolean>>(){}.getType();
        // A JSON null value becomes a null Boolean in the map, and unboxing it throws
        // NullPointerException.
        return gson.fromJson(data, type);
    }
}
