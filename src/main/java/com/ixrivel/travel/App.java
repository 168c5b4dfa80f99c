/*
 * Sets up the application's process-wide services at startup and keeps them in static fields that
 * the rest of the program reads. init runs its steps in a fixed order: it stores the instance and
 * builds the user agent and channel. It then opens the database and config, loads typefaces, puts
 * image loading on the shared thread pool, restores the cached user and binds push to it, and
 * starts analytics, location and messaging, with the background task manager started near the end.
 * One HTTP client, built at class load with a redirect interceptor, is handed to every background
 * executor. Static helpers cover login state, manifest metadata, error events, free storage and
 * runtime permissions.
 */
package com.ixrivel.travel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.squareup.okhttp.OkHttpClient;
import com.umeng.analytics.MobclickAgent;
import com.ixrivel.im.EMController;
import com.ixrivel.im.biaoqing.SmallBiaoQing;
import com.ixrivel.travel.account.LoginActivity;
import com.ixrivel.travel.data.TravelDatabaseHelper;
import com.ixrivel.travel.data.User;
import com.ixrivel.travel.http.HttpRetryBackstageExecutor;
import com.ixrivel.travel.http.JsonHttpResponse;
import com.ixrivel.travel.http.ServerRedirectInterceptor;
import com.ixrivel.travel.push.PushMessageHandlerImpl;
import com.ixrivel.travel.rn.util.RNUtil;
import com.ixrivel.travel.shine.publish.PublishBackstageExecutor;
import com.ixrivel.travel.statistics.StatisticsBackstageExecutor;
import com.ixrivel.travel.util.CacheUtil;

