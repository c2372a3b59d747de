package com.app.restclient.storage;

import com.app.restclient.models.FeatureStatus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class FeatureStatusConverter {
    static Gson gson = new Gson();
    
    /**
     * Converts a Map<String, FeatureStatus> to a JSON string.
     */
    public static String serialize(Map<String, FeatureStatus> map) {
        return gson.toJson(map);
    }

    /**
     * Converts a JSON string to a Map<String, FeatureStatus>.
     */
    public static Map<String, FeatureStatus> deserialize(String data) {
        if (data == null) {
            // A null column gives a new, mutable empty map, so callers may add entries.
            return new HashMap<>();
        }
        // The TypeToken keeps the FeatureStatus value type that a plain Map.class would lose.
        Type type = new TypeToken<Map<String, FeatureStatus>>(){}.getType();
        return gson.fromJson(data, type);
    }
}
