package com.app.restclient.storage;

import com.app.restclient.models.Header;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public abstract class HeaderTypeConverter {
    static Gson gson = new Gson();
    /**
     * Converts a list of Header objects to a JSON string.
     */
    public static String serialize(List<Header> list) {

        // A null list is written as "null", which deserialize returns as null, not as an empty
        // list.
        return gson.toJson(list);
    }

    /**
     * Converts a JSON string to a list of Header objects.
     */
    public static List<Header> deserialize(String data) {
        if (data == null) {
            // Immutable, so adding to it throws.
            return Collections.emptyList();
        }
        Type type = new TypeToken<List<Header>>(){}.getType();
        return gson.fromJson(data, type);
    }
}
