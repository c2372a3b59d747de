package com.app.restclient.storage;

import android.net.Uri;

import com.app.restclient.models.PostFormData;
import com.app.restclient.utils.UriDeserializer;
import com.app.restclient.utils.UriSerializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

/**
 * Gson has no built-in handling for Uri, so each direction builds a Gson with a Uri adapter. Every
 * call builds its own instance, so a write and a read on different threads each keep theirs.
 */
public abstract class FormDataTypeConverter {
    static Gson gson;

    /**
     * Converts a list of PostFormData objects to a JSON string.
     */
    public static String serialize(List<PostFormData> list) {
        // Create a custom Gson instance with a Uri serializer
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriSerializer())
                .create();

        return gson.toJson(list);
    }

    /**
     * Converts a JSON string to a list of PostFormData objects.
     */
    public static List<PostFormData> deserialize(String data) {
        if (data == null) {
            // A null column gives an immutable empty list.
            return Collections.emptyList();
        }
        // Create a custom Gson instance with a Uri deserializer
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Uri.class, new UriDeserializer())
                .create();

        Type type = new TypeToken<List<PostFormData>>(){}.getType();
        return gson.fromJson(data, type);
    }
}
