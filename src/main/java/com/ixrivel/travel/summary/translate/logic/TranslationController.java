/*
 * Runs a two-language translation session by typed text or by speech. startRecognize records in
 * the source language, and the ASR callbacks move the state through ASR_RECOGNIZE to TRANSLATING
 * and pass the recognized text to TranslateUtil. translateCallback stores the result, saves it to
 * TranslationHistory on a new thread, notifies the listener and returns to IDLE. changeState is
 * the only place state is reassigned, and it also starts or stops a 50 ms audio-level poll on the
 * handler. Tapping a list item's text starts TTS, and the horn views follow ttsState. init() must
 * be called first, because available() is false while the state is UN_INIT.
 */
package com.ixrivel.travel.summary.translate.logic;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrivel.travel.App;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.HTTP;
import com.ixrivel.travel.summary.translate.LanguageBean;
import com.ixrivel.travel.summary.translate.TranslationCardActivity;
import com.ixrivel.travel.summary.translate.TranslationItemBean;
import com.ixrivel.travel.summary.translate.widget.HornView;
import com.ixrivel.travel.summary.translate.widget.TranslationListItemView;
import com.ixrivel.travel.summary.translate.widget.TranslationVoicePanel;
import com.ixrivel.travel.util.BaseHttpUtil;
import com.ixrivel.travel.util.ToastUtil;

