/*
 * Part of the backend replacement (see BackendServer): one request as a handler sees it. Params are
 * named as the arguments of the HTTP method that built the request; booleans come as "1"/"0";
 * the token is "loginToken"; files come in the part "upLoadFile".
 */
package com.ixrivel.travel.server;

import com.google.gson.JsonObject;

import java.util.Map;

final class Request {

    static final String TOKEN = "loginToken";
    static final String FILE = "upLoadFile";

    final Router router;
    final Store store;
    final String path;
    final Map<String, String> params;
    final Map<String, Upload> files;

    Request(Router router, String path, Map<String, String> params, Map<String, Upload> files) {
        this.router = router;
        this.store = router.store;
        this.path = path;
        this.params = params;
        this.files = files;
    }

    /** The param, or null when it is missing, empty or "null". */
    String str(String name) {
        String value = params.get(name);
        return value == null || value.isEmpty() || "null".equals(value) ? null : value;
    }

    /** The param, or a refusal with msg when it is missing. */
    String required(String name, String msg) throws ApiException {
        String value = str(name);
        if (value == null) {
            throw new ApiException(msg);
        }
        return value;
    }

    int integer(String name, int fallback) {
        String value = str(name);
        try {
            return value == null ? fallback : (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    long longInteger(String name, long fallback) {
        String value = str(name);
        try {
            return value == null ? fallback : (long) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    double dbl(String name, double fallback) {
        String value = str(name);
        try {
            return value == null ? fallback : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "1" or "true" is true. */
    boolean bool(String name) {
        String value = str(name);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /** The "page" param, at least 1. */
    int page() {
        return Math.max(1, integer("page", 1));
    }

    Upload file() {
        return files.get(FILE);
    }

    /** The user of the loginToken, or null when there is no valid token. */
    JsonObject user() {
        return store.userByToken(str(TOKEN));
    }

    /** The user of the loginToken; a missing or unknown token is refused with code 10. */
    JsonObject self() throws ApiException {
        JsonObject user = user();
        if (user == null) {
            throw new ApiException(ApiException.TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return user;
    }

    /** The id of the token's user, or 0 when there is none. */
    int userId() {
        return Json.i(user(), "id");
    }
}
