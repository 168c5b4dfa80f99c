/*
 * Stand-in for the Tingyun APM agent (com.networkbench), which a build tool wove into the app's
 * sources and which is not served anywhere. APM needs its vendor's collector, so this records
 * nothing: the WebViewClient base adds nothing to android.webkit.WebViewClient.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