import elmevan.http.RequestParams;
import elmevan.system.BaseActivity;
import elmevan.system.db.Cache;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TranslationController implements TranslationListItemView.OnTextClickListener, Handler.Callback {

    /**
     * handleMessage checks for this code to rebuild the ASR and TTS utilities once the
     * language-list response has set a new server url and app key.
     */
    private final int HANDLER_UPDATE_UTILS = 1;

    protected BaseActivity host;
    /**
     * Starts as UN_INIT, and available() is true only in IDLE, so no request can begin until
     * init() runs.
     */
    private TranslationState state = TranslationState.UN_INIT;

    /**
     * voice panel
     */
    private TranslationVoicePanel voicePanel;

    /**
     * Request in progress; each start replaces it, and the ASR and translate callbacks read
     * whatever bean is current when they fire.
     */
    private TranslationItemBean translationItemBean;

    /**
     * tts
     */
    private TTSState ttsState = TTSState.idle;

    /**
     * click speaker image
     */
    private HornView imgHorn;

    /**
     * Bean being spoken; checkHornView compares against it to decide whether a bound horn view
     * shows live TTS state.
     */
    private TranslationItemBean imgHornBean;

    private TranslateUtil translateUtil;

    private LanguageBean leftLanguage;
    private LanguageBean rightLanguage;

    private TranslateStateListener translateStateListener;

    private LanguageCallback languageCallback;

    /**
     * Handler(Callback) binds to the constructing thread's looper, so handleMessage and the audio
     * poller run on that thread.
     */
    private final Handler handler = new Handler(this);

    /**
     * asrUtil and ttsUtil stay unset with this constructor until obtainLanguageList's parsed
     * config posts HANDLER_UPDATE_UTILS.
     */
    public TranslationController(BaseActivity host) {
        // translateCallback is a field initializer, so it is already set when this constructor
        // body runs.
        translateUtil = new TranslateUtil(translateCallback);
        this.host = host;
    }

    private String serverUrl;
    private String appkey;

    private ASRUtil asrUtil;
    private TTSUtil ttsUtil;

    public TranslationController(BaseActivity host, Uri serverUrl, String appkey) {
        translateUtil = new TranslateUtil(translateCallback);
        this.host = host;
        // Kept as a string so ontTextDoubleClick can forward it to the card activity; a null Uri
        // leaves null.
        this.serverUrl = serverUrl != null ? serverUrl.toString() : null;
        this.appkey = appkey;
        initASRTTSUtil(serverUrl, appkey);
    }

    public TranslationState getState() {
        return state;
    }

    private void initASRTTSUtil(Uri serverUrl, String appkey) {
        asrUtil = new ASRUtil(host, serverUrl, appkey, asrCallback);

        ttsUtil = new TTSUtil(host, serverUrl, appkey, ttsCallback);
    }

    public LanguageBean getLeftLanguage() {
        return leftLanguage;
    }

    public LanguageBean getRightLanguage() {
        return rightLanguage;
    }

    public void init() {
        changeState(TranslationState.IDLE);
    }

    public void setlang(boolean left, LanguageBean languageBean) {
        if (left) {
            this.leftLanguage = languageBean;
        } else {
            this.rightLanguage = languageBean;
        }
    }

    /**
     * When offline, shows the network-error toast and returns false; otherwise returns true only
     * in IDLE, so a request in progress or UN_INIT blocks a new one.
     */
    public boolean available() {
        boolean available = false;
        if (!App.PHONE.isNetworkAvailable()) {
            ToastUtil.show(R.string.err_network);
        } else {
            if (this.state == TranslationState.IDLE) {
                available = true;
            }
        }
        return available;
    }

    /**
     * Every state except ASR_RECORDING stops the poll, so leaving recording always resets the
     * voice meter; the field is set before the listener is told, so getState() already matches.
     */
    private void changeState(TranslationState state) {
        if (state == TranslationState.ASR_RECORDING) {
            startAudioLevelPoll();
        } else {
            stopAudioLevelPoll();
        }
        this.state = state;
        if (translateStateListener != null) {
            translateStateListener.onStateChange(state);
        }
    }

    public void onDestroy() {
        stopTTS();
        cancelRecognize();
    }

    public void stopTTS() {
        if (ttsUtil != null) {
            ttsUtil.stop();
        }
    }

    private void onException(TranslationException exception) {
        if (translateStateListener != null) {
            translateStateListener.onException(exception);
        }
    }

    /**
     * Only asks ASR to stop while recording; the state moves on when onFinishedRecording arrives,
     * and any exception is printed and swallowed.
     */
    public void stopRecording() {
        try {
            if (this.state == TranslationState.ASR_RECORDING) {
                this.asrUtil.stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelRecognize() {
        try {
            // IDLE is set before cancelling, so an onError arriving afterwards finds IDLE and
            // reports no exception.
            changeState(TranslationState.IDLE);
            stopAudioLevelPoll();
            this.asrUtil.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ASRUtil.AsrCallback asrCallback = new ASRUtil.AsrCallback() {

        @Override
        public void onStartedRecording() {
        }

        @Override
        public void onFinishedRecording() {
            // The guard keeps a late finish after a cancel from reviving the request.
            if (state == TranslationState.ASR_RECORDING) {
                changeState(TranslationState.ASR_RECOGNIZE);
            }
        }

        @Override
        public void onRecognition(String text) {
            // Only the state change is guarded; the translate request is sent whatever the state.
            translationItemBean.textUser = text;
            if (state == TranslationState.ASR_RECOGNIZE) {
                changeState(TranslationState.TRANSLATING);
            }
            translateUtil.translate(translationItemBean.languageFromCodeBaidu,
                    translationItemBean.languageToCodeBaidu, text);
        }

        @Override
        public void onError(String error) {
            // Errors after a cancel stay silent; otherwise the listener gets the asr exception,
            // and the state returns to IDLE either way.
            if (state != TranslationState.IDLE) {
                onException(TranslationException.asr);
            }
            changeState(TranslationState.IDLE);
        }

    };

    private TTSUtil.TTSCallback ttsCallback = new TTSUtil.TTSCallback() {

        @Override
        public void onBeginPlaying() {
            // Each TTS event updates ttsState and the horn view currently attached, which
            // checkHornView or onTextClick may have swapped.
            ttsState = TranslationController.TTSState.playing;
            if (imgHorn != null) {
                imgHorn.startPlaying();
            }
        }

        @Override
        public void onFinishPlaying() {
            ttsState = TranslationController.TTSState.idle;
            if (imgHorn != null) {
                imgHorn.stop();
            }
        }

        @Override
        public void onError() {
            onException(TranslationException.tts);
            ttsState = TranslationController.TTSState.idle;
            if (imgHorn != null) {
                imgHorn.stop();
            }
        }

        @Override
        public void onAudio() {

        }

        @Override
        public void onSuccess() {

        }
    };

    /**
     * Typed-text path that skips the recording states; fromleft true means left to right. The
     * target's nuance code is kept for later TTS, and the bdcode pair goes to the translator. Both
     * languages must be set via setlang first.
     */
    public void startTranslation(String text, boolean fromleft) {
        LanguageBean languageFrom = fromleft ? leftLanguage : rightLanguage;
        LanguageBean languageTo = fromleft ? rightLanguage : leftLanguage;
        translationItemBean = new TranslationItemBean();
        translationItemBean.language = languageTo.nuance;// to nuance
        translationItemBean.languageFromCodeBaidu = languageFrom.bdcode;// from baidu
        translationItemBean.languageToCodeBaidu = languageTo.bdcode;// to baidu
        translationItemBean.textUser = text;
        changeState(TranslationState.TRANSLATING);
        translateUtil.translate(languageFrom.bdcode, languageTo.bdcode, text);
    }

    /**
     * Speech path: records in the source language's nuance code, and onRecognition fills textUser
     * later.
     */
    public void startRecognize(boolean fromleft) {
        LanguageBean languageFrom = fromleft ? leftLanguage : rightLanguage;
        LanguageBean languageTo = fromleft ? rightLanguage : leftLanguage;

        translationItemBean = new TranslationItemBean();
        translationItemBean.language = languageTo.nuance;// to nuance
        translationItemBean.languageFromCodeBaidu = languageFrom.bdcode;// from baidu
        translationItemBean.languageToCodeBaidu = languageTo.bdcode;// to baidu
        changeState(TranslationState.ASR_RECORDING);
        this.asrUtil.recognize(languageFrom.nuance);
    }

    /**
     * A view for the bean being spoken becomes imgHorn and takes on the current ttsState; any
     * other view is forced to stop, so a reused view shows no leftover animation.
     */
    public void checkHornView(TranslationItemBean itemBean, HornView hornView) {
        if (hornView != null) {
            if (this.imgHornBean != null && this.imgHornBean.equals(itemBean)) {
                this.imgHorn = hornView;
                if (ttsState == TTSState.loading) {
                    hornView.startLoading();
                } else if (ttsState == TTSState.playing) {
                    hornView.startPlaying();
                } else {
                    hornView.stop();
                }
            } else {
                hornView.stop();
            }
        }
    }

    @Override
    public void onTextClick(TranslationItemBean bean, HornView img) {
        // Stops the previous horn's animation before switching; ttsState stays loading until
        // onBeginPlaying.
        if (this.imgHorn != null) {
            this.imgHorn.stop();
        }
        this.imgHorn = img;
        this.imgHornBean = bean;
        ttsState = TTSState.loading;
        if (img != null) {
            img.startLoading();
        }
        this.ttsUtil.synthesize(bean.language, bean.text);
    }

    @Override
    public void ontTextDoubleClick(String text, String language) {
        host.hideSoftInputFromWindow();
        // Passes the current server url and app key, which may have come from the language-list
        // response.
        TranslationCardActivity.start(host, language, text, serverUrl, appkey);
    }

    public void setVoicePanel(TranslationVoicePanel voicePanel) {
        this.voicePanel = voicePanel;
    }

    public void obtainLanguageList() {

        // Request handler for the language list, whose response is cached under a fixed id for the
        // one hour given by getCacheTime.
        BaseHttpUtil<List<LanguageBean>> config = new BaseHttpUtil<List<LanguageBean>>(host) {

            @Override
            protected String getCacheId(Map<String, Object> parameters) {
                return Cache.getCacheId("CACHE_ID_LANGUAGES_2", null);
            }

            @Override
            protected long getCacheTime() {
                return TimeUnit.HOURS.toMillis(1);
            }

            @Override
            protected RequestParams buildRequest(Map<String, Object> parameters) {
                return HTTP.obtainLanguagesList();
            }

            @Override
            protected List<LanguageBean> parse(String response) throws JSONException {

                JSONObject jsonObject = new JSONObject(response);
                JSONObject configObject = jsonObject.getJSONObject("config");
                // optString yields an empty string for a missing key; both fields are set before
                // the message below, so handleMessage reads the new values.
                serverUrl = configObject.optString("url");
                appkey = configObject.optString("appKey");

                // Posting through the handler runs the rebuild on the controller's thread, not on
                // the thread running parse.
                handler.sendEmptyMessage(HANDLER_UPDATE_UTILS);


                Gson gson = new Gson();
                JSONArray array = jsonObject.getJSONArray("list");
                String listJson = array.toString();

                // TypeToken keeps the generic element type, so Gson builds LanguageBean objects
                // rather than maps.
                Type listType = new TypeToken<List<LanguageBean>>() {
                }.getType();
                return gson.fromJson(listJson, listType);

            }

            @Override
            protected void callback(List<LanguageBean> data, Exception e) {
                if (languageCallback != null) {
                    languageCallback.onGetLanguageListDone(data, e);
                }
            }
        };
        config.obtainData(null);
    }

    public void setLanguageCallback(LanguageCallback languageCallback) {
        this.languageCallback = languageCallback;
    }

    public interface LanguageCallback {
        void onGetLanguageListDone(List<LanguageBean> list, Exception e);
    }

    public void setTranslateStateListener(TranslateStateListener translateStateListener) {
        this.translateStateListener = translateStateListener;
    }

    public interface TranslateStateListener {

        /**
         * 翻译出错
         *
         * @param exception
         */
        void onException(TranslationException exception);

        /**
         * 翻译成功
         *
         * @param itemBean
         */
        void onSucc(TranslationItemBean itemBean);

        /**
         * 状态改变
         */
        void onStateChange(TranslationState state);
    }

    /**
     * 翻译完成回调
     */
    private TranslateUtil.TranslateCallback translateCallback = new TranslateUtil.TranslateCallback() {

        @Override
        public void onTranslateDone(String text, Exception e) {
            // A null text counts as a failure, the same as an exception; success or failure, the
            // state ends in IDLE.
            if (e != null || text == null) {
                onException(TranslationException.transllate);
            } else {
                translationItemBean.text = text;
                // Captures the bean so the thread saves this result even if a new request replaces
                // translationItemBean first.
                final TranslationItemBean doneBean = translationItemBean;
                new Thread() {
                    public void run() {
                        // 保存历史纪录
                        TranslationHistory.saveHistory(doneBean);
                    };
                }.start();
                if (translateStateListener != null) {
                    translateStateListener.onSucc(translationItemBean);
                }
            }
            changeState(TranslationState.IDLE);
        }
    };

    /**
     * Reads the ASR level, shows it as an int and reschedules itself every 50 ms; any exception
     * skips the repost and ends the loop.
     */
    private Runnable audioPoller = new Runnable() {
        public void run() {

            try {
                float audioLevel = asrUtil.getAudioLevel();
                voicePanel.setVoice((int) audioLevel);
                handler.postDelayed(audioPoller, 50);
            } catch (Exception e) {
            }
        }
    };

    private void startAudioLevelPoll() {
        // The first reading runs at once on the calling thread; later ones come through the
        // handler.
        audioPoller.run();
    }

    private void stopAudioLevelPoll() {
        try {
            // Removes pending poller runs, and setVoice(0) clears the meter.
            handler.removeCallbacks(audioPoller);
            if (voicePanel != null) {
                voicePanel.setVoice(0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == HANDLER_UPDATE_UTILS) {
            // Rebuilds both utilities from the fields set in parse.
            initASRTTSUtil(Uri.parse(serverUrl), appkey);
        }
        return false;
    }

    /**
     * loading from a tap until onBeginPlaying, playing until finish or error, idle otherwise.
     */
    enum TTSState {
        idle, loading, playing
    }
}
