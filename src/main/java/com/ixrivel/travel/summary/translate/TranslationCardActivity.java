/*
 * Shows one translated text on a card and lets the horn speak it. start packs the language, text,
 * server address and appkey into the intent. onCreate reads them back into a TranslationItemBean
 * and a TranslationController, and the controller reports to this activity through the listener
 * methods. A horn tap hands the bean and the horn view to the controller, and a card tap finishes.
 * A TranslationException shows its text resource as a short toast, and onDestroy releases the
 * controller before the activity is torn down.
 */
package com.ixrivel.travel.summary.translate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrivel.travel.R;
import com.ixrivel.travel.summary.translate.logic.TranslationController;
import com.ixrivel.travel.summary.translate.logic.TranslationException;
import com.ixrivel.travel.summary.translate.logic.TranslationState;
import com.ixrivel.travel.summary.translate.widget.HornView;

import elmevan.system.BaseActivity;

/**
 * One translated text in large type, to show to someone. The horn reads it aloud in its language
 * through the speech server the language list named; tapping the card closes it.
 */
public class TranslationCardActivity extends BaseActivity implements View.OnClickListener,
        TranslationController.TranslateStateListener {

    /**
     * Built in onCreate from the extras and used until onDestroy, so clicks and callbacks assume
     * it is set.
     */
    private TranslationController controller;
    private final TranslationItemBean bean = new TranslationItemBean();
    private HornView imgHorn;
    private View card;

    public static void start(Context context, String language, String text, String serverUrl, String appkey) {
        Intent intent = new Intent(context, TranslationCardActivity.class);
        intent.putExtra("language", language);
        intent.putExtra("text", text);
        intent.putExtra("serverUrl", serverUrl);
        intent.putExtra("appkey", appkey);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation_card);
        Intent intent = getIntent();
        bean.language = intent.getStringExtra("language");
        bean.text = intent.getStringExtra("text");
        // The server address and appkey come straight from the extras start wrote, so any caller
        // that skips start must supply both keys.
        controller = new TranslationController(this, Uri.parse(intent.getStringExtra("serverUrl")),
                intent.getStringExtra("appkey"));
        controller.setTranslateStateListener(this);

        card = findViewById(R.id.card);
        card.setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_content)).setText(bean.text);
        imgHorn = (HornView) findViewById(R.id.img_horn);
        imgHorn.setOnClickListener(this);
        // The horn starts out stopped, and only a tap hands it to the controller.
        imgHorn.stop();
    }

    @Override
    public void onClick(View v) {
        if (v == imgHorn) {
            // The controller receives the horn view along with the bean, so it can reach the view
            // that was tapped.
            controller.onTextClick(bean, imgHorn);
        } else if (v == card) {
            finish();
        }
    }

    @Override
    public void onException(TranslationException exception) {
        // The exception carries a string resource id, not a message, which showToast resolves.
        showToast(exception.getTextId(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onSucc(TranslationItemBean itemBean) {
    }

    @Override
    public void onStateChange(TranslationState state) {
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the superclass teardown, while the activity is still
        // fully alive.
        controller.onDestroy();
        super.onDestroy();
    }
}