import elmevan.backstage.BackstageManager;
import elmevan.event.HSZEventManager;
import elmevan.location.baidu.BaiduLocationManager;
import elmevan.platform.PlatformAdapter;
import elmevan.push.PushMessageHandler;
import elmevan.push.jpush.JPushMessageReceiver;
import elmevan.system.BaseActivity;
import elmevan.system.BaseApplication;
import elmevan.system.BaseFragment;
import elmevan.system.DefaultThreadFactory;
import elmevan.system.ELog;
import elmevan.system.HSZActivityManager;
import elmevan.system.db.DatabaseHelper;
import elmevan.util.ChannelUtil;
import elmevan.util.TimeUtils;
import elmevan.util.map.ObtainExternalMapTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends BaseApplication {

    public static final String FILE_PREFIX = "file://";

    public static final char SYMBOL_CURRENCY = (char) 165;

    public static final String HTTP_CUSTOM_SHEME_PROTOCOL = "youputrip:";

    public static final String LOCATION_CONCAT_SYMBOL = " - ";
    public static final String TEMP_FILE_EXTENSION = ".tmp";
    public static final String DOWNLOAD_DATA_FILE_EXTENSION = ".json";

    /**
     * INT_NULL, INT_UNLIMIT and DATA_FROM_USER_INPUT are distinct negative values, so a check
     * against one never matches another; PAGE_END has the same value, -1, as INT_NULL.
     */
    public static final int INT_NULL = -1;
    public static final int DATA_FROM_USER_INPUT = -10;
    public static final int INT_UNLIMIT = -2;

    public static final int PAGE_END = -1;

    public static final int STATE_SUCCESSED = 1;
    public static final int STATE_FAILED = 0;

    public static final String CACHE_KEY_SHINE_LOC = "CACHE_KEY_SHINE_LOC"; //拍照(发布感受)时候位置缓存key

    /**
     * Anchored at both ends, so the whole string must be ASCII digits: "12" matches while "-1",
     * "1.5" and " 12" do not.
     */
    public static final String PATTERN_NUMBER = "^[0-9]+$";

    /**
     * 地图默认缩放级别（街道级别）与最小缩放级别
     */
    public static final int MAP_ZOOM = 15;
    public static final int MAP_MIN_ZOOM = 8;

    /**
     * Set in init before the other setup steps and returned by getApp; null until init has run.
     */
    private static App app;

    /**
     * Both names hold the same manager, assigned together in initBackstageManager; null before
     * init reaches that step.
     */
    public static BackstageManager backstage, BACKSTAGE;

    /**
     * Set as the image loader's task executor in init. The queue has no capacity limit, so it
     * never refuses a task and the pool stays at its 20 core threads while extra work waits in the
     * queue; any threads above the core count would be dropped after 10 idle seconds.
     */
    public static final ExecutorService THREAD = new ThreadPoolExecutor(20,64,10, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(),
                                                                        new DefaultThreadFactory());//自定义线程池
    /**
     * Built once at class load from the external storage root; the paths below are subfolders of
     * it.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixrivel/travel";
    public static final String CACHE_PATH = BASE_PATH +"/cache";
    public static final String IMAGE_PATH = BASE_PATH +"/Ixrivel";
    public static final String TEMP_PATH = BASE_PATH + "/temp";
    public static final String DOWNLOAD_PATH = BASE_PATH + "/Download";
    private static String USER_AGENT;

    private static String CHANNEL_ID;
    private static String CHANNEL_CHILD_ID;

    public static final OkHttpClient http;

    static{
        // Created once at class load with the redirect interceptor, so every request sent through
        // this client, including those of the background executors, passes that interceptor; init
        // later sets a 15 second connect timeout on it.
        http = new OkHttpClient();
        http.interceptors().add(new ServerRedirectInterceptor());
    }

    /**
     * Opened in init before initBackstageManager, which hands it to the background manager; null
     * until then.
     */
    public static DatabaseHelper DB;
    /**
     * Both typefaces are loaded from bundled font assets in init and are null before that.
     */
    public static Typeface DEFAULT_TYPEFACE;
    public static Typeface BOLD_TYPEFACE;

    public static final String CACHE_ID_HISTORY_SEARCH = "history_search";         //历史搜索key
    public static final String CACHE_ID_HISTORY_LOCATION = "history_location";   //locations/历史位置key
    public static final String CACHE_ID_SIMPLE_USERINFO = "simple_userinfo";   //user缓存key
    public static final String CACHE_ID_CONFIG_POI_TYPE = "configpoitype";

    public static final String CACHE_ID_LANGUAGES_2 = "CACHE_ID_LANGUAGES_2";  //语言缓存key

    public static final int OFFICIAL_ID = 140347;   //官方优铺id

    /**
     * Also set as the image loader's default in init, so displays given no options use it: memory
     * and disk cache, a 300 ms start delay and RGB_565, which stores two bytes per pixel instead
     * of four.
     */
    public static final DisplayImageOptions IMAGE_LOADER_DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .delayBeforeLoading(300)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Like the default set but with no delay, and stretched so the image fills the target size
     * exactly, enlarging it if needed.
     */
    public static final DisplayImageOptions IMAGE_LOADER_NO_DELAY_MEMORY_STRETCH_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .delayBeforeLoading(0)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * Disk cache only: decoded bitmaps are not kept in memory, so each display decodes again from
     * disk.
     */
    public static final DisplayImageOptions IMAGE_LOADER_NO_DELAY_DISK_CACHE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .delayBeforeLoading(0)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * The cover sets below share disk-only caching and differ only in the drawable shown while
     * loading, on failure and for an empty address.
     */
    public static final DisplayImageOptions IMAGE_LOADER_COVER_SQUARE_LARGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .delayBeforeLoading(0)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.default_square_large)
            .showImageOnFail(R.drawable.default_square_large)
            .showImageOnLoading(R.drawable.default_square_large)
            .build();

    public static final DisplayImageOptions IMAGE_LOADER_COVER_SQUARE_SMALL_OPTIONS = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .delayBeforeLoading(0)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.default_square_small)
            .showImageOnFail(R.drawable.default_square_small)
            .showImageOnLoading(R.drawable.default_square_small)
            .build();

    public static final DisplayImageOptions IMAGE_LOADER_COVER_HORIZONTAL_OPTIONS = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .delayBeforeLoading(0)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.default_transparent)
            .showImageOnFail(R.drawable.default_transparent)
            .showImageOnLoading(R.drawable.default_transparent)
            .build();

    public static final DisplayImageOptions IMAGE_LOADER_COVER_DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .delayBeforeLoading(0)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.default_logo)
            .showImageOnFail(R.drawable.default_logo)
            .showImageOnLoading(R.drawable.default_logo)
            .build();

    public static final DisplayImageOptions IMAGE_LOADER_COVER_TRANSPARENT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .delayBeforeLoading(0)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.default_transparent)
            .showImageOnFail(R.drawable.default_transparent)
            .showImageOnLoading(R.drawable.default_transparent)
            .build();

    /**
     * Reads EXIF data so photos are turned to their recorded orientation, and shows nothing while
     * loading because no loading image is set.
     */
    public static final DisplayImageOptions IMAGE_LOADER_SHINE = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .delayBeforeLoading(0)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .showImageForEmptyUri(R.drawable.default_transparent)
            .showImageOnFail(R.drawable.default_transparent)
            .build();

    /**
     * Text marked with this span is drawn at 60% of the surrounding text size.
     */
    public static final RelativeSizeSpan SUB_TITLE_SPAN = new RelativeSizeSpan(0.6f);

    /**
     * Always one digit after the point and no forced leading zero: 3.14 gives "3.1", 12 gives
     * "12.0", 0.5 gives ".5".
     */
    public static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("###.0");
    /**
     * No fraction digits, so values are rounded half to even by default: 12.6 gives "13", 12.5
     * gives "12".
     */
    public static final DecimalFormat NUMBER_FORMAT_INT = new DecimalFormat("###");

    /**
     * The address of the round cut of a picture (an avatar). The pictures are served as they are
     * and drawn round on the phone, so this is the picture's own address.
     */
    public static String toCircleImageUrl(String url) {
        return url;
    }
    
    /**
     * Created at class load; init calls its onCreate with this application.
     */
    public static final EMController EASEMOB = new EMController();

    /**
     * Builds a new options object on each call; the bitmap is drawn with its corners rounded by
     * radius pixels, after a 150 ms delay.
     */
    public static DisplayImageOptions createRoundImageOptions(int radius){
        return new DisplayImageOptions.Builder()
                                      .cacheInMemory(true)
                                      .cacheOnDisk(true)
                                      .delayBeforeLoading(150)
                                      .displayer(new RoundedBitmapDisplayer(radius))
                                      .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                                      .bitmapConfig(Bitmap.Config.RGB_565)
                                      .build();
    }

    /**
     * Created and initialized in init; null before that.
     */
    public static SmallBiaoQing SMALLBIAOQING;

    /**
     * Registered for activity lifecycle callbacks in init; getAliveActivity and handleErrorEvent
     * ask it for the current activity.
     */
    public static final HSZActivityManager ACTIVITIES = new HSZActivityManager();

    /**
     * Restored from the cache in init when a saved user parses; stays null when there is none or
     * the JSON is bad, which getLoginToken and getLoginId treat as no login.
     */
    public static User SELF;

    public static long SERVER_TIME_OFFSET;
    
    private PushMessageHandler pushHandler;
    public Thread updateApkTask = null;

    public static  int OVER_ALL_COUNT;

    /**
     * Null when no user is loaded.
     */
    public static String getLoginToken() {
        return SELF == null ? null : SELF.getToken();
    }
    
    /**
     * 0 stands for no user.
     */
    public static int getLoginId(){
        return SELF == null ? 0 : SELF.getId();
    }

    public ReactInstanceManager reactInstanceManager;

    @Override
    protected void init() {
        super.init();

        Context context = getApplicationContext();

        // From here on getApp returns this instance.
        app = this;
        JsonHttpResponse.init(context);
        // Brand, model and release are URL-encoded so spaces and other characters cannot break the
        // agent string: a brand "Foo Bar" becomes "Foo+Bar" in "IxrivelTrip/<version>
        // (Android,Foo+Bar,...)". If encoding throws, USER_AGENT stays null.
        try {
            String brand = URLEncoder.encode(PHONE.getBrand(), "UTF-8");
            String model = URLEncoder.encode(PHONE.getModel(), "UTF-8");
            String osVersion = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
            USER_AGENT =  "IxrivelTrip/"+VERSION+" ("+"Android"+","+brand+","+model+","+osVersion+")";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        CHANNEL_ID = ChannelUtil.getChannel(context);

        DB = new TravelDatabaseHelper(context);

        // Must run before Config.getOverAllCountor near the end of init.
        Config.initialize(context, "ixrivel_travel");

        DEFAULT_TYPEFACE = Typeface.createFromAsset(getAssets(), "FZLTXHJW.TTF");
        BOLD_TYPEFACE = Typeface.createFromAsset(getAssets(), "FZLTHJW.TTF");

        TimeUtils.setDiffWords(getResources().getStringArray(R.array.time_diff_words_template));

        // Registers the shared activity manager for lifecycle callbacks; the current-activity
        // lookups below depend on it.
        registerActivityLifecycleCallbacks(ACTIVITIES);

        PlatformAdapter.Type.WEIBO.setClassPath("com.ixrivel.travel.platform.WeiboImpl");
        PlatformAdapter.Type.QQ.setClassPath("com.ixrivel.travel.platform.QQImpl");
        PlatformAdapter.Type.WEIXIN.setClassPath("com.ixrivel.travel.platform.WeixinImpl");

        // Images load on the shared THREAD pool in first-in first-out order with a memory cache of
        // 5 × 1024 × 1024 = 5,242,880 bytes; the loader must be initialized before any display
        // call.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                                                                    .threadPriority(Thread.MAX_PRIORITY)
                                                                    .taskExecutor(THREAD)
                                                                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                                                                    .defaultDisplayImageOptions(IMAGE_LOADER_DEFAULT_OPTIONS)
                                                                    .memoryCacheSize(5 * 1024 * 1024)
                                                                    .build();
        ImageLoader.getInstance().init(config);

        // Set after class load and before initBackstageManager hands this same client to the
        // executors.
        http.setConnectTimeout(15, TimeUnit.SECONDS);
        
        // A missing or empty cache leaves SELF null; a parse failure is logged and also leaves
        // SELF null.
        String cacheStr = CacheUtil.getCacheData(CacheUtil.CacheType.CACHE_ID_SELF);
        if (!TextUtils.isEmpty(cacheStr)){
            try {
                JSONObject object = NBSJSONObjectInstrumentation.init(cacheStr);
                SELF = new User(object);
            } catch (JSONException e) {
                ELog.e(e);
                e.printStackTrace();
            }
        }

        // Push is set up on every start but bound to the user id only when a saved user was
        // restored.
        JPushMessageReceiver.init(context,false);
        if(SELF != null){
         JPushMessageReceiver.bindAccount(getApplicationContext(),String.valueOf(SELF.getId()));
        }

        //友盟统计配置
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);//禁止默认的页面统计
        com.umeng.analytics.MobclickAgent.updateOnlineConfig(context);
        com.umeng.analytics.MobclickAgent.setCatchUncaughtExceptions(true);//设置错误捕捉
        com.umeng.analytics.MobclickAgent.setDebugMode(false);


        // The location manager must exist before startLocation. Below API 23 location starts at
        // once; from 23 on, where location permission is granted at runtime, it is not started
        // here.
        initLocationManager();
        if(Build.VERSION.SDK_INT < 23){
            startLocation();
        }
        new ObtainExternalMapTask(context).start();

        EASEMOB.onCreate(this);
        SMALLBIAOQING = new SmallBiaoQing();
        SMALLBIAOQING.initialize(context);

        //初始化backstage
        initBackstageManager();
        NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(getApplicationContext());

        // Read after Config.initialize earlier in init.
        OVER_ALL_COUNT = Config.getOverAllCountor();

        RNUtil.initRn();

    }


    /**
     * The statistics, HTTP retry and publish executors share the client and database, and all are
     * registered before start().
     */
    private void initBackstageManager() {
        BACKSTAGE = backstage = new BackstageManager(App.DB);
        backstage.registerExecutor(new StatisticsBackstageExecutor(http, getApplicationContext()));
        backstage.registerExecutor(new HttpRetryBackstageExecutor(http, getApplicationContext()));
        backstage.registerExecutor(new PublishBackstageExecutor(http, getApplicationContext()));
        backstage.start();
    }

    @Override
    protected void onSystemBroadcastReceiver(Context context, Intent intent) {
        // The broadcast is routed by its action_type extra; any other value is ignored.
        String action = intent.getStringExtra("action_type");
        if ("elmevan.push.RECEIVE".equals(action)){
            String id = intent.getStringExtra("id");
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String data = intent.getStringExtra("data");

            // The handler is made on the first received message and kept for later ones.
            if (pushHandler == null){
                pushHandler = new PushMessageHandlerImpl(getApplicationContext());
            }

            pushHandler.handleMessage(id,title,content,data);
        }
        else if ("elmevan.push.CANCEL_NOTIFICATION".equals(action)){
            // A cancel that arrives before any message was received in this process finds no
            // handler and does nothing; a missing id extra reads as -1.
            if (pushHandler != null){
                int id = intent.getIntExtra("id",-1);

                pushHandler.cancelNotification(id);

                ELog.w("Cancel:" + id);
            }
        }
    }

    @Override
    protected void initLocationManager() {
        // Assigns the shared location manager that the static startLocation uses, so startLocation
        // throws a NullPointerException if called before this.
        locationManager = new BaiduLocationManager(getApplicationContext());
    }


    /**
     * Reads the application's manifest meta-data: a String comes back as is and an Integer as its
     * decimal text, so 42 gives "42". Any other type, a missing key or a failed package lookup
     * gives null, and when the app has no meta-data at all the resulting NullPointerException is
     * caught and also gives null.
     */
    public static String getMetaData(Context context,String key){
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = appInfo.metaData;

            Object v = data.get(key);

            if (v instanceof String){
                return (String) v;
            }
            else if (v instanceof Integer){
                return String.valueOf((Integer) v);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Set in init from the channel lookup; null before init runs.
     */
    public static String getChannel(){
        return CHANNEL_ID;
    }

    /**
     * Set only through setChildChannel and reset by clearChildChannel; null until set.
     */
    public static String getChildChannel(){
        return CHANNEL_CHILD_ID;
    }

    public static void setChildChannel(String childChannel){
        CHANNEL_CHILD_ID = childChannel;
    }

    public static void clearChildChannel(){
        CHANNEL_CHILD_ID = null;
    }

    /**
     * Null before init, or if encoding failed there.
     */
    public static String getUserAgent(){
        return USER_AGENT;
    }

    public static void startLocation(){
        locationManager.requestLocation();
    }

    /**
     * Free bytes on external storage as available blocks times block size, using the long getters
     * from API 18 on; 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, and the product is
     * taken in long so it does not overflow int.
     */
    @SuppressLint("NewApi")
    public static long getAvailableStorage(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        long blockSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getBlockSizeLong() : stat.getBlockSize();
        long availableBlocks = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? stat.getAvailableBlocksLong() : stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    /**
     * Returns base while it is usable. When base is null or finishing it falls back to the current
     * tracked activity, and returns null when that is not a BaseActivity or there is none.
     */
    public static BaseActivity getAliveActivity(BaseActivity base){
        BaseActivity activity = null;

        if (base == null || base.isFinishing()){
            Activity current = ACTIVITIES.getCurrent();
            if (current instanceof BaseActivity){
                activity = (BaseActivity) current;
            }
        }
        else {
            activity = base;
        }

        return activity;
    }
    
    /**
     * Returns true only when the error was acted on, and a missing code reads as 0. Code 10 goes
     * to the token-invalid handling. Code -99998 is passed over with no message and false.
     * Otherwise an error string, when present, is logged and shown as a short toast on the current
     * activity.
     */
    public static boolean handleErrorEvent(HSZEventManager.HSZEvent event){
        boolean isProcessed = false;

        Bundle extras = event.extras;
        if (extras != null){
            int code = extras.getInt("code");

            // 10: token 失效
            if (code == 10){
                isProcessed = true;
                LoginActivity.handleTokenInvalid();
            }
            else if (code == -99998){}
            else if (extras.containsKey("error")){
                String msg = extras.getString("error");
                ELog.e(msg);

                BaseActivity.showToast(ACTIVITIES.getCurrent(),msg,Toast.LENGTH_SHORT);
                isProcessed = true;
            }
        }

        return isProcessed;
    }

    /**
     * MultiDex.install runs here, before onCreate and init, so the startup code can load classes
     * kept in secondary dex files.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Null until init runs.
     */
    public static App getApp(){
        return app;
    }

    /**
     * Returns true when the device is below API 23, where permissions are granted at install, or
     * when the permission is held; false on 23 and up when it is not granted. It never shows a
     * request.
     */
    public static boolean hasRequestPermission(Activity base, String permission){
        boolean isNeedRequest = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int result = base.checkSelfPermission(permission);
            if (result != PackageManager.PERMISSION_GRANTED){
                isNeedRequest = false;
            }
        }

        return isNeedRequest;
    }

    /**
     * Only permission[0] decides. When it is not granted on API 23 and up, the whole array is
     * requested with requestCode and false is returned, and the answer arrives later in the
     * activity's onRequestPermissionsResult; otherwise it returns true and asks nothing. An empty
     * array throws ArrayIndexOutOfBoundsException.
     */
    public static boolean requestPermission(Activity base, String[] permission, int requestCode){
        boolean isNeedRequest = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int result = base.checkSelfPermission(permission[0]);
            if (result != PackageManager.PERMISSION_GRANTED){
                isNeedRequest = false;
                base.requestPermissions(permission,requestCode);
            }
        }

        return isNeedRequest;
    }

    /**
     * Same rule as the activity version. The check goes through the fragment's activity, which
     * must be attached, and the request goes through the fragment so that its own result callback
     * receives the answer.
     */
    public static boolean requestPermission(BaseFragment base, String[] permission, int requestCode){
        boolean isNeedRequest = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            int result = base.getActivity().checkSelfPermission(permission[0]);
            if (result != PackageManager.PERMISSION_GRANTED){
                isNeedRequest = false;
                base.requestPermissions(permission,requestCode);
            }
        }

        return isNeedRequest;
    }

}
