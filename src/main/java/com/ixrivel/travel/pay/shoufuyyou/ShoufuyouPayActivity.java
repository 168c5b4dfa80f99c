package com.ixrivel.travel.pay.shoufuyyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixrivel.travel.R;
import com.ixrivel.travel.webbrowser.BaseWebBrowserActivity;

import elmevan.widget.BaseWebView;
import elmevan.widget.HSZTitleBar;

/**
 * Shoufuyou (pay by instalments) is paid on its web page: the pay info JS hands over is the page
 * to open. The page ends the screen itself with a closeWindow=1 link.
 */
public class ShoufuyouPayActivity extends BaseWebBrowserActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        barTitle = (HSZTitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setVisibility(View.GONE);

        web = (BaseWebView) findViewById(R.id.browser);
        web.setWebViewClient(getWebViewClient(this, null));
        firstLoadUrl(this, url);
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        }
    }

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, ShoufuyouPayActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
