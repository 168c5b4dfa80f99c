package com.ixrivel.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ixrivel.travel.first.FirstActivity;
import com.ixrivel.travel.first.guide.GuideCollectActivity;
import com.ixrivel.travel.server.BackendServer;

import elmevan.event.HSZEventManager;
import elmevan.system.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app under Robolectric as a phone would, for the start command (StartApp) and the tests:
 * the backend replacement once per JVM, the launcher activity, the screens started from it (kept
 * on a back stack, the top one resumed), the main looper turned while background threads work,
 * and what a screen shows.
 */
public final class AppRunner {

    /** The system property that points the app's HTTP client at the backend replacement. */
    public static final String SERVER_PROPERTY = "ixrivel.server";

    private static BackendServer server;

    /**
     * The back stack, bottom first; the last entry is on top. An entry is an activity, or an intent
     * started beneath another (startActivities) whose activity is created when it comes to the top.
     */
    private final List<Entry> stack = new ArrayList<Entry>();

    /** What was done, in order: each activity opened and each button pressed on the way. */
    public final List<String> path = new ArrayList<String>();

    /**
     * Each test is a new process for the app. Robolectric makes a new Application for it, but the
     * event handlers and the local broadcast receivers that the last tests' screens registered
     * would live on in this JVM (the broadcast manager is one for all): drop them. No screen of
     * this test is open yet.
     */
    public AppRunner() {
        // The media store as the phone shows it to this legacy (target 23) app.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        try {
            Field manager = BaseApplication.class.getDeclaredField("eventManager");
            Field observers = HSZEventManager.class.getDeclaredField("observers");
            manager.setAccessible(true);
            observers.setAccessible(true);
            ((List<?>) observers.get(manager.get(null))).clear();
            Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
            receivers.setAccessible(true);
            for (Object receiver : new ArrayList<Object>(((Map<?, ?>) receivers.get(BaseApplication.broadcast)).keySet())) {
                for (Field outer : receiver.getClass().getDeclaredFields()) {
                    if (outer.getName().startsWith("this$")) {
                        outer.setAccessible(true);
                        Object screen = outer.get(receiver);
                        if (screen instanceof Activity || screen instanceof Fragment || screen instanceof android.app.Fragment
                                || screen instanceof View) {
                            BaseApplication.broadcast.unregisterReceiver((BroadcastReceiver) receiver);
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the backend replacement on a free port, once, and points the app at it. Call it
     * before the application is created (a @BeforeClass method). Each Robolectric sandbox (a test
     * under other graphics, say) has its own server, so every call points the app at this one.
     */
    public static synchronized BackendServer startServer() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty(SERVER_PROPERTY, server.getUrl());
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The intent the launcher sends: ACTION_MAIN, CATEGORY_LAUNCHER, to the manifest's launcher activity. */
    public static Intent launcherIntent() {
        Application app = app();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new IllegalStateException("No launcher activity in the manifest");
        }
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Launches the launcher activity. */
    public Activity launch() {
        return open(launcherIntent());
    }

    /**
     * Opens the activity an intent names, as `am start` would: created, started and resumed on
     * top of the stack; the one below is paused and stopped.
     */
    public Activity open(Intent intent) {
        Entry below = top();
        if (below != null && below.controller != null && !below.get().isFinishing()) {
            below.controller.pause().stop();
        }
        Entry entry = new Entry(intent);
        stack.add(entry);
        entry.create();
        return entry.get();
    }

    /**
     * The start path as a user takes it: the launcher activity, through the splash to the daily
     * cover, "next" once the cover is shown, and on a first run the guide confirmed as it stands.
     * Returns the activity shown at the end: the home screen.
     */
    public Activity startToHome() {
        launch();
        Activity first = follow(10000);
        if (first == null) {
            throw new IllegalStateException("The splash started nothing");
        }
        if (first instanceof FirstActivity) {
            final TextView name = (TextView) first.findViewById(R.id.name);
            final View share = first.findViewById(R.id.share);
            // The cover's texts show once its picture is the background.
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return name.getText().length() > 0 && share.getVisibility() == View.VISIBLE;
                }
            }, 10000);
            path.add("FirstActivity: cover " + visibleTexts(first) + ", \"next\" pressed");
            first.findViewById(R.id.next).performClick();
            follow(5000);
        }
        if (current() instanceof GuideCollectActivity) {
            path.add("GuideCollectActivity (first run): " + settle(500, 10000) + ", confirm pressed");
            current().findViewById(R.id.confirm).performClick();
            dropFinished();
        }
        return current();
    }

    /**
     * Closes every activity this runner opened, as when the app's task is closed, and lets the
     * requests still under way end, so that no answer reaches the next test's looper.
     */
    public void finishAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller == null) {
                stack.remove(i);
            } else if (!entry.get().isFinishing()) {
                entry.get().finish();
            }
        }
        dropFinished();
        awaitRequests(10000);
        step();
    }

    /** Waits until no request of the app is queued or under way, its answer handled too. */
    public boolean awaitRequests(long timeoutMs) {
        return waitFor(() -> App.http.getDispatcher().getRunningCallCount() == 0
                && App.http.getDispatcher().getQueuedCallCount() == 0, timeoutMs);
    }

    /** The activity on top, or null. */
    public Activity current() {
        Entry top = top();
        return top == null ? null : top.get();
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Turns the main looper (and its clock, 50 ms a step) while background threads work, for up
     * to timeoutMs, until activities are started; returns their intents, bottom first (several
     * come at once from startActivities), or none.
     */
    public List<Intent> awaitStarted(long timeoutMs) {
        List<Intent> started = new ArrayList<Intent>();
        long end = System.currentTimeMillis() + timeoutMs;
        while (started.isEmpty() && System.currentTimeMillis() < end) {
            step();
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
                started.add(0, intent);
            }
        }
        return started;
    }

    /**
     * Shows what the top activity starts within timeoutMs, as a phone would: finished activities
     * leave the stack; of several started at once only the top one is created now, the others
     * when they come to the top. Returns the new top activity, or null when nothing was started.
     */
    public Activity follow(long timeoutMs) {
        Activity caller = current();
        List<Intent> started = awaitStarted(timeoutMs);
        if (started.isEmpty()) {
            return null;
        }
        List<Intent> forResult = new ArrayList<Intent>();
        if (caller != null) {
            ShadowActivity.IntentForResult request;
            while ((request = shadowOf(caller).getNextStartedActivityForResult()) != null) {
                forResult.add(request.intent);
            }
        }
        dropFinished();
        for (int i = 0; i < started.size(); i++) {
            Intent intent = started.get(i);
            boolean camera = CameraApp.answers(intent);
            if (caller != null && (camera || GalleryApp.answers(intent))) {
                // No activity of this app: the phone's camera or gallery app comes over the caller,
                // takes, crops or picks the picture and gives it back, as onActivityResult.
                path.add((camera ? "CameraApp: " : "GalleryApp: ") + intent.getAction());
                top().controller.pause().stop();
                Instrumentation.ActivityResult result = camera ? CameraApp.answer(intent) : GalleryApp.answer();
                shadowOf(caller).receiveResult(intent, result.getResultCode(), result.getResultData());
                top().controller.restart().resume();
                continue;
            }
            if (intent.getComponent() == null) {
                // Meant for another program of the phone that the host does not have: unanswered.
                continue;
            }
            if (bringBack(intent)) {
                continue;
            }
            if (i < started.size() - 1) {
                stack.add(new Entry(intent));
            } else {
                open(intent);
            }
            if (forResult.contains(intent)) {
                top().caller = caller;
            }
        }
        return current();
    }

    /**
     * What a phone does when the activity an intent names is open and the intent clears the top
     * (FLAG_ACTIVITY_CLEAR_TOP, or a singleTask activity): the ones above it close, and it gets
     * the intent (onNewIntent) when FLAG_ACTIVITY_SINGLE_TOP is set or its launch mode is not
     * standard, else it closes and opens again. Returns false when the intent is not such a case.
     */
    private boolean bringBack(Intent intent) {
        int launchMode;
        try {
            launchMode = app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        int found = -1;
        for (int i = stack.size() - 1; i >= 0 && found < 0; i--) {
            if (stack.get(i).intent.getComponent().getClassName().equals(intent.getComponent().getClassName())) {
                found = i;
            }
        }
        if (!clearTop || found < 0) {
            return false;
        }
        for (int i = stack.size() - 1; i > found; i--) {
            if (stack.get(i).controller == null) {
                stack.remove(i);
            } else {
                stack.get(i).get().finish();
            }
        }
        Entry entry = stack.get(found);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
            dropFinished();
            if (entry.controller == null) {
                entry.intent = intent;
                entry.create();
            } else {
                entry.controller.pause().newIntent(intent).resume();
                path.add(entry.get().getClass().getSimpleName() + " (new intent)");
            }
            step();
            return true;
        }
        if (entry.controller == null) {
            stack.remove(found);
        } else {
            entry.get().finish();
        }
        dropFinished();
        return false;
    }

    /**
     * Takes finished activities off the stack (destroying them) and brings the one left on top
     * back to the front, creating it if it was only started.
     */
    public Activity dropFinished() {
        boolean dropped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (entry.controller != null && entry.get().isFinishing()) {
                ShadowActivity finished = shadowOf(entry.get());
                entry.controller.pause().stop().destroy();
                stack.remove(i);
                dropped |= i == stack.size();
                if (entry.caller != null) {
                    // Started for a result: the caller gets it, as onActivityResult.
                    shadowOf(entry.caller).receiveResult(entry.intent, finished.getResultCode(),
                            finished.getResultIntent());
                }
            }
        }
        Entry top = top();
        if (dropped && top != null) {
            if (top.controller == null) {
                top.create();
            } else {
                top.controller.restart().resume();
            }
        }
        step();
        return current();
    }

    /** Turns the main looper until the condition holds or timeoutMs passes; returns the condition. */
    public boolean waitFor(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.holds()) {
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Turns the looper and draws the screen as the phone draws its frames (views move only then) until the condition holds (10 s at most). */
    public boolean drawnUntil(View screen, Condition condition) {
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Object attachInfo = ReflectionHelpers.getField(screen, "mAttachInfo");
        return waitFor(() -> {
            // the frame's time, as the phone's ViewRootImpl gives it; here the window never draws itself, and without it view animations stand still
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(new Canvas(frame));
            return condition.holds();
        }, 10000);
    }

    /**
     * Turns the main looper until the texts of the top activity stop changing for quietMs (at most
     * timeoutMs): the screen has shown what its requests brought.
     */
    public List<String> settle(long quietMs, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        List<String> texts = visibleTexts(current());
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - since < quietMs) {
            step();
            List<String> now = visibleTexts(current());
            if (!now.equals(texts)) {
                texts = now;
                since = System.currentTimeMillis();
            }
        }
        return texts;
    }

    /** Whether the activity's visible texts hold each of these texts. */
    public static boolean shows(Activity activity, String... texts) {
        String shown = visibleTexts(activity).toString();
        for (String text : texts) {
            if (!shown.contains(text)) {
                return false;
            }
        }
        return true;
    }

    /** One turn: runs what the main looper has due after 50 ms of its clock, then waits 20 ms for other threads. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A finger on the view where it is drawn: down and up at its centre, given to the window from
     * its top, so that whatever is drawn there on top gets the touch (nothing when the view is 0x0
     * or off the screen). Then one turn of the looper, for the click it posts.
     */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tapAt(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A finger on the window at this point (window pixels): down and up, then one turn of the looper. */
    public static void tapAt(View window, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        window.dispatchTouchEvent(down);
        window.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        step();
    }

    /** A finger put on the middle of the view and drawn sideways by dx pixels, 2 a step, then lifted; then one turn of the looper. */
    public static void swipe(View view, int dx) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        int steps = Math.abs(dx) / 2;
        for (int i = 0; i <= steps + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= steps ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            MotionEvent event = MotionEvent.obtain(now, now + i * 10, action, x + Math.min(i, steps) * Math.signum(dx) * 2, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        step();
    }

    /** A finger put on the middle of the part of the view on the screen, drawn up by dy pixels 2 a step, held still and lifted (no fling); then one turn of the looper. */
    public static void dragUp(View view, int dy) {
        Rect drawn = new Rect();
        view.getGlobalVisibleRect(drawn);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i <= dy / 2 + 2; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i <= dy / 2 + 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            long time = now + Math.min(i, dy / 2) * 10 + (i > dy / 2 ? 500 : 0);
            MotionEvent event = MotionEvent.obtain(now, time, action, drawn.exactCenterX(), drawn.exactCenterY() - Math.min(i, dy / 2) * 2, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        step();
    }

    /** Whether each view is big enough for a finger: 48dp high at least. */
    public static boolean fingerSized(View... views) {
        for (View view : views) {
            if (view.getHeight() < 48 * view.getResources().getDisplayMetrics().density) {
                return false;
            }
        }
        return true;
    }

    /** Whether the view is drawn on the screen, and wholly within where the other one is drawn. */
    public static boolean drawnWithin(View view, View other) {
        Rect drawn = new Rect(), within = new Rect();
        return view.getGlobalVisibleRect(drawn) && other.getGlobalVisibleRect(within) && within.contains(drawn);
    }

    /** The texts of the text views (buttons included) shown on the activity's screen, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        if (activity != null) {
            collectTexts(activity.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * How far apart to the eye a colour drawn on a ground is: the contrast ratio of the two
     * (1 when they are the same, 21 for black on white); a colour with alpha is laid over the ground.
     */
    public static double contrast(int color, int ground) {
        return ColorUtils.calculateContrast(ColorUtils.compositeColors(color, ground), ground);
    }

    /**
     * The colour drawn behind a view: its background laid over those of the views it lies in, down
     * to the window's (a picture counts by the colour at its centre).
     */
    public static int ground(View view) {
        int color = colorOf(view.getBackground() == null ? null : view.getBackground().getCurrent());
        int below = view.getParent() instanceof View ? ground((View) view.getParent()) : Color.WHITE;
        return ColorUtils.compositeColors(color, below);
    }

    /** The colour a drawable paints (a picture counts by the colour at its centre); transparent for none. */
    public static int colorOf(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ((ColorDrawable) drawable).getColor();
        } else if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            return ((GradientDrawable) drawable).getColor().getDefaultColor();
        } else if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        return Color.TRANSPARENT;
    }

    /** The colour a text view paints its character at index in, its spans applied. */
    public static int colorAt(TextView view, int index) {
        TextPaint paint = new TextPaint();
        paint.setColor(view.getCurrentTextColor());
        if (view.getText() instanceof Spanned) {
            for (CharacterStyle span : ((Spanned) view.getText()).getSpans(index, index + 1, CharacterStyle.class)) {
                span.updateDrawState(paint);
            }
        }
        return paint.getColor();
    }

    /**
     * The text of the page a web view was last told to load, as it would show it: fetched from
     * its address, tags dropped. Robolectric's web views load nothing themselves.
     */
    public static String pageText(WebView web) throws IOException {
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return html.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        }
    }

    /** Whether views are drawn for real (Robolectric's native graphics), so a picture can be taken. */
    public static boolean nativeGraphics() {
        return ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE;
    }

    /** Draws the activity's screen into a PNG file; only under native graphics. */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }

    /** One place on the back stack: an intent, and its activity once created. */
    private final class Entry {
        Intent intent;
        ActivityController<? extends Activity> controller;
        /** The activity that started this one for a result, or null. */
        Activity caller;

        Entry(Intent intent) {
            this.intent = intent;
        }

        void create() {
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("No activity class " + intent.getComponent(), e);
            }
            path.add(type.getSimpleName());
            // A phone is used by touch: no view is focused or selected to be scrolled to.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            controller = Robolectric.buildActivity(type, intent).setup();
        }

        Activity get() {
            return controller == null ? null : controller.get();
        }
    }

    /** A state of the running app that a caller waits for. */
    public interface Condition {
        boolean holds();
    }
}
