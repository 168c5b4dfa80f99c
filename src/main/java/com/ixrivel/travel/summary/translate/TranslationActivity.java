/*
 * Translation screen wired to a TranslationController. The controller loads the language list,
 * runs text translation and voice recognition, and reports state changes, results and errors back
 * through the listener methods here. Until the list arrives, languages stays null and the
 * language, swap, send and voice controls do nothing, while back and history clearing still work.
 * Each result is added to the end of the history list, which then scrolls to it. Choosing a
 * language opens TranslationLanguageListActivity, and the choice comes back in onActivityResult.
 */
package com.ixrivel.travel.summary.translate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixrivel.travel.R;
import com.ixrivel.travel.summary.translate.logic.TranslationController;
import com.ixrivel.travel.summary.translate.logic.TranslationException;
import com.ixrivel.travel.summary.translate.logic.TranslationHistory;
import com.ixrivel.travel.summary.translate.logic.TranslationState;
import com.ixrivel.travel.summary.translate.widget.TranslationAdapter;
import com.ixrivel.travel.summary.translate.widget.TranslationClearHistoryPanel;
import com.ixrivel.travel.summary.translate.widget.TranslationVoicePanel;

import elmevan.system.BaseActivity;
import elmevan.widget.TitleBar;

import java.util.List;

/**
 * Translates between two languages, typed or spoken, below the history of earlier translations.
 * The left language is the first of the server's list, the right one the place's language when
 * given; either side can be picked from the list, and the two swapped. Text typed is translated
 * from the left language; holding a voice button records in that side's language.
 */
public class TranslationActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        TranslationController.TranslateStateListener, TranslationController.LanguageCallback {

    private static final int REQUEST_CODE_LEFT = 1;
    private static final int REQUEST_CODE_RIGHT = 2;

    private TranslationController controller;
    private TranslationAdapter adapter;
    private List<LanguageBean> languages;

    /**
     * The place's language (a language name as the list gives it), or null.
     */
    private String language;

    private TitleBar barTitle;
    private TextView txtLeft;
    private TextView txtRight;
    private View btnSwap;
    private ListView listView;
    private EditText edtInput;
    private View btnSend;
    private View btnVoiceLeft;
    private View btnVoiceRight;
    private TextView txtState;
    private TranslationVoicePanel voicePanel;
    private TranslationClearHistoryPanel clearHistoryPanel;

    public static void start(Context context, String language) {
        Intent intent = new Intent(context, TranslationActivity.class);
        intent.putExtra("language", language);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translation_activity);
        language = getIntent().getStringExtra("language");

        // Both listeners are set before obtainLanguageList is called at the end of onCreate, whose
        // answer comes through onGetLanguageListDone.
        controller = new TranslationController(this);
        controller.setTranslateStateListener(this);
        controller.setLanguageCallback(this);

        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getTitleView().setText(R.string.translation_title);
        barTitle.getLeftImageView().setImageResource(R.drawable.icon_back_grey);
        barTitle.getLeftImageView().setOnClickListener(this);
        barTitle.getRightImageView().setImageResource(R.drawable.icon_delete_black);
        barTitle.getRightImageView().setOnClickListener(this);

