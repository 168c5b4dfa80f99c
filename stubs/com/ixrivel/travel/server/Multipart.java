/*
 * Part of the backend replacement (see BackendServer): reads a request's params, from the query
 * string and from a multipart/form-data or url-encoded body; file parts become Uploads.
 */
package com.ixrivel.travel.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

final class Multipart {

    private Multipart() {
    }

    static void parse(HttpExchange exchange, Map<String, String> params, Map<String, Upload> files) throws IOException {
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length == 0) {
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            String boundary = attribute(type, "boundary");
            if (boundary == null) {
                throw new IllegalArgumentException("Multipart body without boundary");
            }
            parseMultipart(body, boundary, params, files);
        } else {
            parseUrlEncoded(new String(body, "UTF-8"), params);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseUrlEncoded(String text, Map<String, String> params) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, Upload> files) throws UnsupportedEncodingException {
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        byte[] separator = "\r\n\r\n".getBytes("ISO-8859-1");
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after a delimiter closes the body.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, separator, start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, "UTF-8");
                int contentStart = headersEnd + separator.length;
                // The part's content ends before the CRLF that precedes the next delimiter.
                int contentEnd = next - 2;
                byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                String name = null;
                String fileName = null;
                String contentType = null;
                for (String line : headers.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String key = line.substring(0, colon).trim().toLowerCase();
                    String value = line.substring(colon + 1).trim();
                    if ("content-disposition".equals(key)) {
                        name = attribute(value, "name");
                        fileName = attribute(value, "filename");
                    } else if ("content-type".equals(key)) {
                        contentType = value;
                    }
                }
                if (name != null) {
                    if (fileName != null) {
                        files.put(name, new Upload(name, fileName, contentType, content));
                    } else {
                        params.put(name, new String(content, "UTF-8"));
                    }
                }
            }
            pos = next;
        }
    }

    /** The value of {@code key=value} or {@code key="value"} in a header value, or null. */
    private static String attribute(String header, String key) {
        for (String piece : header.split(";")) {
            piece = piece.trim();
            int eq = piece.indexOf('=');
            if (eq > 0 && piece.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String value = piece.substring(eq + 1).trim();
                if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                // okhttp writes these three characters escaped inside quoted names.
                return value.replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from, last = data.length - pattern.length; i <= last; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
