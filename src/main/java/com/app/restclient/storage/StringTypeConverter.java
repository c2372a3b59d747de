package com.app.restclient.storage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public abstract class StringTypeConverter {
    static Gson gson = new Gson();
    /**
     * Converts a list of String objects to a JSON string.
     */
    public static String serialize(List<String> list) {

        return gson.toJson(list);
    }

    /**
     * Converts a JSON string to a list of String objects.
     */
    public static List<String> deserialize(String data) {
        if (data == null) {
            // Immutable empty list for a null column.
            return Collections.emptyList();
        }
        // The TypeToken keeps List<String> at runtime, which a plain List.class would lose.
        Type type = new TypeToken<List<String>>(){}.getType();
        return gson.fromJson(data, type);
    }
}
