/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: a map as JavaScript would pass it (numbers read as Number, a value read as
 * another type throws).
 */
package com.facebook.react.bridge;

public interface ReadableMap {

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();
}
