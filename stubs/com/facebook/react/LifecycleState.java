/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: the initial lifecycle state the app names.
 */
package com.facebook.react;

public enum LifecycleState {
    RESUMED
}
