/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: walks the keys of a map from JavaScript.
 */
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
