/*
 * Stand-in for React Native (com.facebook.react), an engine whose native JavaScript core cannot
 * load on the JVM. No JavaScript runs: the application-wide React context the modules are made with.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context);
    }
}
