package com.app.restclient.storage;

import com.app.restclient.models.Collection;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public abstract class CollectionTypeConverter {
    static Gson gson = new Gson();
    /**
     * Converts a list of Collection objects to a JSON string.
     */
    public static String serialize(List<Collection> list) {
        // A null list is written as the text "null", and deserialize reads that back as null
        // rather than an empty list.
        return gson.toJson(list);
    }

    /**
     * Converts a JSON string to a list of Collection objects.
     */
    public static List<Collection> deserialize(String data) {
        if (data == null) {
            // This empty list cannot be added to.
            return Collections.emptyList();
        }
        Type type = new TypeToken<List<Collection>>(){}.getType();
        return gson.fromJson(data, type);
    }
}
