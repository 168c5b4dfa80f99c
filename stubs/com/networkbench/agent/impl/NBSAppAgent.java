/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which a build tool wove into the app's
 * sources and which is not served anywhere. APM needs its vendor's collector, so this records
 * nothing: the agent builder chain is kept and start() does nothing.
 */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

    private NBSAppAgent() {
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        return new NBSAppAgent();
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        return this;
    }

    public void start(Context context) {
    }
}
