/*
 * Reads a JSONObject from a file or stream and writes one back as text, closing the stream it was
 * given once done.
 */
package com.ixnotec.dragon.toolkit.util;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.ixnotec.dragon.toolkit.oem.api.internal.Checker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    public static JSONObject readFromFile(File file) throws IOException, JSONException {
        Checker.checkArgForNull("file", file);

        // The FileInputStream needs no closing here because readFromStream closes the stream it
        // receives.
        return readFromStream(new FileInputStream(file));
    }

    public static JSONObject readFromStream(InputStream is) throws IOException, JSONException {
        Checker.checkArgForNull("is", is);

        InputStreamReader isr = null;
        StringBuffer sb = new StringBuffer();
        try {
            // With no charset given, InputStreamReader decodes using the platform default charset.
            isr = new InputStreamReader(is);
            char[] buf = new char[1024];
            int read = -1;
            // Reads up to 1024 chars per pass until read returns -1 at end of stream, so the whole
            // text is buffered before parsing and malformed JSON only surfaces as JSONException
            // afterwards.
            while ((read = isr.read(buf)) > 0) {
                sb.append(buf, 0, read);
            }
            isr.close();
        } finally {
            if (isr != null) {
                isr.close();
            } else if (is != null) {
                is.close();
            }
        }

        return NBSJSONObjectInstrumentation.init(sb.toString());
    }

    public static void saveToFile(JSONObject json, File file) throws IOException, JSONException {
        Checker.checkArgForNull("file", file);

        saveToStream(json, new FileOutputStream(file));
    }

    public static void saveToStream(JSONObject json, OutputStream os) throws IOException, JSONException {
        Checker.checkArgForNull("json", json);
        Checker.checkArgForNull("os", os);

        OutputStreamWriter osw = null;
        try {
            // Closing the writer in finally flushes the text and also closes os, so the caller
            // cannot write more to that stream.
            osw = new OutputStreamWriter(os);
            osw.write(!(json instanceof JSONObject) ? json.toString() : NBSJSONObjectInstrumentation.toString(json));
        } finally {
            if (osw != null) {
                osw.close();
            } else if (os != null) {
                os.close();
            }
        }
    }
}
