/*
 * Application base that keeps process-wide static state: device info, version name and code,
 * shared date formats, the local broadcast manager, an event manager and an optional location
 * manager. onCreate finds this process's name and runs init only in the process named after the
 * package, so any other process skips all setup and these statics stay unset there. init registers
 * a local receiver for ACTION_NOTIFCATION that routes to onSystemBroadcastReceiver, and registers
 * PHONE with the system for connectivity changes. createNotifyIntent and getNotifyActionType write
 * and read the action_type extra that tells apart notices sent on that one action.
 */
package elmevan.system;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import elmevan.event.HSZEventManager;
import elmevan.location.HSZLocation;
import elmevan.location.HSZLocationManager;
import elmevan.util.map.ExternalMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 基础类Application
 */
public abstract class BaseApplication extends Application {

    public static final boolean isDebug = false;// 调试模式
    public static final boolean rnDebug = false;// RN调试模式
    public static final boolean isOpenBaiduDsp = true;
    //是否开启GPS/LBS调试
    public static final boolean isOpenDebugLocation = false;
    public static final ArrayList<ExternalMap> EXTERNAL_MAPS = new ArrayList<ExternalMap>(3);

    protected static final HSZEventManager eventManager = new HSZEventManager();
    /**
     * Not assigned in this class. Each location helper below treats null as no location: it
     * returns null or false, or does nothing.
     */
    protected static HSZLocationManager locationManager;
    // 终端信息
    public final static PhoneInfo PHONE = new PhoneInfo();

    /**
     * Null until init runs, so it stays null in any process other than the main one.
     */
    public static LocalBroadcastManager broadcast;
    public static String VERSION;// 版本名称
    public static int VERSION_CODE;// 版本代码
    //系统广播
    public final static String ACTION_NOTIFCATION = "elmevan.system.BaseApplication.Notifcation";

    /**
     * SimpleDateFormat is not thread-safe, so these shared instances should be used from one
     * thread at a time.
     */
    public static final java.text.SimpleDateFormat YYYY_MM_DD_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);
    public static final java.text.SimpleDateFormat YYYY_MM_DD_DOT_FORMAT = new SimpleDateFormat(
            "yyyy.MM.dd", Locale.CHINA);
    public static final java.text.SimpleDateFormat YYYY_MM_DD_DETAIL_FORMAT = new SimpleDateFormat(
            "yyyy年MM月dd日", Locale.CHINA);
    public static final java.text.SimpleDateFormat MM_DD_FORMAT = new SimpleDateFormat(
            "MM-dd", Locale.CHINA);
    public static Locale LOCALE = Locale.CHINESE;

    //email校验
    public static final String REGULAR_EMAIL = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

    /*
     * 广播接收器
     */
    private final BroadcastReceiver systemReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onSystemBroadcastReceiver(context, intent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The process name comes from matching this pid in the running-process list. A missing
        // pid, or a name other than the package such as "pkg:remote", returns before init.
        int current = android.os.Process.myPid();
        String processName = null;
        ActivityManager mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> localList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : localList
                ) {
            try {
                if (processInfo.pid == current) {
                    processName = processInfo.processName;
                }
            } catch (Exception e) {
            }
        }
        String packageName = getPackageName();

        if (processName == null || !processName.equalsIgnoreCase(packageName)) {
            return;
        }

        init();
    }

    protected void init() {
        //用户终端信息
        PHONE.build(getBaseContext());
        PHONE.updateMemoryInfo();
        //获取版本信息
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Every ".test" in the version name is removed. If the package lookup fails, VERSION
            // stays null and VERSION_CODE stays 0.
            VERSION = packageInfo.versionName.replace(".test", "");
            VERSION_CODE = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        broadcast = LocalBroadcastManager.getInstance(getApplicationContext());
        // The local receiver hears only in-app broadcasts sent through this manager with action
        // ACTION_NOTIFCATION.
        broadcast.registerReceiver(systemReceiver, new IntentFilter(ACTION_NOTIFCATION));
        // PHONE itself is the receiver, registered with the system for connectivity changes.
        registerReceiver(PHONE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 初始化LBS参数（@see elmevan.location.HSZLocationManager）
     */
    protected abstract void initLocationManager();

    /**
     * 接受广播事件
     *
     * @param context
     * @param intent
     */
    protected void onSystemBroadcastReceiver(Context context, Intent intent) {
    }

    /**
     * 创建广播通知Intent
     *
     * @param actionType
     * @return
     */
    public static final Intent createNotifyIntent(String actionType) {
        final Intent intent = new Intent(ACTION_NOTIFCATION);
        // Every notice shares one action, and action_type tells them apart. For example, the push
        // receiver uses "elmevan.push.RECEIVE".
        intent.putExtra("action_type", actionType);
        return intent;
    }

    /**
     * 获得通知类型ID
     *
     * @param intent
     * @return
     */
    public static final String getNotifyActionType(Intent intent) {
        // Returns null when the intent has no action_type extra.
        return intent.getStringExtra("action_type");
    }

    /**
     * 获取地理位置信息
     *
     * @return
     */
    public static HSZLocation getLocation() {
        return locationManager == null ? null : locationManager.getLocation();
    }

    /**
     * 请求地理位置信息
     */
    public static void requestLocation() {
        if (locationManager != null)
            locationManager.requestLocation();
    }

    /**
     * 判断是否正在获取地理位置信息
     *
     * @return
     */
    public static boolean isObtainLocation() {
        return locationManager != null && locationManager.isObtaining();
    }

    public static void addEventHandler(HSZEventManager.HSZEventHandler handler) {
        eventManager.addEventHandler(handler);
    }

    public static boolean removeEventHandler(HSZEventManager.HSZEventHandler handler) {
        return eventManager.removeEventHandler(handler);
    }

    public static boolean containEventHandler(HSZEventManager.HSZEventHandler handler) {
        return eventManager.containEventHandler(handler);
    }

    public static void dispatchEvent(HSZEventManager.HSZEvent e) {
        // Event calls pass through to the one shared eventManager. Events go in through
        // offerEvent.
        eventManager.offerEvent(e);
    }

    public static void removeEvent(HSZEventManager.HSZEvent e) {
        eventManager.removeEvent(e);
    }

    public static boolean containEvent(HSZEventManager.HSZEvent e) {
        return eventManager.containEvent(e);
    }

}
