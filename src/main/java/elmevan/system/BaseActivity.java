/*
 * Base screen that measures the status bar, records open and close statistics, and passes
 * lifecycle, back and menu keys to a shared React Native instance manager. Resume and pause also
 * go to two analytics services. It offers an overlay loading layer whose optional hide listener
 * cancels the request tied to the panel's url, a loading dialog whose cancel cancels req, and
 * reusable prompt and confirm dialogs. The loading-layer calls do nothing until initLoading has
 * built the layer. onDestroy sets isDestroyed before it tears down dialogs and cancels requests
 * made under getHttpTag.
 */
package elmevan.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.travel.App;
import com.ixrivel.travel.Config;
import com.ixrivel.travel.R;
import com.ixrivel.travel.http.RequestWrapper;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBuilder;
import com.ixrivel.travel.widget.LoadingPanelView;

import elmevan.system.easypermission.EasyPermissions;
import elmevan.widget.HSZToast;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.dialog.PromptDialog;
import elmevan.widget.layer.BaseLayerView;
import elmevan.widget.layer.CenterLayerView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

public class BaseActivity extends FragmentActivity implements CommonParams, Handler.Callback, EasyPermissions.PermissionCallbacks, DefaultHardwareBackBtnHandler, DialogInterface.OnCancelListener {

