/*
 * Takes six strings from the caller through the intent and fills a fixed layout with them; nothing
 * is loaded, and the only action is the back arrow, which closes the page.
 */
package com.ixrivel.travel.poi.detail.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixrivel.travel.R;

import elmevan.system.BaseActivity;
import elmevan.util.SyncOnClickListener;
import elmevan.util.ViewTools;
import elmevan.widget.TitleBar;

/**
 * The card a traveller shows to ask the way: the place's name and address in the local language
 * first (in Chinese and English where there is none), then its phone.
 */
public class AskingWayActivity extends BaseActivity {

    /**
     * Each value goes under its own extra, param1 to param6 in the order of the arguments, and
     * onCreate reads them back under the same keys, so the two must change together; any of them
     * may be null.
     */
    public static void start(Activity activity, String chineseName, String englishName, String localName, String phone,
            String address, String localAddress) {
        Intent intent = new Intent(activity, AskingWayActivity.class);
        intent.putExtra("param1", chineseName);
        intent.putExtra("param2", englishName);
        intent.putExtra("param3", localName);
        intent.putExtra("param4", phone);
        intent.putExtra("param5", address);
        intent.putExtra("param6", localAddress);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asking_way);
        Intent intent = getIntent();
        String chineseName = intent.getStringExtra("param1");
        String englishName = intent.getStringExtra("param2");
        String localName = intent.getStringExtra("param3");
        String phone = intent.getStringExtra("param4");
        String address = intent.getStringExtra("param5");
        String localAddress = intent.getStringExtra("param6");

        // Below the title bar, the large title falls back to the English name and the address line
        // falls back to the plain address whenever the local text is null or empty; the Chinese
        // name is always shown as given.
        TitleBar barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(R.string.asking_way_title);
        barTitle.getLeftImageView().setOnClickListener(new SyncOnClickListener() {
            @Override
            public void handleEvent(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(TextUtils.isEmpty(localName) ? englishName : localName);
        ((TextView) findViewById(R.id.name)).setText(chineseName);
        ((TextView) findViewById(R.id.address)).setText(TextUtils.isEmpty(localAddress) ? address : localAddress);
        TextView txtPhone = (TextView) findViewById(R.id.phone);
        txtPhone.setText(phone);
        // An empty or missing phone hides its line, so the card has no blank row; a null phone,
        // for example, gives GONE.
        ViewTools.setViewVisibility(txtPhone, TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
    }
}