        txtLeft = (TextView) findViewById(R.id.from);
        txtLeft.setOnClickListener(this);
        txtRight = (TextView) findViewById(R.id.to);
        txtRight.setOnClickListener(this);
        btnSwap = findViewById(R.id.swap);
        btnSwap.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.list);
        adapter = new TranslationAdapter(this, controller);
        // The stored history shows at once, and setSelection scrolls to its last, newest item.
        adapter.setData(TranslationHistory.getHistory());
        listView.setAdapter(adapter);
        listView.setSelection(adapter.getCount() - 1);

        edtInput = (EditText) findViewById(R.id.source);
        btnSend = findViewById(R.id.translate);
        btnSend.setOnClickListener(this);
        btnVoiceLeft = findViewById(R.id.voice_left);
        btnVoiceLeft.setOnTouchListener(this);
        btnVoiceRight = findViewById(R.id.voice_right);
        btnVoiceRight.setOnTouchListener(this);

        txtState = (TextView) findViewById(R.id.state);
        voicePanel = (TranslationVoicePanel) findViewById(R.id.voice_panel);
        // The controller is given the voice panel to work with during recording.
        controller.setVoicePanel(voicePanel);

        clearHistoryPanel = new TranslationClearHistoryPanel(this);
        clearHistoryPanel.setOnBtnPositiveClickListener(this);
        // The clear-history panel starts hidden and is added as a layer over the screen; its
        // confirm button reports to onClick.
        clearHistoryPanel.hide();
        addLayer(clearHistoryPanel);

        controller.obtainLanguageList();
    }

    @Override
    public void onGetLanguageListDone(List<LanguageBean> list, Exception e) {
        // A failed request has already been toasted; the screen stays without languages.
        if (e != null || list == null || list.isEmpty()) {
            return;
        }
        languages = list;
        // The right side defaults to the second language, or to the first when the list has only
        // one. It is then replaced by any language equal to the "language" extra, the last one
        // winning if several match. For example, with A, B, C and the extra "C" the sides are A
        // and C; with a null extra they are A and B.
        LanguageBean right = list.get(list.size() > 1 ? 1 : 0);
        for (LanguageBean bean : list) {
            if (bean.lang != null && bean.lang.equals(language)) {
                right = bean;
            }
        }
        controller.setlang(true, list.get(0));
        controller.setlang(false, right);
        showLanguages();
        // init runs only after both languages are set.
        controller.init();
    }

    private void showLanguages() {
        txtLeft.setText(controller.getLeftLanguage().lang);
        txtRight.setText(controller.getRightLanguage().lang);
    }

    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            finish();
        } else if (v == barTitle.getRightImageView()) {
            clearHistoryPanel.show();
        } else if (v.getId() == R.id.btn_positive) {
            TranslationHistory.clear();
            adapter.setData(null);
            clearHistoryPanel.hide();
        } else if (languages == null) {
            return;
        } else if (v == txtLeft || v == txtRight) {
            boolean left = v == txtLeft;
            LanguageBean current = left ? controller.getLeftLanguage() : controller.getRightLanguage();
            // The current language's name is passed along, and the request code tells
            // onActivityResult which side to set.
            TranslationLanguageListActivity.startForResult(this, languages, current.lang,
                    left ? REQUEST_CODE_LEFT : REQUEST_CODE_RIGHT);
        } else if (v == btnSwap) {
            // The old left language is kept aside before it is overwritten, then given to the
            // right side.
            LanguageBean left = controller.getLeftLanguage();
            controller.setlang(true, controller.getRightLanguage());
            controller.setlang(false, left);
            showLanguages();
        } else if (v == btnSend) {
            String text = edtInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                showToast(R.string.err_content_empty, Toast.LENGTH_SHORT);
            } else if (controller.available()) {
                hideSoftInputFromWindow();
                controller.startTranslation(text, true);
            }
        }
    }

    /**
     * Recording lasts while the button is held.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on ACTION_DOWN is what lets the view receive the later ACTION_UP or
            // ACTION_CANCEL.
            case MotionEvent.ACTION_DOWN:
                if (languages != null && controller.available()) {
                    // The left button records in the left language and the right button in the
                    // right one.
                    controller.startRecognize(v == btnVoiceLeft);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // stopRecording is called on every release, including when no recording started
                // because the languages were missing or the controller was not available.
                controller.stopRecording();
                return true;
        }
        return false;
    }

    @Override
    public void onStateChange(TranslationState state) {
        // A text id of 0 means the state has no text, and then the state line is hidden.
        txtState.setText(state.getTextId() == 0 ? "" : getString(state.getTextId()));
        txtState.setVisibility(state.getTextId() == 0 ? View.GONE : View.VISIBLE);
        // The voice panel shows only while recording.
        voicePanel.setVisibility(state == TranslationState.ASR_RECORDING ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onSucc(TranslationItemBean itemBean) {
        adapter.addItem(itemBean);
        edtInput.setText("");
        // The new item is added at the end, and the list scrolls to it.
        listView.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onException(TranslationException exception) {
        showToast(exception.getTextId(), Toast.LENGTH_SHORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_CODE_LEFT || requestCode == REQUEST_CODE_RIGHT) && resultCode == RESULT_OK) {
            // The picked language comes back as JSON under "data", and the request code chooses
            // the side it goes to.
            controller.setlang(requestCode == REQUEST_CODE_LEFT,
                    new Gson().fromJson(data.getStringExtra("data"), LanguageBean.class));
            showLanguages();
        }
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the base class tears down.
        controller.onDestroy();
        super.onDestroy();
    }
}