    public final int HANDLER_TOKEN_INVALID = -1;
    public final int HANDLER_TOAST = 0;
    public final int HANDLER_UPDATE = 1;
    /**
     * Created with the activity as its callback on the thread that builds the activity, so posted
     * messages reach handleMessage.
     */
    public final Handler handler = new Handler(this);
    /**
     * Status bar height in pixels. initialize fills it from the platform dimension, or from the
     * top of the window's visible frame if that lookup leaves it 0.
     */
    public int heightStatusBar;
    /**
     * Text of the form key=value built in onCreate from the launching intent, for example
     * "cityId=12". It stays null when no usable extra is found.
     */
    protected String statisticsExtraParams;
    protected LoadingPanelView viewLoadingPanel;
    /**
     * Built by initLoading and null before it runs. Every show, hide and check helper tests it for
     * null.
     */
    protected CenterLayerView layerLoading;
    protected int widthLoading;
    protected int heightLoading;
    /**
     * Attached only by initLoading(true). On hide it cancels the request for the panel's url, then
     * clears the url so a later hide does not cancel it again.
     */
    protected final BaseLayerView.OnHideListener onBaseLoadingHideListener = new BaseLayerView.OnHideListener() {
        @Override
        public void onPreHide() {

        }

        @Override
        public void onHide() {
            disconnect();
            viewLoadingPanel.url = null;
        }
    };
    /**
     * Both dialogs are created on first use and then reused. onDestroy dismisses them if they are
     * showing.
     */
    public PromptDialog promptDialog;
    public ConfirmDialog confirmMoreContentDialog;
    /**
     * Taken from the app in onCreate. The lifecycle, key and back forwards below check it for
     * null.
     */
    public ReactInstanceManager reactInstanceManager;
    /**
     * Set first thing in onDestroy, so late callbacks can see the screen is gone.
     */
    protected boolean isDestroyed;
    /**
     * onCancel cancels this request by its tag and then sets the field to null.
     */
    protected RequestWrapper req;
    /**
     * Not created in this class. showLoadingDialog and dismissLoadingDialog do nothing while it is
     * null.
     */
    protected LoadingDialog dialogLoading;
    /**
     * Whether the screen shows a downloaded offline package (under getBaseOfflinePath) instead of
     * asking the server, and the package folder it reads.
     */
    public boolean isOfflineMode;
    protected File dirOffline;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Measures the status bar before statistics run. It posts the fallback measurement and the
        // onInitialized hook for later.
        initialize();
        reactInstanceManager=App.getApp().reactInstanceManager;
        // Extras are read only on a fresh start. On recreation from saved state
        // statisticsExtraParams stays null.
        if (savedInstanceState == null) {
            try {
                final Intent intent = getIntent();
                StringBuilder builder = new StringBuilder();
                // Keys are tried in the order url, id, city_id, country_id. The first key present
                // decides, even if its value then proves empty. For example, id=0 with city_id=5
                // gives no params at all.
                if (intent.hasExtra("url")) {
                    String webURL = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(webURL)) {
                        builder.append("webURL").append("=").append(webURL);
                        statisticsExtraParams = builder.toString();
                    }
                } else if (intent.hasExtra("id")) {
                    String buyID = null;
                    try {
                        // id may arrive as a String or an int. getStringExtra gives null for an
                        // int extra, so the int is read next, and only a value above 0 counts.
                        buyID = intent.getStringExtra("id");
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(buyID)) {
                        int iBuyID = intent.getIntExtra("id", 0);
                        if (iBuyID > 0) {
                            buyID = String.valueOf(iBuyID);
                        }
                    }
                    if (!TextUtils.isEmpty(buyID)) {
                        builder.append("id").append("=").append(buyID);
                        statisticsExtraParams = builder.toString();
                    }
                } else if (intent.hasExtra("city_id")) {
                    int cityId = intent.getIntExtra("city_id", 0);
                    if (cityId > 0) {
                        builder.append("cityId").append("=").append(String.valueOf(cityId));
                        statisticsExtraParams = builder.toString();
                    } else {
                        // A city id of 0 or less falls back to country_id. For example, city_id=0
                        // with country_id=3 gives "countryId=3".
                        int countryId = intent.getIntExtra("country_id", 0);
                        if (countryId > 0) {
                            builder.append("countryId").append("=").append(String.valueOf(countryId));
                            statisticsExtraParams = builder.toString();
                        }
                    }
                } else if (intent.hasExtra("country_id")) {
                    int countryId = intent.getIntExtra("country_id", 0);
                    if (countryId > 0) {
                        builder.append("countryId").append("=").append(String.valueOf(countryId));
                        statisticsExtraParams = builder.toString();
                    }
                }
            } catch (Exception e) {
                ELog.e(e);
                e.printStackTrace();
            }
        }
        // The open record uses the class simple name and the running count as it was before the
        // increment below.
        StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().open(getApplicationContext(), getClass().getSimpleName(), App.OVER_ALL_COUNT, statisticsExtraParams);
        StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
        // The count is raised by one, then stored one higher again. For example, 5 becomes 6 in
        // memory and 7 in Config.
        App.OVER_ALL_COUNT++;
        Config.setOverAllCountor(App.OVER_ALL_COUNT + 1);
    }

    private void initialize() {
        try {
            // Reads the platform's status_bar_height dimension by reflection. Any failure leaves
            // heightStatusBar at 0 and is reported to analytics.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object o = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int num = field.getInt(o);
            heightStatusBar = getResources().getDimensionPixelSize(num);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
        final View decor = getWindow().getDecorView();
        // The posted runnable runs on a later main-thread turn, after onCreate has returned. The
        // fallback and onInitialized therefore see the subclass's views, and heightStatusBar is
        // final by the time onInitialized runs.
        decor.post(new Runnable() {
            @Override
            public void run() {
                if (heightStatusBar == 0) {
                    Rect frame = new Rect();
                    decor.getWindowVisibleDisplayFrame(frame);
                    heightStatusBar = frame.top;
                }
                onInitialized();
            }
        });
    }

    /**
     * Hook for subclasses. It is called once per initialize, after the status bar height is
     * settled.
     */
    protected void onInitialized() {
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Returning false lets the Handler's own handling run. Subclasses override this to act on
        // their message codes.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing and session resume for both analytics services run first. The React host
        // then resumes with this activity as its back-button handler.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
        StatService.onResume(this);
        if(reactInstanceManager!=null){
            reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: page end, session pause, then the React host pause.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
        StatService.onPause(this);
        if(reactInstanceManager!=null){
            reactInstanceManager.onHostPause();
        }
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // React Native calls this when JS does not take back. It calls the platform default
        // straight away, because calling onBackPressed here would send the event to the manager
        // again.
        super.onBackPressed();
    }
    public void sendEvent(String eventName, @Nullable Object params) {
        // The event is sent only once a React context exists. Before that it is dropped.
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Whenever a manager exists, Menu opens the developer options dialog and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        if(reactInstanceManager!=null){
            // With a manager, back goes to JS first, and JS returns it through
            // invokeDefaultOnBackPressed if it does not handle it.
            reactInstanceManager.onBackPressed();
        }else {
            super.onBackPressed();
        }
    }

    public void initLoading() {
        initLoading(false);
    }

    public void initLoading(boolean canHide) {
        Resources r = getResources();
        // The layer width is the screen width minus the padding dimension on each side. For
        // example, a 1080 px screen with 24 px padding gives 1032. Height wraps the panel.
        widthLoading = r.getDisplayMetrics().widthPixels - r.getDimensionPixelSize(R.dimen.center_layer_target_horizontal_padding) * 2;
        heightLoading = ViewGroup.LayoutParams.WRAP_CONTENT;
        viewLoadingPanel = new LoadingPanelView(this);
        layerLoading = new CenterLayerView(this);
        // Without canHide the layer has no hide listener, so hiding it cancels nothing.
        if (canHide)
            layerLoading.setOnHideListener(onBaseLoadingHideListener);
        layerLoading.setBackgroundResource(R.color.transparent_black_50p);
        layerLoading.setPlayAnimation(false);
        // The layer starts hidden and without animation, stacked above the content view. Each call
        // builds and adds a new layer.
        layerLoading.setVisibility(View.GONE);
        layerLoading.setTargetView(viewLoadingPanel, widthLoading, heightLoading);
        addContentView(layerLoading, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void addLayer(View view) {
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        showLayer(layerLoading);
    }

    public void showLoading(String url) {
        if (viewLoadingPanel != null)
            viewLoadingPanel.url = url;
        showLayer(layerLoading);
    }

    public void dismissLoading() {
        hideLayer(layerLoading);
    }

    public boolean isShownLoading() {
        return layerLoading != null && layerLoading.isShown();
    }

    public void setOnLoadingHideListener(BaseLayerView.OnHideListener listener) {
        if (layerLoading != null)
            layerLoading.setOnHideListener(listener);
    }

    public void showLayer(BaseLayerView view) {
        // Skipped when the layer is already visible or animating, so repeated calls do not restart
        // the show.
        if (view != null && view.getVisibility() != View.VISIBLE && !view.isPlaying()) {
            view.show();
        }
    }

    public void hideLayer(BaseLayerView view) {
        // Skipped unless the layer is visible and still, so a hide during the show animation does
        // nothing.
        if (view != null && view.getVisibility() == View.VISIBLE && !view.isPlaying()) {
            view.hide();
        }
    }

    public boolean isLayerShow(BaseLayerView view) {
        // A layer that is animating counts as shown even if it is not yet or no longer visible.
        return view != null && (view.getVisibility() == View.VISIBLE || view.isPlaying());
    }

    public void toastApiError() {
        showToast(this, R.string.err_obtain_data, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context c, int stringID, int duration) {
        try {
            // The static forms swallow any exception, for example from a context that is gone. The
            // instance forms check isFinishing instead.
            HSZToast.makeText(c, stringID, duration).show();
        } catch (Exception e) {
        }
    }

    public static void showToast(Context c, CharSequence msg, int duration) {
        try {
            HSZToast.makeText(c, msg, duration).show();
        } catch (Exception e) {
        }
    }

    public void showToast(CharSequence msg, int duration) {
        if (!isFinishing())
            HSZToast.makeText(this, msg, duration).show();
    }

    public void showToast(int stringID, int duration) {
        if (!isFinishing())
            HSZToast.makeText(this, stringID, duration).show();
    }

    public void disconnect() {
        // Cancels only when the panel holds a non-empty url, such as one set by showLoading(url).
        if (viewLoadingPanel != null && !TextUtils.isEmpty(viewLoadingPanel.url))
            disconnect(viewLoadingPanel.url);
    }

    public void disconnect(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                ELog.i("");
                // The url is passed to App.http.cancel. Exceptions and Errors alike are caught, so
                // nothing from the cancel reaches the caller.
                App.http.cancel(url);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }

    public static boolean obtainPictureByLocal(Activity ac, int requestCode) {
        try {
            // Tries a pick intent first, then a get-content intent if no activity handles pick. It
            // returns false only when neither can be started.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            ac.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                ac.startActivityForResult(intent, requestCode);
            } catch (ActivityNotFoundException ex) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // The flag is set first, so callbacks that arrive during teardown can see through
        // isDestroy that the screen is gone.
        isDestroyed = true;
        dismissLoadingDialog();
        // Cancels requests made under this instance's tag, so their responses do not reach the
        // closed screen.
        App.http.cancel(getHttpTag());
        if (promptDialog != null && promptDialog.isShowing())
            promptDialog.dismiss();
        if (confirmMoreContentDialog != null && confirmMoreContentDialog.isShowing())
            confirmMoreContentDialog.dismiss();
        // The close record is queued before super.onDestroy, under the same simple name the open
        // record used.
        StatisticsBuilder statisticsBuilder = StatisticsBuilder.getIntstance().close(getApplicationContext(), getClass().getSimpleName());
        StatisticsBackstageExecutor.submitBackstageTask(statisticsBuilder);
        super.onDestroy();
    }

    public static boolean obtainPictureByCamera(Activity ac, int requestCode, Uri outputUri) {
        boolean result = false;
        try {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // result turns true only after startActivityForResult returns. Without a camera
            // activity the method returns false.
            ac.startActivityForResult(openCameraIntent, requestCode);
            result = true;
        } catch (ActivityNotFoundException e) {
        }
        return result;
    }

    /**
     * 隐藏输入框。
     *
     * @param browserToken
     */
    protected void hideSoftKeyboard(IBinder browserToken) {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                browserToken, 0);
    }

    /**
     * 隐藏窗口输入界面输入框。
     */
    public void hideSoftInputFromWindow() {
        try {
            // peekDecorView returns null when no window decor exists yet, and then nothing is
            // done. Errors from the input service are ignored.
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the results to EasyPermissions with this activity as the callbacks object. The two
        // callbacks below are empty hooks for subclasses.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    public boolean isDestroy() {
        return isDestroyed;
    }

    public void showLoadingDialog() {
        if (dialogLoading != null && !dialogLoading.isShowing())
            dialogLoading.show();
    }

    public void dismissLoadingDialog() {
        if (dialogLoading != null && dialogLoading.isShowing())
            dialogLoading.dismiss();
    }

    /**
     * Cancelling the loading dialog cancels req; req is cleared even if that throws.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Acts only when req holds a built request. Its tag is what gets cancelled.
        if (req != null && req.request != null) {
            try {
                App.http.cancel(req.request.tag());
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                req = null;
            }
        }
    }

    /**
     * Folder that downloaded offline packages are unpacked into, one folder per country or city
     * id. Subclasses append the part they read.
     */
    protected String getBaseOfflinePath() {
        return App.DOWNLOAD_PATH;
    }

    protected boolean isSupport(File offlineFile) {
        // A package is used only when the file exists and there is no network. With a connection
        // the server is asked even if a package is present.
        return offlineFile != null && offlineFile.exists() && !App.PHONE.isNetworkAvailable();
    }

    protected void cancelOfflineMode() {
        // Clears only the flag. dirOffline keeps its value.
        isOfflineMode = false;
    }

    public String getHttpTag() {
        // Class name plus identity hash, so two open instances of the same screen get different
        // tags and cancel only their own requests.
        return getClass().getName() + hashCode();
    }

    protected void showPromptDialog(int title, int content, View.OnClickListener clickListener) {
        showPromptDialog(getString(title), getString(content), clickListener);
    }

    public void showPromptDialog(String title, String content, View.OnClickListener clickListener) {
        if (promptDialog == null) {
            promptDialog = new PromptDialog(this);
            promptDialog.setCancelable(false);
        }
        // Each call replaces the OK listener and both texts on the one shared dialog.
        promptDialog.getOk().setOnClickListener(
                clickListener);
        // The title view is made visible when the title is non-empty. This method never hides it.
        if (!TextUtils.isEmpty(title))
            promptDialog.getTitle().setVisibility(View.VISIBLE);
        promptDialog.getTitle().setText(title);
        promptDialog.getContent().setText(content);
        promptDialog.show();
    }

    protected void showConfirmMoreContentDialog(int title, int content, View.OnClickListener clickListener) {
        showConfirmMoreContentDialog(getString(title), getString(content), clickListener);
    }

    public void showConfirmMoreContentDialog(String title, String content, View.OnClickListener clickListener) {
        if (confirmMoreContentDialog == null) {
            confirmMoreContentDialog = new ConfirmDialog(this);
            // First-time setup: the dialog cannot be dismissed with back, the title is always
            // shown, and cancel only dismisses.
            confirmMoreContentDialog.setCancelable(false);
            confirmMoreContentDialog.getTitle().setVisibility(View.VISIBLE);
            confirmMoreContentDialog.getCancel().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The trace enter and exit calls bracket the click for instrumentation.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    confirmMoreContentDialog.dismiss();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
        confirmMoreContentDialog.getOk().setOnClickListener(
                clickListener);
        // An empty or null title falls back to the notice string, so the visible title is never
        // blank.
        if (TextUtils.isEmpty(title))
            title = getString(R.string.ixrivel_notice);
        confirmMoreContentDialog.getTitle().setText(title);
        confirmMoreContentDialog.getContent().setText(content);
        confirmMoreContentDialog.show();
    }
}
