// Stand-in for the content-app framework (com.mappkit.flowapp, not available): Gson list parsing and serialising.
package com.mappkit.flowapp.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GsonUtil {
    private static final Gson GSON = new Gson();

    /** The JSON array as a list of cls; an empty list for empty or invalid JSON. */
    public static <T> List<T> JsonToList(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) return new ArrayList<>();
        try {
            List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
            return list == null ? new ArrayList<>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    public static String GsonString(Object object) {
        return GSON.toJson(object);
    }
}
