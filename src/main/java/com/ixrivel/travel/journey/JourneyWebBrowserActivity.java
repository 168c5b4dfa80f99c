/*
 * Web browser screen for journey pages that intercepts some URLs as they start loading. A close
 * marker finishes the activity, POI pages open the native place screen, tel: links open the
 * dialer, and any other URL shows a loading indicator that a page finish or any resource load
 * dismisses. Link clicks are loaded again in the same view after cookies are set for the URL.
 */
package com.ixrivel.travel.journey;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.ixrivel.travel.WebBrowserActivity;
import com.ixrivel.travel.poi.PlaceActivity;

import elmevan.system.ELog;
import elmevan.widget.BaseWebView;

public class JourneyWebBrowserActivity extends WebBrowserActivity {

    @Override
    protected WebViewClient getWebViewClient() {
        return new NBSWebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Checked in this order, so a URL with both the close marker and a POI path closes
                // the screen.
                if (url.contains("closeWindow=1")) {
                    finish();
                } else if (url.contains("/poiShow/")) {
                    // Stops the web load before the native screen opens; a non-numeric id is only
                    // logged.
                    view.stopLoading();
                    // The POI id is taken after the last "?id=", else the last "&id=". It runs up
                    // to the first '#' or '&', whichever comes first, else the end of the URL, so
                    // ".../poiShow/?id=123#top" gives 123.
                    String[] matcher = new String[] { "?id=", "&id=" };
                    for (String element : matcher) {
                        int i = url.lastIndexOf(element);
                        if (i != -1) {
                            i += element.length();
                            int temp = -1;
                            for (char c : new char[] { '#', '&' }) {
                                int j = url.indexOf(c, i);
                                if (j != -1 && (temp == -1 || j < temp)) {
                                    temp = j;
                                }
                            }
                            if (temp == -1) {
                                temp = url.length();
                            }
                            String id = url.substring(i, temp);
                            try {
                                PlaceActivity.start(JourneyWebBrowserActivity.this, Integer.parseInt(id));
                            } catch (NumberFormatException e) {
                                ELog.w("Url:" + url);
                            }
                            // Stops after the first pattern found, so "?id=" wins over "&id=" even
                            // when both appear.
                            break;
                        }
                    }
                } else if (url.startsWith("tel:")) {
                    view.stopLoading();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    showLoading();
                    // Adds a channel parameter with '?' or '&' depending on whether a query
                    // already exists; this changes only the string that is logged and passed to
                    // the superclass, not the request the view is making.
                    if (url.indexOf("fromChannel=youpu2014Android") == -1) {
                        if (url.indexOf('?') == -1) {
                            url += "?fromChannel=ixrivel2014Android";
                        } else {
                            url += "&fromChannel=ixrivel2014Android";
                        }
                    }
                    ELog.i("Url:" + url);
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoading();
                super.onPageFinished(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // Any resource load also hides the indicator, so it can disappear before the page
                // has finished.
                dismissLoading();
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ELog.w("Url:" + url);
                BaseWebView.setCookies(JourneyWebBrowserActivity.this, url, null);
                if (view instanceof BaseWebView) {
                    BaseWebView webView = (BaseWebView) view;
                    webView.loadUrl(url);
                }
                // Returning true tells WebView that the URL is handled here; only a BaseWebView
                // then loads it.
                return true;
            }
        };
    }
}
