package com.uu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m4399.operate.VideoEditorTest;

import com.cocos.lib.JsbBridge;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's start, as a phone runs it: the manifest's Application (created by Robolectric), the
 * MAIN/LAUNCHER activity, then every activity it starts. Each screen is saved under
 * target/screens/, the log goes to stdout. Steps (-Dsteps, one a line): tap:TEXT_OR_ID,
 * input:HINT_OR_ID=TEXT, js:EVENT[:JSON], server:NAME:stop|start, web:FORM, call:CLASS.METHOD[:ARGS] (a map
 * argument as KEY=V;KEY=V), wait:SECONDS, drag:TEXT_OR_ID:DX,DY, press:TEXT_OR_ID (a long press), flip
 * (face up, then face down), back, app:PACKAGE:VERSION.
 * Permission requests are answered "allow"; links to other apps are logged.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private ActivityController<? extends Activity> current;
    private final Deque<ActivityController<? extends Activity>> back = new ArrayDeque<>();
    private ShadowActivity.PermissionsRequest answered;
    private int screen, toasts;
    private final List<Object> answers = new ArrayList<>();
    private final Set<SurfaceView> surfaced = new HashSet<>();

    @BeforeClass
    public static void servers() throws Exception {
        stubserver.ClsdkServer.start();
        stubserver.TrackingReceiver.start();
        stubserver.ComplianceServer.start();
        stubserver.OperateServer.start();
    }

    @Test
    public void start() throws Exception {
        // The app's System.exit ends the run instead of the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            run();
        } catch (SecurityException e) {
            System.out.println("== the app ends the process: " + e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    private void run() throws Exception {
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) System.out.println(l.tag + ": " + l.msg);
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("== application " + app.getClass().getName());
        // The phone has a gravity sensor (the floating ball's flip).
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY));
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The device's free storage: -Dstart.free=BYTES (4 GB unless given).
        int blocks = (int) (Long.getLong("start.free", 1L << 32) / 4096);
        ShadowStatFs.registerStats("/", Math.max(blocks, 1 << 20), blocks, blocks);
        // The device's media player knows each file's length (ffmpeg reads it).
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                return new ShadowMediaPlayer.MediaInfo((int) (VideoEditorTest.durationOf(app.getFilesDir(), (String) path.get(source)) * 1000), 0);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        start(main.setClassName(app, found.get(0).activityInfo.name));
        settle("start");
        for (String step : System.getProperty("steps", "").split("\n")) {
            if (step.trim().isEmpty()) continue;
            System.out.println("== step " + step);
            step(step.trim());
            String name = step.replaceAll("[^\\w\\u4e00-\\u9fa5]+", "_");
            settle(name.substring(0, Math.min(name.length(), 30)));
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                System.out.println("== the app ends the process: killProcess");
                return;
            }
        }
    }

    private void start(Intent intent) throws Exception {
        System.out.println("== start " + intent.getComponent().getClassName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> previous = current;
        current = Robolectric.buildActivity(cls, intent).setup();
        if (previous != null && previous.get().isFinishing()) previous.pause().stop().destroy();
        else if (previous != null) back.push(previous.pause().stop());
    }

    /** A finished activity goes, and the one below it comes back, as on a phone. */
    private void back() {
        if (!current.get().isFinishing() || back.isEmpty()) return;
        current.pause().stop().destroy();
        current = back.pop().restart().resume();
        System.out.println("== back to " + current.get().getClass().getName());
    }

    /** Runs the app for a few seconds of its clock, following what it starts and asks. */
    private void settle(String name) throws Exception {
        ThreadPoolExecutor workers = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 40 || (i < 400 && workers.getActiveCount() > 0); i++) {
            pump(100);
            Thread.sleep(10);
            back();
            Intent next = shadowOf(current.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(current.get().getPackageName())) {
                start(next);
            } else if (next != null && !next.getAction().endsWith("REQUEST_PERMISSIONS")) {
                System.out.println("== intent to another app: " + next.getAction() + " " + next.getDataString()
                        + (next.getPackage() != null ? " " + next.getPackage() : "") + (next.getExtras() != null ? " " + next.getExtras() : ""));
            }
            ShadowActivity.PermissionsRequest req = shadowOf(current.get()).getLastRequestedPermission();
            if (req != null && req != answered) {
                answered = req;
                System.out.println("== permissions asked, allowed: " + String.join(",", req.requestedPermissions));
                shadowOf(current.get().getApplication()).grantPermissions(req.requestedPermissions);
                int[] grants = new int[req.requestedPermissions.length];
                current.get().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, grants);
            }
        }
        surfaces(current.get().getWindow().getDecorView());
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        shot(name);
    }

    /**
     * Runs the main looper for ms of its clock, one task at a time: the clock moves on by 1 ms
     * after 50 tasks in a row, so a frame loop that reposts itself at once (the ball's edge slide)
     * ends as on a device instead of holding the clock still.
     */
    private static void pump(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        for (int n = 0; SystemClock.uptimeMillis() < end; n++) {
            if (n < 50 && !looper.isIdle()) {
                looper.runOneTask();
            } else {
                n = 0;
                ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            }
        }
    }

    /** A shown SurfaceView gets its surface, as the window system gives it on a device. */
    private void surfaces(View v) {
        SurfaceView surface = find(v, SurfaceView.class);
        if (surface != null && surface.isShown() && surfaced.add(surface)) {
            for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        }
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        roots.add(current.get().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && onScreen(d.getContext())) roots.add(d.getWindow().getDecorView());
        // Windows the app adds itself (a floating ball, a popup) come last.
        // Those of an activity below the current one (its own window too) are behind it.
        Set<IBinder> below = new HashSet<>();
        for (ActivityController<? extends Activity> c : back) below.add(c.get().getWindow().getAttributes().token);
        below.remove(null);
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && !roots.contains(v) && onScreen(v.getContext()) && !below.contains(((WindowManager.LayoutParams) v.getLayoutParams()).token) && !(v.getContext() instanceof Activity && v == ((Activity) v.getContext()).getWindow().getDecorView())) roots.add(v);
        }
        return roots;
    }

    /** Whether a window of this context is on screen: not one of an activity below the current one. */
    private boolean onScreen(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return !(c instanceof Activity) || c == current.get();
    }

    /** The activity with its showing dialogs drawn on top, centred. */
    private void shot(String name) throws Exception {
        List<View> roots = windows();
        View base = roots.get(0);
        Bitmap b = Bitmap.createBitmap(Math.max(base.getWidth(), 1), Math.max(base.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        base.draw(c);
        for (View d : roots.subList(1, roots.size())) {
            c.save();
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) d.getLayoutParams();
            if (lp.gravity == (Gravity.START | Gravity.TOP)) {
                // a window the app places itself (the floating ball) is drawn where it stands
                c.translate(lp.x, lp.y);
            } else {
                c.drawColor(Color.argb(0x80, 0, 0, 0));
                c.translate((b.getWidth() - d.getWidth()) / 2f, (b.getHeight() - d.getHeight()) / 2f);
            }
            d.draw(c);
            c.restore();
        }
        File f = new File("target/screens/" + String.format("%02d-%s-%s.png", ++screen, current.get().getClass().getSimpleName(), name));
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("== screen " + f + (roots.size() > 1 ? " (" + (roots.size() - 1) + " dialog)" : ""));
    }

    private void step(String step) throws Exception {
        String arg = step.substring(step.indexOf(':') + 1);
        if (step.startsWith("js:")) {
            int i = arg.indexOf(':');
            JsbBridge.sendToNative(i < 0 ? arg : arg.substring(0, i), i < 0 ? "" : arg.substring(i + 1));
        } else if (step.startsWith("tap:")) {
            tap(find(arg, false));
        } else if (step.startsWith("input:")) {
            ((EditText) find(arg.substring(0, arg.indexOf('=')), true)).setText(arg.substring(arg.indexOf('=') + 1));
        } else if (step.startsWith("server:")) {
            // server:NAME:stop or server:NAME:start takes a stub server down or brings it back
            String[] p = arg.split(":");
            try {
                Class.forName("stubserver." + p[0]).getMethod(p[1]).invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(step, e);
            }
        } else if (step.equals("back")) {
            // back presses the back key on the top-most dialog, else on the activity
            List<Dialog> shown = new ArrayList<>();
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) shown.add(d);
            if (shown.isEmpty()) current.get().onBackPressed();
            else shown.get(shown.size() - 1).onBackPressed();
        } else if (step.startsWith("web:")) {
            web(arg);
        } else if (step.startsWith("call:")) {
            call(arg);
        } else if (step.startsWith("app:")) {
            // app:PACKAGE:VERSION installs another app (the game box) that opens links
            String[] p = arg.split(":");
            PackageInfo info = new PackageInfo();
            info.packageName = p[0];
            info.versionName = p[1];
            ShadowPackageManager pm = shadowOf(current.get().getPackageManager());
            pm.installPackage(info);
            ComponentName main = new ComponentName(p[0], p[0] + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(main, filter);
        } else if (step.startsWith("wait:")) {
            // wait:SECONDS lets the app's clock run on (timers, heartbeats)
            for (long ms = Long.parseLong(arg) * 1000; ms > 0; ms -= 100) {
                pump(100);
                Thread.sleep(2);
            }
        } else if (step.startsWith("drag:")) {
            // drag:TEXT_OR_ID:DX,DY presses the view, moves it by DX,DY pixels in ten moves and lets go
            String[] d = arg.substring(arg.lastIndexOf(':') + 1).split(",");
            drag(find(arg.substring(0, arg.lastIndexOf(':')), false), Float.parseFloat(d[0]), Float.parseFloat(d[1]));
        } else if (step.startsWith("press:")) {
            // press:TEXT_OR_ID holds a finger on the view for a second
            View v = find(arg, false);
            int[] at = new int[2];
            v.getLocationOnScreen(at);
            long down = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
            pump(1000);
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        } else if (step.equals("flip")) {
            // flip turns the phone face up, then face down a second later (gravity z in m/s2)
            ShadowSensorManager sensors = shadowOf((SensorManager) current.get().getSystemService(Context.SENSOR_SERVICE));
            Sensor gravity = sensors.getSensorList(Sensor.TYPE_GRAVITY).get(0);
            for (float z : new float[]{9.75f, -9.78f}) {
                pump(500);
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, z})
                        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
            }
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * web:FIELD=VALUE&... submits the form of the web page on screen as a browser would (the SDK's
     * forms post to the page's own address), then runs the page's bridge call in the answer,
     * window.NAME.METHOD('a', ...), on the object the app added under NAME, printing its answer, or
     * follows its link, location.href='URL', through the page's WebViewClient.
     */
    private void web(String form) throws Exception {
        WebView web = null;
        for (View root : windows()) {
            WebView w = find(root, WebView.class);
            // a page that loaded an address (a dialog left below may hold an empty one)
            if (w != null && shadowOf(w).getLastLoadedUrl() != null) web = w;
        }
        if (web == null) throw new AssertionError("no web page on screen");
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String page = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("== web page answers: " + page);
        Matcher link = Pattern.compile("location\\.href='([^']*)'").matcher(page);
        if (link.find()) {
            WebResourceRequest click = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                    (proxy, m, a) -> m.getName().equals("getUrl") ? Uri.parse(link.group(1)) : m.getReturnType() == boolean.class ? (Object) true : null);
            System.out.println("== link " + link.group(1) + " kept by the app: " + shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, click));
        }
        Matcher m = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(([^)]*)\\)").matcher(page);
        if (!m.find()) return;
        List<String> args = new ArrayList<>();
        Matcher a = Pattern.compile("'([^']*)'").matcher(m.group(3));
        while (a.find()) args.add(a.group(1));
        Object bridge = shadowOf(web).getJavascriptInterface(m.group(1));
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(m.group(2)) && method.getParameterCount() == args.size()) {
                method.setAccessible(true); // a page reaches a bridge of an anonymous class too
                System.out.println("== bridge " + m.group(1) + "." + m.group(2) + " answers " + method.invoke(bridge, args.toArray()));
            }
        }
    }

    /**
     * call:CLASS.METHOD[:A,B] calls a public static method as the game would: an Activity
     * parameter gets the activity on screen, a Map an empty map, a String, int, long or boolean the
     * next of A,B (a Map takes KEY=V;KEY=V when that is next), a listener interface one that prints
     * each call as "== callback", another class the latest value of its type a callback was given
     * (the upgrade info a check answered); a returned view is put on the activity's screen. A method
     * that is not static is called on the class's getInstance().
     */
    private void call(String arg) throws Exception {
        String[] p = arg.split(":", 2);
        String[] given = p.length > 1 ? p[1].split(",", -1) : new String[0];
        int dot = p[0].lastIndexOf('.');
        for (Method method : Class.forName(p[0].substring(0, dot)).getMethods()) {
            if (!method.getName().equals(p[0].substring(dot + 1))) continue;
            // a method of a single instance is called on its getInstance()
            Object on = Modifier.isStatic(method.getModifiers()) ? null : method.getDeclaringClass().getMethod("getInstance").invoke(null);
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Activity.class) args[i] = current.get();
                else if (types[i] == Map.class) {
                    // KEY=V;KEY=V fills the map (an order), else it stays empty
                    Map<String, String> map = new HashMap<>();
                    if (next < given.length && given[next].contains("=")) {
                        for (String kv : given[next++].split(";")) map.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
                    }
                    args[i] = map;
                } else if (types[i] == String.class) args[i] = given[next++];
                else if (types[i] == String[].class) args[i] = given[next++].split(" ");
                else if (types[i] == int.class) args[i] = Integer.parseInt(given[next++]);
                else if (types[i] == long.class) args[i] = Long.parseLong(given[next++]);
                else if (types[i] == boolean.class) args[i] = Boolean.parseBoolean(given[next++]);
                else if (!types[i].isInterface()) args[i] = answered(types[i]);
                else args[i] = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{types[i]}, (proxy, m, a) -> {
                    System.out.println("== callback " + m.getName() + Arrays.deepToString(a));
                    if (a != null) answers.addAll(Arrays.asList(a));
                    return null;
                });
            }
            Object r = method.invoke(on, args);
            System.out.println("== call returns " + r);
            // A view the game asked for (the coupon view) goes onto its screen, bottom left.
            if (r instanceof View && ((View) r).getParent() == null) current.get().addContentView((View) r,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
            return;
        }
        throw new IllegalArgumentException("no method " + arg);
    }

    /** The latest value of that type a callback was given (null if none). */
    private Object answered(Class<?> type) {
        for (int i = answers.size() - 1; i >= 0; i--) if (type.isInstance(answers.get(i))) return answers.get(i);
        return null;
    }

    /** A view that takes no clicks itself taps its list row, or else its nearest parent that takes clicks, as a finger does. */
    private static void tap(View v) {
        for (View row = v; !v.isClickable() && row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int at = list.getPositionForView(row);
                list.performItemClick(row, at, list.getItemIdAtPosition(at));
                return;
            }
            // as a touch does, the tap goes to the nearest parent that takes clicks
            if (((View) row.getParent()).isClickable()) {
                ((View) row.getParent()).performClick();
                return;
            }
        }
        v.performClick();
    }

    private void drag(View v, float dx, float dy) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pump(16);
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The top-most view whose text (or hint, for input), id name or class name is key. */
    private View find(String key, boolean hint) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key, hint);
            if (v != null) return v;
        }
        throw new AssertionError("no view " + key + " on screen");
    }

    private View find(View v, String key, boolean hint) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && key.equals(String.valueOf(hint ? ((TextView) v).getHint() : ((TextView) v).getText()))) return v;
        if (v.getId() > 0 && key.equals(idName(v)) || v.getClass().getSimpleName().equals(key)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key, hint);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
