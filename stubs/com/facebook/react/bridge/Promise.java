/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: the answer channel a module method gets; the caller supplies it.
 */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(Throwable throwable);
}
