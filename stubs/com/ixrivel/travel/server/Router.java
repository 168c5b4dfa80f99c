/*
 * Part of the backend replacement (see BackendServer): the table of handlers by path, shared by
 * every endpoint group, and the one HttpHandler that parses a request, runs its handler under the
 * store's lock and writes the envelope {"code":0,"msg":"","data":...}.
 */
package com.ixrivel.travel.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class Router implements HttpHandler {

    /** Answers one request: returns the envelope's data, or throws ApiException for another code. */
    interface Handler {
        Object handle(Request q) throws ApiException;
    }

    /** An answer sent as it is, without the envelope (a file the app downloads, a web page). */
    static final class Raw {
        final String contentType;
        final byte[] body;

        Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    final BackendServer server;
    final Store store;
    volatile boolean logging;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();

    Router(BackendServer server, Store store) {
        this.server = server;
        this.store = store;
    }

    /** Registers the handler of HTTP method {@code name}, at /api/name. */
    void add(String name, Handler handler) {
        addPath("/api/" + name, handler);
    }

    /**
     * Registers a handler at a full path, e.g. /statistics/batchAddClick; a path ending in "/",
     * e.g. /web/, a first segment, also takes the paths under it that have no handler of their own.
     */
    void addPath(String path, Handler handler) {
        synchronized (handlers) {
            if (handlers.containsKey(path)) {
                throw new IllegalStateException("Two handlers for " + path);
            }
            handlers.put(path, handler);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith(Pictures.PATH)) {
                Pictures.serve(exchange, store, path);
                return;
            }
            Handler handler;
            synchronized (handlers) {
                handler = handlers.get(path);
                if (handler == null) {
                    handler = handlers.get(path.substring(0, path.indexOf('/', 1) + 1));
                }
            }
            Map<String, String> params = new LinkedHashMap<String, String>();
            Map<String, Upload> files = new LinkedHashMap<String, Upload>();
            Multipart.parse(exchange, params, files);
            if (logging) {
                System.err.println("[backend] " + exchange.getRequestMethod() + " " + path + " " + params.keySet()
                        + (files.isEmpty() ? "" : " files " + files.keySet()));
            }
            if (handler == null) {
                System.err.println("[backend] no endpoint for " + path);
                send(exchange, 404, envelope(404, "接口不存在：" + path, new JsonObject()));
                return;
            }
            JsonObject answer;
            try {
                Object data;
                synchronized (store) {
                    data = handler.handle(new Request(this, path, params, files));
                }
                if (data instanceof Raw) {
                    Raw raw = (Raw) data;
                    exchange.getResponseHeaders().set("Content-Type", raw.contentType);
                    exchange.sendResponseHeaders(200, raw.body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(raw.body);
                    out.close();
                    return;
                }
                JsonElement tree = data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
                answer = envelope(0, "", tree.isJsonNull() ? new JsonObject() : tree);
            } catch (ApiException e) {
                answer = envelope(e.code, e.getMessage(), new JsonObject());
            }
            send(exchange, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, envelope(-1, "服务器内部错误", new JsonObject()));
        } finally {
            exchange.close();
        }
    }

    private static JsonObject envelope(int code, String msg, JsonElement data) {
        JsonObject root = new JsonObject();
        root.addProperty("code", code);
        root.addProperty("msg", msg);
        root.add("data", data);
        return root;
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] body = GSON.toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
