package com.peltevel.apps.taurus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.peltevel.apps.ActivitiesHolder;
import com.peltevel.apps.BaseActivity;
import com.peltevel.apps.load.WriteBytes2File;
import com.peltevel.apps.pay.alipay.AlipayManager;
import com.peltevel.apps.sns.TPAcount;
import com.peltevel.apps.util.ToastUtil;
import com.peltevel.apps.taurus.component.activity.HomePageActivity;
import com.peltevel.apps.taurus.component.service.TaurusService;
import com.peltevel.apps.taurus.load.StreetPicLoadManager;

import stub.server.BackendServer;

/**
 * Runs the app as Android would under Robolectric, with the backend stand-in on this machine
 * reached through the standard proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class TaurusTestBase {

    protected static BackendServer server;

    /** The activities that the app creates in this test: their own executors are the app's too. */
    private final List<Activity> createdActivities = new ArrayList<Activity>();
    /** For each executor that runs one task at a time, the task last queued behind the others. */
    private final Map<Executor, FutureTask<Void>> markers = new IdentityHashMap<Executor, FutureTask<Void>>();

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Robolectric keeps static fields between tests: the app is initialised for each new one. */
    @Before
    public void initApp() throws Exception {
        TaurusApp app = (TaurusApp) RuntimeEnvironment.getApplication();
        if (TaurusInitializer.getApp() != app) {
            declaredField(TaurusInitializer.class, "isInited").set(null, false);
            TaurusInitializer.initApp(app);
        }
        // As on a device: storage mounted, and bindService reaches the app's own TaurusService
        // (Robolectric hands a null binder unless told which to give).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent bind = new Intent(app, TaurusService.class);
        TaurusService service = Robolectric.buildService(TaurusService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        // ToastUtil keeps one Toast and the last times in statics, which outlive a test's app:
        // they start empty, as in a new process.
        declaredField(ToastUtil.class, "sToast").set(null, null);
        ((Map<?, ?>) declaredField(ToastUtil.class, "sLastMap").get(null)).clear();
        // A new process has a new StreetPicLoadManager, with no pair of an earlier test unfinished.
        declaredField(StreetPicLoadManager.class, "mInstance").set(null, null);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) {
                createdActivities.add(activity);
            }
            public void onActivityStarted(Activity activity) {}
            public void onActivityResumed(Activity activity) {}
            public void onActivityPaused(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * As the process's end does on a device: the background work that the test started finishes,
     * and what it posts to the main looper runs, before Robolectric resets that looper for the next
     * test; else a late result of this test would reach the next one. Done when the app's executors
     * and the main looper are found idle twice in a row.
     */
    @After
    public void finishBackgroundWork() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        int quiet = 0;
        while (quiet < 2) {
            boolean finished = true;
            for (Executor executor : appExecutors()) {
                finished &= finished(executor);
            }
            if (!main.isIdle()) {
                main.idle();
                finished = false;
            }
            quiet = finished ? quiet + 1 : 0;
            if (System.currentTimeMillis() > end) {
                StringBuilder running = new StringBuilder("the app's background work is still running after 30 s:");
                Thread.getAllStackTraces().forEach((thread, stack) -> Arrays.stream(stack)
                        .filter(frame -> frame.getClassName().startsWith("com.peltevel.")).findFirst()
                        .ifPresent(frame -> running.append("\n  ").append(thread.getName()).append(" at ").append(frame)));
                throw new AssertionError(running.toString());
            }
            Thread.sleep(20);
        }
    }

    /** AsyncTask's pools, the static executors the app keeps and those of its activities. */
    private List<Executor> appExecutors() throws Exception {
        List<Executor> executors = new ArrayList<Executor>();
        executors.add(AsyncTask.THREAD_POOL_EXECUTOR);
        executors.add(AsyncTask.SERIAL_EXECUTOR);
        executors.add((Executor) declaredField(AsyncTask.class, "sBackupExecutor").get(null));
        executors.add((Executor) declaredField(WriteBytes2File.class, "WRITE_FILE_EXECUTOR").get(null));
        executors.add((Executor) declaredField(TPAcount.class, "mExecutor").get(null));
        Object alipay = declaredField(AlipayManager.class, "mInstance").get(null);
        if (alipay != null) {
            executors.add((Executor) declaredField(AlipayManager.class, "mAlipayExecutor").get(alipay));
        }
        for (Activity activity : createdActivities) {
            if (activity instanceof BaseActivity) {
                executors.add((Executor) declaredField(BaseActivity.class, "fragmentExecutor").get(activity));
            }
            Object menu = activity instanceof HomePageActivity
                    ? declaredField(HomePageActivity.class, "mSlidingMenu").get(activity) : null;
            if (menu != null) {
                executors.add((Executor) declaredField(menu.getClass(), "mToggleExecutor").get(menu));
            }
        }
        executors.removeIf(java.util.Objects::isNull);
        return executors;
    }

    /**
     * Whether the executor has nothing running or queued. One that runs a task at a time has
     * finished what it had once a task queued behind it has run; a new one is queued each time.
     */
    private boolean finished(Executor executor) {
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        }
        FutureTask<Void> marker = markers.get(executor);
        boolean done = marker != null && marker.isDone();
        if (marker == null || done) {
            marker = new FutureTask<Void>(() -> { }, null);
            markers.put(executor, marker);
            executor.execute(marker);
        }
        return done;
    }

    private static Field declaredField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** ActivitiesHolder is app-wide and outlives a test's app: each test leaves it empty. */
    @After
    public void leaveNoActivities() {
        ActivitiesHolder holder = ActivitiesHolder.getInstance();
        while (holder.size() > 0) {
            holder.removeActivityAtPosition(0);
        }
    }

    /** GET through the proxy the app uses, as a WebView would: the fragment stays off the wire. */
    protected static String fetch(String url) throws Exception {
        int hash = url.indexOf('#');
        HttpURLConnection c = (HttpURLConnection) new URL(hash < 0 ? url : url.substring(0, hash))
                .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port())));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            c.disconnect();
        }
    }

    /** The page's links whose href starts with the prefix, in order, unescaped. */
    protected static List<String> links(String html, String prefix) {
        List<String> out = new ArrayList<String>();
        Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            String href = unescape(m.group(1));
            if (href.startsWith(prefix)) {
                out.add(href);
            }
        }
        return out;
    }

    protected static String unescape(String s) {
        return s.replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    /** Runs the main looper and lets background tasks finish until the condition holds. */
    protected static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Lets the app run for the given time, as a user waiting on the screen. */
    protected static void runFor(long ms) throws Exception {
        waitFor(() -> false, ms);
    }

    /** What the device's launcher sends to open the app. */
    protected static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage("com.peltevel.apps.taurus");
        return intent;
    }

    /**
     * Waits for the condition while the screen keeps drawing frames, as a device does: the sliding
     * and pull animations advance in computeScroll, which only drawing calls.
     */
    protected static boolean waitDrawing(Activity activity, Callable<Boolean> condition, long ms) throws Exception {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(Bitmap.createBitmap(Math.max(decor.getWidth(), 1),
                Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888));
        return waitFor(() -> {
            decor.draw(canvas);
            return condition.call();
        }, ms);
    }

    /** Writes what the activity shows to target/screens/NAME.png. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bmp));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
