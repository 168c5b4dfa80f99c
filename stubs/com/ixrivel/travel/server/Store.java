/*
 * Part of the backend replacement (see BackendServer): the state, in memory. The seed file is one
 * JSON object; each array in it becomes a table of rows (JsonObject, each with an "id"), each
 * other value a config entry. "{server}" in the seed text becomes the server's base address, so
 * picture addresses point at this server. Besides the tables: login tokens, login secrets and
 * phone codes. Handlers run one at a time under this object's lock (see Router).
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

    final String baseUrl;
    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
    private final Map<String, JsonElement> config = new LinkedHashMap<String, JsonElement>();
    /** token → user id. */
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    /** account → the secret given by getLoginSecret, good for one login. */
    final Map<String, String> loginSecrets = new HashMap<String, String>();
    /** phone → last code issued; phones whose code was checked. */
    final Map<String, String> phoneCodes = new HashMap<String, String>();
    final Set<String> verifiedPhones = new HashSet<String>();
    /** name under Pictures.PATH → uploaded bytes. */
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    final SecureRandom random = new SecureRandom();

    Store(String seedText, String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject seed = JsonParser.parseString(seedText.replace("{server}", baseUrl)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
                tables.put(entry.getKey(), rows);
            } else {
                config.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /** The rows of a table; a table the seed lacks starts empty. */
    List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<JsonObject>();
            tables.put(name, rows);
        }
        return rows;
    }

    /** The row whose "id" is id, or null. */
    JsonObject find(String table, int id) {
        for (JsonObject row : table(table)) {
            if (Json.i(row, "id") == id) {
                return row;
            }
        }
        return null;
    }

    JsonObject find(String table, String id) {
        try {
            return id == null ? null : find(table, Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The rows whose value at key equals value (compared as text). */
    List<JsonObject> where(String table, String key, Object value) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        String text = String.valueOf(value);
        for (JsonObject row : table(table)) {
            if (row.has(key) && Json.s(row, key).equals(text)) {
                result.add(row);
            }
        }
        return result;
    }

    /** Adds a row, giving it the next free "id" when it has none. */
    JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", nextId(table));
        }
        table(table).add(row);
        return row;
    }

    int nextId(String table) {
        int max = 0;
        for (JsonObject row : table(table)) {
            max = Math.max(max, Json.i(row, "id"));
        }
        return max + 1;
    }

    /** A config entry of the seed (a non-array value), or null. */
    JsonElement config(String name) {
        return config.get(name);
    }

    /** Server time in unix seconds. */
    long now() {
        return System.currentTimeMillis() / 1000L;
    }

    /** An address on this server, e.g. url("/pic/a.jpg"). */
    String url(String path) {
        return baseUrl + path;
    }

    String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    String issueToken(int userId) {
        String token = randomHex(16);
        tokens.put(token, userId);
        return token;
    }

    /** The user a token belongs to, or null. */
    JsonObject userByToken(String token) {
        Integer id = token == null ? null : tokens.get(token);
        return id == null ? null : find("users", id);
    }
}
