package com.ixrivel.travel.pay.shoufuyyou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ixrivel.travel.R;
import com.ixrivel.travel.pay.BasePayService;
import com.ixrivel.travel.rn.RNEvent;
import com.ixrivel.travel.webbrowser.BaseWebBrowserActivity;

import elmevan.widget.BaseWebView;
import elmevan.widget.HSZTitleBar;

/**
 * Shoufuyou (pay by instalments) is paid on its web page: the pay info JS hands over is the page
 * to open. The page ends the screen itself with a closeWindow=1 link. How it ended goes to JS as
 * the "payDone" event, as the other pay services send it: unpaid when the user left the page,
 * left for the server to confirm when the page ended it.
 */
public class ShoufuyouPayActivity extends BaseWebBrowserActivity implements View.OnClickListener {

    /** The user closed the page: nothing was paid. */
    private boolean left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            left = true;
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
            left = true;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        left = !web.canGoBack();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            sendEvent(RNEvent.PAY_DONE, (left ? BasePayService.PayResultCode.PAY_CANCEL : BasePayService.PayResultCode.PAY_UNCONFIRM).name());
        }
        super.onDestroy();
    }

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, ShoufuyouPayActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }
}
