package com.ixrivel.travel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrivel.travel.first.FirstActivity;
import com.ixrivel.travel.first.guide.GuideCollectActivity;
import com.ixrivel.travel.server.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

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

    /** The activities open, bottom first; the last one is on top. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

    /** What was done, in order: each activity opened and each button pressed on the way. */
    public final List<String> path = new ArrayList<String>();

    /**
     * Starts the backend replacement on a free port, once, and points the app at it. Call it
     * before the application is created (a @BeforeClass method).
     */
    public static synchronized BackendServer startServer() throws IOException {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty(SERVER_PROPERTY, server.getUrl());
        }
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
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No activity class " + intent.getComponent(), e);
        }
        ActivityController<? extends Activity> below = top();
        if (below != null && !below.get().isFinishing()) {
            below.pause().stop();
        }
        path.add(type.getSimpleName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        return controller.get();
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
            waitFor(new Condition() {
                @Override
                public boolean holds() {
                    return name.getText().length() > 0;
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

    /** Closes every activity this runner opened, as when the app's task is closed. */
    public void finishAll() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) {
                controller.get().finish();
            }
        }
        dropFinished();
    }

    /** The activity on top, or null. */
    public Activity current() {
        ActivityController<? extends Activity> top = top();
        return top == null ? null : top.get();
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Turns the main looper (and its clock, 50 ms a step) while background threads work, for up
     * to timeoutMs, until an activity is started; returns its intent, or null. When several are
     * started at once (startActivities), the bottom one comes first.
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
     * Opens what the top activity starts within timeoutMs, as a phone would show it: finished
     * activities leave the stack, and of several started at once each is opened in turn (the top
     * one last). Returns the new top activity, or null when nothing was started.
     */
    public Activity follow(long timeoutMs) {
        List<Intent> started = awaitStarted(timeoutMs);
        if (started.isEmpty()) {
            return null;
        }
        dropFinished();
        for (Intent intent : started) {
            if (!bringBack(intent)) {
                open(intent);
            }
        }
        return current();
    }

    /**
     * What a phone does with FLAG_ACTIVITY_CLEAR_TOP when the activity is open: the ones above it
     * close, and it gets the intent (onNewIntent) when FLAG_ACTIVITY_SINGLE_TOP is set too, else it
     * closes and opens again. Returns false when the intent is not such a case.
     */
    private boolean bringBack(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return false;
        }
        int found = -1;
        for (int i = stack.size() - 1; i >= 0 && found < 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                found = i;
            }
        }
        if (found < 0) {
            return false;
        }
        for (int i = stack.size() - 1; i > found; i--) {
            stack.get(i).get().finish();
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
            dropFinished();
            ActivityController<? extends Activity> controller = stack.get(found);
            controller.pause().newIntent(intent).resume();
            path.add(intent.getComponent().getShortClassName() + " (new intent)");
            step();
            return true;
        }
        stack.get(found).get().finish();
        dropFinished();
        return false;
    }

    /**
     * Takes finished activities off the stack (destroying them) and brings the one left on top
     * back to the front.
     */
    public Activity dropFinished() {
        boolean dropped = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                stack.remove(i);
                dropped |= i == stack.size();
            }
        }
        ActivityController<? extends Activity> top = top();
        if (dropped && top != null) {
            top.restart().resume();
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

    /** One turn: runs what the main looper has due after 50 ms of its clock, then waits 20 ms for other threads. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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

    /** A state of the running app that a caller waits for. */
    public interface Condition {
        boolean holds();
    }
}
