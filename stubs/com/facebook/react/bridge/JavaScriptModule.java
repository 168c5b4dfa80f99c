/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: the type of a module on the JavaScript side.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
