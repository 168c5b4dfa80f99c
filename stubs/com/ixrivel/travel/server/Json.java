/*
 * Part of the backend replacement (see BackendServer): small readers and builders for the Gson
 * trees the store holds, and the word match that searches use.
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Json {

    private Json() {
    }

    /** The int at key, or 0 when missing or not a number. */
    static int i(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return e.getAsJsonPrimitive().isBoolean() ? (e.getAsBoolean() ? 1 : 0) : (int) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static long l(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return (long) Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static double d(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return 0;
        }
        try {
            return Double.parseDouble(e.getAsString());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** The text at key, or "" when missing or null. */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray a(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The ints of an array at key, e.g. "cityIds":[101,102]. */
    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> result = new ArrayList<Integer>();
        for (JsonElement e : a(o, key)) {
            result.add(e.getAsInt());
        }
        return result;
    }

    /** An object from key/value pairs: obj("id", 1, "name", "x"). Null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int k = 0; k + 1 < pairs.length; k += 2) {
            put(o, (String) pairs[k], pairs[k + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.add(key, new JsonPrimitive((Number) value));
        } else if (value instanceof Boolean) {
            o.add(key, new JsonPrimitive((Boolean) value));
        } else {
            o.add(key, new JsonPrimitive(value.toString()));
        }
    }

    static JsonArray arr(List<? extends JsonElement> items) {
        JsonArray array = new JsonArray();
        for (JsonElement e : items) {
            array.add(e);
        }
        return array;
    }

    /** Lower-case hex MD5. */
    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether every word of {@code words} (split on blanks) is found, ignoring case, in one of the
     * values at keys. Empty words match everything.
     */
    static boolean matches(JsonObject o, String words, String... keys) {
        if (words == null || words.trim().isEmpty()) {
            return true;
        }
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(s(o, key)).append('\n');
        }
        String haystack = text.toString().toLowerCase(Locale.ROOT);
        for (String word : words.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!haystack.contains(word)) {
                return false;
            }
        }
        return true;
    }
}
