/*
 * Part of the backend replacement (see BackendServer): the pictures the data points at
 * ({server}/pic/...). An uploaded file is served as it came; any other name gets a small
 * one-colour PNG, its colour taken from the name, as the art of this build is placeholders.
 */
package com.ixrivel.travel.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Pictures {

    static final String PATH = "/pic/";
    private static final int SIZE = 32;

    private Pictures() {
    }

    /** Keeps an upload and returns its address. */
    static String save(Store store, Upload upload) {
        String name = "upload/" + store.randomHex(8) + ".jpg";
        store.uploads.put(name, upload.bytes);
        return store.url(PATH + name);
    }

    static void serve(HttpExchange exchange, Store store, String path) throws IOException {
        String name = path.substring(PATH.length());
        byte[] body;
        synchronized (store) {
            body = store.uploads.get(name);
        }
        String type = "image/jpeg";
        if (body == null) {
            body = png(name.hashCode());
            type = "image/png";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] png(int seed) throws IOException {
        int r = 16 + ((seed >> 16) & 0x7f), g = 16 + ((seed >> 8) & 0x7f), b = 16 + (seed & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
        for (int y = 0; y < SIZE; y++) {
            deflater.write(0);
            for (int x = 0; x < SIZE; x++) {
                deflater.write(r);
                deflater.write(g);
                deflater.write(b);
            }
        }
        deflater.close();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(header);
        data.writeInt(SIZE);
        data.writeInt(SIZE);
        data.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        data.writeInt(content.length);
        byte[] name = type.getBytes("ISO-8859-1");
        data.write(name);
        data.write(content);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        data.writeInt((int) crc.getValue());
    }
}
