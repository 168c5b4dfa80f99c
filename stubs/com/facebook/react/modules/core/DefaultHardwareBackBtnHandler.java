/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: the host's default back handling, which ReactInstanceManager calls back.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
