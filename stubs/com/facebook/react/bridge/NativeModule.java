/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: a module of the app that JavaScript would call.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
