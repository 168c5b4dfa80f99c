/*
 * Opens an order page with extra cookies and no sharing. onCreate reads the title, url and type,
 * copies the "bundle" string list into extraCookies, and closes when the url is empty. The same
 * extraCookies list goes to the web view client, and the load is posted as a LoadUrlTask. Only the
 * back arrow is handled, because the share button stays hidden.
 */
package com.ixrivel.travel.webbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixrivel.travel.R;

import elmevan.widget.BaseWebView;
import elmevan.widget.HSZTitleBar;

import java.util.ArrayList;

/**
 * In-app browser for an order page. Besides the app's cookies it sets the extra cookies passed in
 * the "bundle" extra, on the first load and on every page the browser opens.
 */
public class WebBrowserOrderActivity extends BaseWebBrowserActivity implements View.OnClickListener {

    /**
     * Filled once in onCreate before being handed to getWebViewClient; the client gets this same
     * list object.
     */
    protected final ArrayList<String> extraCookies = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        fromType = intent.getStringExtra("type");
        ArrayList<String> cookies = intent.getStringArrayListExtra("bundle");
        // A missing "bundle" extra leaves the list empty rather than null.
        if (cookies != null) {
            extraCookies.addAll(cookies);
        }

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        barTitle = (HSZTitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(title);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setVisibility(View.GONE);

        web = (BaseWebView) findViewById(R.id.browser);
        // This list is passed here instead of the null the other browsers give, so pages opened
        // later also get the extra cookies.
        web.setWebViewClient(getWebViewClient(this, extraCookies));
        web.post(new LoadUrlTask(this));
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        }
    }
}
