/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: makes the maps passed between the app and JavaScript, kept in Java.
 */
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        // Values live in a plain Java LinkedHashMap, so keys come back in the order they were
        // first put; React Native's own createMap gives a map backed by native code instead.
        return new JavaMap();
    }

    private static class JavaMap implements WritableMap {

        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        @Override
        public String getString(String name) {
            return (String) values.get(name);
        }

        @Override
        public int getInt(String name) {
            return ((Number) values.get(name)).intValue();
        }

        @Override
        public double getDouble(String name) {
            return ((Number) values.get(name)).doubleValue();
        }

        @Override
        public boolean getBoolean(String name) {
            return (Boolean) values.get(name);
        }

        @Override
        public ReadableType getType(String name) {
            Object value = values.get(name);
            if (value instanceof Boolean) {
                return ReadableType.Boolean;
            } else if (value instanceof Number) {
                return ReadableType.Number;
            } else if (value instanceof String) {
                return ReadableType.String;
            }
            return ReadableType.Null;
        }

        @Override
        public ReadableMapKeySetIterator keySetIterator() {
            final Iterator<String> keys = values.keySet().iterator();
            return new ReadableMapKeySetIterator() {
                @Override
                public boolean hasNextKey() {
                    return keys.hasNext();
                }

                @Override
                public String nextKey() {
                    return keys.next();
                }
            };
        }

        @Override
        public void putString(String key, String value) {
            values.put(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            values.put(key, value);
        }

        @Override
        public void merge(ReadableMap source) {
            ReadableMapKeySetIterator keys = source.keySetIterator();
            while (keys.hasNextKey()) {
                String key = keys.nextKey();
                switch (source.getType(key)) {
                    case Boolean:
                        values.put(key, source.getBoolean(key));
                        break;
                    case Number:
                        values.put(key, source.getDouble(key));
                        break;
                    case String:
                        values.put(key, source.getString(key));
                        break;
                    default:
                        values.put(key, null);
                        break;
                }
            }
        }
    }
}
