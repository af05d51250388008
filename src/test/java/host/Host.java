package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part: starts the app's launcher activity in Robolectric and lets a person use the
 * app by typed commands, one a line, on standard input (see README). It supplies what a phone
 * supplies: the app's data folder, a connected network, audio that plays and ends, window focus
 * for the front activity, the activity stack, and time that runs in step with real time.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static final String BOARD = "xgc_board";

    private enum State { RESUMED, PAUSED, STOPPED }

    /**
     * A phone's media player. Robolectric's shadow posts the next playback event twice each time a
     * looping player starts over, so a looping track soon floods the main looper; here a start
     * first drops the events already pending.
     */
    @Implements(MediaPlayer.class)
    public static class PhoneMediaPlayer extends ShadowMediaPlayer {
        @Override
        public void doStart() {
            ((android.os.Handler) ReflectionHelpers.getField(this, "handler")).removeMessages(1);
            super.doStart();
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<Activity, State> states = new HashMap<>();
    private final Map<WebView, String> browsed = new java.util.WeakHashMap<>();
    private final List<String> sentAway = new ArrayList<>();
    /** The activities started in the tabs of a TabActivity, by tab index. */
    private final Map<Activity, Map<Integer, ActivityController<? extends Activity>>> tabs = new HashMap<>();
    private Application app;
    private long lastTick;
    private int toastsSeen;
    private Activity shownFront;

    @Test
    public void run() throws Exception {
        launch();
        BlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    input.put(line);
                }
            } catch (Exception e) {
                // standard input closed
            }
            input.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            tick();
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (!command(line.trim())) {
                return;
            }
        }
    }

    /** Starts the app as the phone's launcher would. */
    public void launch() {
        phone();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        app.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        tick();
    }

    /** Closes the app as a phone does when it is removed from the recent apps. */
    public void close() {
        while (!stack.isEmpty()) {
            destroy(stack.get(stack.size() - 1));
        }
    }

    /** What a phone supplies before the app starts. */
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        File databases = new File("/data/data/dorrevex.screens/databases/");
        databases.mkdirs();
        new File(databases, "egd.sqlite").delete();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Runs one typed command; false once it is quit. */
    public boolean command(String line) throws Exception {
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "screen":
                screen();
                break;
            case "tap": {
                View view = find(words[1]);
                if (view != null && !view.isEnabled()) {
                    System.out.println("  " + words[1] + " is disabled");
                } else if (view != null) {
                    view.performClick();
                }
                break;
            }
            case "type": {
                View view = find(words[1]);
                if (view instanceof TextView) {
                    view.requestFocus();
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                }
                break;
            }
            case "done": {
                View view = find(words[1]);
                if (view instanceof TextView) {
                    ((TextView) view).onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                break;
            }
            case "back": {
                Dialog dialog = openDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (front() != null) {
                    front().onBackPressed();
                }
                break;
            }
            case "wait": {
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    tick();
                }
                break;
            }
            case "drag": {
                View part = find(words[1]);
                View board = find(words.length > 2 ? words[2] : BOARD, false);
                if (part != null && board != null) {
                    drag(part, board);
                }
                break;
            }
            case "push":
                app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                        .putExtra("com.parse.Data", words.length > 1 ? line.substring(5) : "{}"));
                break;
            case "quit":
                return false;
            default:
                System.out.println("  commands: screen, tap ID, type ID TEXT, done ID, drag ID [TARGET], back, wait SECONDS, push JSON, quit");
        }
        tick();
        return true;
    }

    /** Lets time pass as it passed in the real world, then follows the activities. */
    public void tick() {
        long now = System.nanoTime() / 1000000;
        if (lastTick == 0) {
            lastTick = now;
        }
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(now - lastTick));
        lastTick = now;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            start(intent);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            for (ActivityController<? extends Activity> child : children(controller)) {
                if (child.get().isFinishing()) {
                    controller.get().finish();
                }
            }
            if (controller.get().isFinishing()) {
                destroy(controller);
                if (stack.isEmpty()) {
                    System.out.println("== the app has closed");
                }
            }
        }
        if (stack.isEmpty()) {
            return;
        }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        bringToFront(top);
        if (top.get() instanceof TabActivity) {
            TabHost tabHost = ((TabActivity) top.get()).getTabHost();
            Map<Integer, ActivityController<? extends Activity>> started = tabs.computeIfAbsent(top.get(), k -> new HashMap<>());
            for (Map.Entry<Integer, ActivityController<? extends Activity>> tab : started.entrySet()) {
                if (tab.getKey() != tabHost.getCurrentTab()) {
                    background(tab.getValue());
                }
            }
            if (!started.containsKey(tabHost.getCurrentTab())) {
                // As LocalActivityManager does when a tab is first shown: start the tab's intent.
                started.put(tabHost.getCurrentTab(), build(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent()));
            }
            bringToFront(started.get(tabHost.getCurrentTab()));
        }
        browse();
        if (front() != shownFront) {
            shownFront = front();
            screen();
        }
    }

    /** A phone's browser: a web view sent to a page loads it, and redirects go to its client. */
    private void browse() {
        List<View> roots = new ArrayList<>();
        if (openDialog() != null) {
            roots.add(openDialog().getWindow().getDecorView());
        }
        roots.add(front().getWindow().getDecorView());
        for (int i = 0; i < roots.size(); i++) {
            View view = roots.get(i);
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                    roots.add(((ViewGroup) view).getChildAt(c));
                }
            }
            String url = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
            if (url != null && !url.equals(browsed.get(view))) {
                browsed.put((WebView) view, url);
                load((WebView) view, url);
            }
        }
    }

    private void load(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        try {
            for (int hop = 0; hop < 10; hop++) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setInstanceFollowRedirects(false);
                int status = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                if (status / 100 != 3 || location == null) {
                    break;
                }
                if (client != null && client.shouldOverrideUrlLoading(view, location)) {
                    return;
                }
                url = location;
            }
            if (client != null) {
                client.onPageFinished(view, url);
            }
        } catch (java.io.IOException e) {
            System.out.println("  the page " + url + " could not be loaded: " + e);
        }
    }

    private void bringToFront(ActivityController<? extends Activity> controller) {
        if (states.get(controller.get()) == State.STOPPED) {
            controller.restart();
        }
        if (states.get(controller.get()) != State.RESUMED) {
            controller.resume().windowFocusChanged(true);
            states.put(controller.get(), State.RESUMED);
        }
    }

    private List<ActivityController<? extends Activity>> children(ActivityController<? extends Activity> controller) {
        Map<Integer, ActivityController<? extends Activity>> children = tabs.get(controller.get());
        return children == null ? new ArrayList<>() : new ArrayList<>(children.values());
    }

    private ActivityController<? extends Activity> build(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().windowFocusChanged(true);
            states.put(controller.get(), State.RESUMED);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The touch of a person who takes a view and drops it on the target: down, move there, up. */
    private void drag(View part, View target) throws InterruptedException {
        int[] from = new int[2];
        int[] to = new int[2];
        part.getLocationOnScreen(from);
        target.getLocationOnScreen(to);
        float x = from[0] + part.getWidth() / 2f;
        float y = from[1] + part.getHeight() / 2f;
        float toX = to[0] + target.getWidth() / 2f;
        float toY = to[1] + target.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        part.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        settle();
        part.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, toX, toY, 0));
        settle();
        part.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            Thread.sleep(25);
            tick();
        }
    }

    /** Lets time pass until an activity of that name is in front, at most the given seconds. */
    public Activity waitFor(String activity, double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end
                && (front() == null || !front().getClass().getSimpleName().equals(activity))) {
            Thread.sleep(20);
            tick();
        }
        return front();
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        Class<?> type = null;
        try {
            type = component == null ? null : Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            // not one of this app's activities
        }
        if (type == null || !Activity.class.isAssignableFrom(type)) {
            sentAway.add(intent.getAction() + " " + intent.getDataString());
            return;
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            background(previous);
        }
        ActivityController<? extends Activity> controller = build(intent);
        stack.add(controller);
        if (previous != null) {
            stop(previous);
        }
        shownFront = controller.get();
        screen();
    }

    private void background(ActivityController<? extends Activity> controller) {
        for (ActivityController<? extends Activity> child : children(controller)) {
            background(child);
        }
        if (states.get(controller.get()) == State.RESUMED) {
            controller.windowFocusChanged(false).pause();
            states.put(controller.get(), State.PAUSED);
        }
    }

    private void stop(ActivityController<? extends Activity> controller) {
        background(controller);
        for (ActivityController<? extends Activity> child : children(controller)) {
            stop(child);
        }
        if (states.get(controller.get()) == State.PAUSED) {
            controller.stop();
            states.put(controller.get(), State.STOPPED);
        }
    }

    private void destroy(ActivityController<? extends Activity> controller) {
        stop(controller);
        for (ActivityController<? extends Activity> child : children(controller)) {
            destroy(child);
        }
        controller.destroy();
        states.remove(controller.get());
        tabs.remove(controller.get());
        stack.remove(controller);
    }

    /** The front activity: the top one, or the one shown in its current tab. */
    public Activity front() {
        if (stack.isEmpty()) {
            return null;
        }
        Activity top = stack.get(stack.size() - 1).get();
        Map<Integer, ActivityController<? extends Activity>> started = tabs.get(top);
        ActivityController<? extends Activity> tab = started == null ? null
                : started.get(((TabActivity) top).getTabHost().getCurrentTab());
        return tab == null ? top : tab.get();
    }

    /** The front activity's open dialog: a phone closes an activity's windows with it. */
    private Dialog openDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        android.content.Context owner = dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity)) {
            owner = ((android.content.ContextWrapper) owner).getBaseContext();
        }
        return owner == front() ? dialog : null;
    }

    /** The shown view with that id name, in the open dialog first. */
    public View find(String name) {
        return find(name, true);
    }

    private View find(String name, boolean shown) {
        Resources res = app.getResources();
        List<View> roots = new ArrayList<>();
        if (openDialog() != null) {
            roots.add(openDialog().getWindow().getDecorView());
        }
        if (front() != null) {
            roots.add(front().getWindow().getDecorView());
        }
        for (String pkg : new String[] {app.getPackageName(), "android"}) {
            int id = res.getIdentifier(name, "id", pkg);
            for (View root : roots) {
                View view = id == 0 ? null : root.findViewById(id);
                if (view != null && (view.isShown() || !shown)) {
                    return view;
                }
            }
        }
        System.out.println("  no view " + name + " on the screen");
        return null;
    }

    private void screen() {
        Activity front = front();
        System.out.println("== " + (front == null ? "(no activity)" : front.getClass().getSimpleName()));
        if (front != null) {
            views(front.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = openDialog();
        if (dialog != null) {
            System.out.println("  dialog:");
            if (dialog instanceof AlertDialog) {
                print("    title: ", shadowOf((AlertDialog) dialog).getTitle());
                print("    message: ", shadowOf((AlertDialog) dialog).getMessage());
            } else {
                print("    title: ", shadowOf(dialog).getTitle());
            }
            views(dialog.getWindow().getDecorView(), "    ");
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text"));
        }
        toastsSeen = toasts.size();
        for (String intent : sentAway) {
            System.out.println("  sent to another app: " + intent);
        }
        sentAway.clear();
    }

    private static void print(String label, CharSequence text) {
        if (text != null && text.length() > 0) {
            System.out.println(label + text);
        }
    }

    private void views(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        StringBuilder line = new StringBuilder();
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if (view instanceof WebView) {
            line.append("browser ");
        }
        if (view.getId() != View.NO_ID) {
            try {
                if (text || app.getPackageName().equals(view.getResources().getResourcePackageName(view.getId()))) {
                    line.append(view.getResources().getResourceEntryName(view.getId())).append(' ');
                }
            } catch (Resources.NotFoundException e) {
                // an id made at run time
            }
        }
        if (line.length() > 0 || text) {
            line.insert(0, indent).append(view.getClass().getSimpleName());
            if (text) {
                line.append(" \"").append(((TextView) view).getText()).append('"')
                        .append(String.format(" color=#%06x", ((TextView) view).getCurrentTextColor() & 0xffffff));
            }
            Drawable drawable = !(view instanceof ImageView) ? null
                    : ((ImageView) view).getDrawable() != null ? ((ImageView) view).getDrawable() : view.getBackground();
            if (drawable != null && shadowOf(drawable).getCreatedFromResId() > 0) {
                line.append(" image=").append(view.getResources().getResourceEntryName(shadowOf(drawable).getCreatedFromResId()));
            }
            if (view instanceof WebView) {
                line.append(" url=").append(shadowOf((WebView) view).getLastLoadedUrl());
            }
            if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
                line.append(" checked");
            }
            if (!view.isEnabled()) {
                line.append(" disabled");
            }
            if (view instanceof AutoCompleteTextView && view.hasFocus() && text) {
                // The drop-down list under the field: the adapter's items for what was typed.
                ListAdapter adapter = ((AutoCompleteTextView) view).getAdapter();
                try {
                    for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                        line.append(i == 0 ? " suggestions: " : ", ").append(adapter.getItem(i));
                    }
                } catch (RuntimeException e) {
                    // nothing filtered yet
                }
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views(group.getChildAt(i), indent);
            }
        }
    }
}
