/*
 * Runs the app's launcher activity under Robolectric and drives it from text commands read one per
 * line, printing after each change what a person would see on the screen. A reader thread fills a
 * queue from standard input, and the test thread polls it every 20 ms, calling tick() between
 * lines. tick() advances the main looper by the real time that has passed, builds each activity
 * the app asked to start, destroys finishing ones and moves the top activity (or its shown tab) to
 * resumed and focused. The lifecycle bookkeeping in stack, states, focused and tabs is shared by
 * every method here, and the lifecycle calls on the controllers are made only through show, pause,
 * stop and destroy, so that each step is taken from the right stage.
 */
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
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's part: starts the app's launcher activity in Robolectric and lets a person use the
 * app by typed commands, one a line, on standard input (see README). It supplies what a phone
 * supplies: the app's data folder, a connected network, audio that plays and ends, window focus
 * for the front activity, the activity stack, and time that runs in step with real time; also the
 * launcher icon again, the home key, an accelerometer, and a network location with a geocoder.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /**
     * Runs the test method through JUnit so that the class can also be started as a plain program;
     * each failure's trace goes to standard error, and the exit code is 0 only when the run
     * succeeded.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The id name that drag uses as its target when the command names none.
     */
    private static final String BOARD = "xgc_board";

    /**
     * The last lifecycle step this class drove for an activity, kept in states so that restart,
     * resume, pause and stop are each called only from the stage before them.
     */
    private enum State { RESUMED, PAUSED, STOPPED }

    /**
     * A phone's media player. Robolectric's shadow posts the next playback event twice each time a
     * looping player starts over, so a looping track soon floods the main looper; here a start
     * first drops the events already pending.
     */
    @Implements(MediaPlayer.class)
    public static class PhoneMediaPlayer extends ShadowMediaPlayer {
        /** The players that have started, to tell what plays. */
        static final Set<PhoneMediaPlayer> started = Collections.newSetFromMap(new java.util.WeakHashMap<>());

        /**
         * The pending messages are removed before super.doStart() posts its own, so the event for
         * this start survives and only the ones left over are dropped. The player is recorded so
         * that playing() can find it.
         */
        @Override
        public void doStart() {
            ((android.os.Handler) ReflectionHelpers.getField(this, "handler")).removeMessages(1);
            super.doStart();
            started.add(this);
        }

        /** What it plays: music for a looping track, else its resource or data source. */
        String source() {
            // The looping test comes first, so a looping track reads "music" even if it has a
            // resource id. Otherwise a nonzero resource id gives "raw/" plus its entry name.
            // Failing both, the data source string is read, and with the transform set in phone()
            // that is the packaged entry's name or "fd@offset".
            return isLooping() ? "music"
                    : getSourceResId() != 0 ? "raw/" + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(getSourceResId())
                    : ReflectionHelpers.getField(getDataSource(), "dataSource");
        }
    }

    /** A phone's geocoder: the town of stubs/geocoder/poblacions.csv nearest to the place asked. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Reads the file again on every call. Lines starting with "#" are skipped, and the other
         * lines are split on ";" into name, latitude and longitude. The distance is a squared
         * flat-plane value in which a degree east is scaled by the cosine of the asked latitude:
         * at latitude 60 the cosine is 0.5, so a town 1° east scores 0.25, the same as one 0.5°
         * north. The comparison is strict, so on a tie the earlier line wins. The result holds at
         * most one address and is empty when the file has no data lines.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws java.io.IOException {
            List<Address> nearest = new ArrayList<>();
            double best = Double.MAX_VALUE;
            for (String line : Files.readAllLines(Paths.get("stubs/geocoder/poblacions.csv"))) {
                if (line.startsWith("#")) {
                    continue;
                }
                String[] town = line.split(";");
                double north = Double.parseDouble(town[1]) - latitude;
                double east = (Double.parseDouble(town[2]) - longitude) * Math.cos(Math.toRadians(latitude));
                double distance = north * north + east * east;
                if (distance < best) {
                    best = distance;
                    Address address = new Address(Locale.getDefault());
                    address.setLocality(town[0]);
                    nearest = Collections.singletonList(address);
                }
            }
            return nearest;
        }
    }

    /**
     * The controllers of the top-level activities in the order they started, with the last one in
     * front. Activities started inside tabs are kept in tabs instead.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * An activity with no entry is treated as not resumed, so show() resumes it. destroy() removes
     * the entry.
     */
    private final Map<Activity, State> states = new HashMap<>();
    /**
     * The activities that were last told they have window focus, so focus() sends
     * windowFocusChanged only when the value changes.
     */
    private final Set<Activity> focused = new HashSet<>();
    /**
     * The URL last handled for each web view, so browse() loads a given URL once. Weak keys let
     * views that are gone drop out.
     */
    private final Map<WebView, String> browsed = new java.util.WeakHashMap<>();
    /**
     * Intents for activities outside the app, kept as "action data" until the next screen() prints
     * and clears them.
     */
    private final List<String> sentAway = new ArrayList<>();
    /** The activities started in the tabs of a TabActivity, by tab index. */
    private final Map<Activity, Map<Integer, ActivityController<? extends Activity>>> tabs = new HashMap<>();
    /**
     * Null until phone() runs; launch() uses that to set the phone up only once.
     */
    private Application app;
    /**
     * Milliseconds from System.nanoTime at the last tick. Zero means no tick has happened yet.
     */
    private long lastTick;
    /**
     * How many of the shown toasts have already been printed, so each toast is printed once.
     */
    private int toastsSeen;
    /**
     * The activity that screen() last described, so tick() prints again only when the front
     * changes.
     */
    private Activity shownFront;
    /** The phone shows its home screen: the app is in the background. */
    private boolean away;

    /**
     * The app is launched before input is read. The looper is driven only on this thread; the
     * reader thread does nothing but queue lines.
     */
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
            // Queued whether the input ended or reading failed, so the loop below always ends.
            input.add("quit");
        });
        // A daemon thread, so a read still blocked does not keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // The 20 ms timeout sets the tick rate, so time keeps passing while no command
            // arrives.
            String line = input.poll(20, TimeUnit.MILLISECONDS);
            tick();
            // Blank lines and timeouts still got the tick above.
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            if (!command(line.trim())) {
                return;
            }
        }
    }

    /**
     * The launcher icon tapped: the app starts (on a new phone the first time, later with its data
     * kept), or its task comes back to the front from the background.
     */
    public void launch() {
        // Set up only on the first launch. Later launches after close() keep the app's files.
        if (app == null) {
            phone();
        }
        // The launcher intent is sent only when no activity remains. Robolectric records it, and
        // tick() takes it from getNextStartedActivity and builds it. Otherwise clearing away lets
        // tick() bring the old top back. The new-task flag is what Android requires when an
        // activity is started from a non-activity context.
        if (stack.isEmpty()) {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            app.startActivity(launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        away = false;
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        tick();
    }

    /** The home key: the front activity stops without finishing and the app is in the background. */
    public void home() {
        // Only the top activity needs stopping, because start() already stopped each one it
        // covered. stop() also takes focus away and pauses first.
        if (!stack.isEmpty()) {
            stop(stack.get(stack.size() - 1));
        }
        // While away is set, tick() neither resumes the top nor prints it.
        away = true;
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        System.out.println("== the home screen");
    }

    /**
     * Replaces the process list the ActivityManager reports with one entry for this process at the
     * given importance, so the app sees itself in the foreground or the background.
     */
    private void importance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /** Closes the app as a phone does when it is removed from the recent apps. */
    public void close() {
        // destroy() removes each controller from the stack, so this loop ends. Each destroy also
        // takes down the activities in that activity's tabs.
        while (!stack.isEmpty()) {
            destroy(stack.get(stack.size() - 1));
        }
    }

    /** What a phone supplies before the app starts. */
    public void phone() {
        // The proxy set-up runs unless the HTTP proxy host property already names the loopback
        // address.
        app = RuntimeEnvironment.getApplication();
        if (!"127.0.0.1".equals(System.getProperty("http.proxyHost"))) {
            StandIn.proxy();
        }
        // Creates the databases folder and deletes that database file, so the first launch starts
        // without an earlier copy. Deleting a missing file just returns false.
        File databases = new File("/data/data/dorrevex.screens/databases/");
        databases.mkdirs();
        new File(databases, "egd.sqlite").delete();
        // A connected Wi-Fi network, for the app's connectivity checks.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Without this sensor, getDefaultSensor in the shake command would find no accelerometer.
        shadowOf((SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Enabled so that locate's fixes, which come from the network provider, reach the app's
        // listeners.
        shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Sound for what exists: an asset or resource that opened (named by where it lies in the
        // app's package), or a file that is there.
        Map<Long, String> packaged = packaged();
        // A packaged file is identified only by the offset where its data starts in the apk. No
        // two entries share an offset, so the offset alone names the entry; unknown offsets keep
        // "fd@offset".
        DataSource.setFileDescriptorTransform((fd, offset) -> packaged.getOrDefault(offset, fd + "@" + offset));
        // Absolute paths that are not files get null media info. Every other source reports a 1000
        // ms track with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String name = ReflectionHelpers.getField(source, "dataSource");
            return name.startsWith("/") && !new File(name).isFile() ? null : new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // Forgets players from an earlier launch so that playing() lists only current ones.
        PhoneMediaPlayer.started.clear();
    }

    /** The entries of the app's package (the apk that Robolectric reads) by where their data begins. */
    private static Map<Long, String> packaged() {
        // Robolectric's test config gives the apk path. The walk reads ZIP local file headers from
        // offset 0 and stops at the first position without the local header signature, or when a
        // 30-byte header would not fit. For an entry at 0 with a 10-byte name and no extra field,
        // the data begins at 0+30+10+0 = 40, and the next header starts at 40 plus the compressed
        // size.
        Map<Long, String> names = new HashMap<>();
        try {
            Properties config = new Properties();
            config.load(Host.class.getResourceAsStream("/com/android/tools/test_config.properties"));
            ByteBuffer zip = ByteBuffer.wrap(Files.readAllBytes(Paths.get(config.getProperty("android_resource_apk"))))
                    .order(ByteOrder.LITTLE_ENDIAN);
            for (int at = 0; at + 30 < zip.limit() && zip.getInt(at) == 0x04034b50; ) {
                int nameLength = zip.getShort(at + 26) & 0xffff;
                // The name length is at header offset 26 and the extra-field length at 28, both
                // unsigned 16-bit values.
                int data = at + 30 + nameLength + (zip.getShort(at + 28) & 0xffff);
                names.put((long) data, new String(zip.array(), at + 30, nameLength, StandardCharsets.UTF_8));
                // The compressed size, read at header offset 18, skips past this entry's data to
                // the next header.
                at = data + zip.getInt(at + 18);
            }
        } catch (java.io.IOException e) {
            // On a read failure the map stays empty or partial, and unmatched offsets fall back to
            // "fd@offset".
            System.out.println("  the app's package could not be read: " + e);
        }
        return names;
    }

    /** Runs one typed command; false once it is quit. */
    public boolean command(String line) throws Exception {
        // Split into at most three words, so the text for "type" keeps its spaces: "type name Ann
        // Lee" gives words[2] = "Ann Lee". A command missing its argument throws out of run().
        String[] words = line.split(" ", 3);
        switch (words[0]) {
            case "screen":
                screen();
                break;
            case "tap": {
                // A disabled view is reported and not clicked; find() has already printed when no
                // view exists.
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
                // Focus is taken before the text is set, as a person's tap into the field would
                // do, so focus-driven behaviour such as the autocomplete drop-down sees a focused
                // field.
                if (view instanceof TextView) {
                    view.requestFocus();
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                }
                break;
            }
            // Acts as the keyboard's Done key on that field.
            case "done": {
                View view = find(words[1]);
                if (view instanceof TextView) {
                    ((TextView) view).onEditorAction(EditorInfo.IME_ACTION_DONE);
                }
                break;
            }
            case "back": {
                // An open dialog of the front activity takes the back key before the activity
                // does.
                Dialog dialog = openDialog();
                if (dialog != null) {
                    dialog.onBackPressed();
                } else if (front() != null) {
                    front().onBackPressed();
                }
                break;
            }
            case "wait": {
                // Seconds may be fractional: "wait 1.5" ticks every 20 ms for 1500 ms.
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(20);
                    tick();
                }
                break;
            }
            case "drag": {
                View part = find(words[1]);
                // The target is looked up even when it is not shown.
                View board = find(words.length > 2 ? words[2] : BOARD, false);
                if (part != null && board != null) {
                    drag(part, board);
                }
                break;
            }
            case "launch":
                launch();
                break;
            case "home":
                home();
                break;
            case "shake": {
                // A phone at rest, shaken across, then at rest again.
                SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
                Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // Gravity stays on z throughout; only the middle reading adds 15 on x and 10 on y.
                // All three take the current elapsed time, so they arrive nearly at once.
                for (float[] reading : new float[][] {{0, 0, 9.81f}, {15, 10, 9.81f}, {0, 0, 9.81f}}) {
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                            .setValues(reading).setTimestamp(SystemClock.elapsedRealtimeNanos()).build(), accelerometer);
                }
                break;
            }
            case "locate": {
                // The fix carries the current wall time and goes to the LocationManager's
                // listeners through the shadow.
                Location fix = new Location(LocationManager.NETWORK_PROVIDER);
                fix.setLatitude(Double.parseDouble(words[1]));
                fix.setLongitude(Double.parseDouble(words[2]));
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            }
            case "push":
                // substring(5) drops "push " and keeps the rest whole; a bare "push" sends "{}".
                app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                        .putExtra("com.parse.Data", words.length > 1 ? line.substring(5) : "{}"));
                break;
            case "quit":
                return false;
            default:
                // An unknown word prints this list and still ticks below.
                System.out.println("  commands: screen, tap ID, type ID TEXT, done ID, drag ID [TARGET], back, wait SECONDS, "
                        + "launch, home, shake, locate LAT LON, push JSON, quit");
        }
        // Ticks after each command so that what the command caused runs and a new front is
        // printed.
        tick();
        return true;
    }

    /** Lets time pass as it passed in the real world, then follows the activities. */
    public void tick() {
        // The monotonic clock keeps the step from going negative. The first call idles for 0 ms;
        // after that, a last tick at 1000 and now at 1020 idle the main looper for 20 ms, running
        // what was posted for that time.
        long now = System.nanoTime() / 1000000;
        if (lastTick == 0) {
            lastTick = now;
        }
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(now - lastTick));
        lastTick = now;
        // Drains every start the app asked for since the last tick, in order.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            start(intent);
        }
        // Iterates over a copy because destroy() removes from the stack. A tab activity that is
        // finishing makes its parent finish, and the parent's isFinishing check comes after that,
        // so both are destroyed in the same pass.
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
        // Nothing is resumed or printed while the app is away or has no activity.
        if (stack.isEmpty() || away) {
            return;
        }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        if (top.get() instanceof TabActivity) {
            // A tab switch pauses the tab left and resumes the tab shown; their focus follows the
            // parent's window, not the switch.
            TabHost tabHost = ((TabActivity) top.get()).getTabHost();
            Map<Integer, ActivityController<? extends Activity>> started = tabs.computeIfAbsent(top.get(), k -> new HashMap<>());
            for (Map.Entry<Integer, ActivityController<? extends Activity>> tab : started.entrySet()) {
                // Every started tab except the current one is paused, so switching tabs pauses the
                // one that was left.
                if (tab.getKey() != tabHost.getCurrentTab()) {
                    pause(tab.getValue());
                }
            }
            if (!started.containsKey(tabHost.getCurrentTab())) {
                // As LocalActivityManager does when a tab is first shown: start the tab's intent.
                started.put(tabHost.getCurrentTab(), build(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent()));
            }
        }
        // Resumes and focuses the top and its current tab on every tick; show() and focus() do
        // nothing when already done.
        bringToFront(top);
        browse();
        // start() sets shownFront itself, so a new activity is printed once, not again here.
        if (front() != shownFront) {
            shownFront = front();
            screen();
        }
    }

    /** A phone's browser: a web view sent to a page loads it, and redirects go to its client. */
    private void browse() {
        // A breadth-first walk over the dialog's and the front activity's views: children are
        // appended to the list being read by index. front() is not null here because tick()
        // returned when the stack was empty.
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

    /**
     * Only the status and the Location header are fetched, with redirects followed by hand up to
     * 10 hops. Each redirect target is offered to the client first, and if the client takes it,
     * onPageFinished is not called. For example, a 302 to page B followed by a 200 at B finishes
     * with B. A status outside 3xx, or a 3xx without a Location header, ends the hops at the
     * current URL.
     */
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
        // The parent is resumed before the activity in its current tab, as when the tab's host
        // window comes back.
        show(controller);
        ActivityController<? extends Activity> tab = currentTab(controller);
        if (tab != null) {
            show(tab);
        }
        // Focus goes last and passes on to the current tab through focus().
        focus(controller, true);
    }

    private void show(ActivityController<? extends Activity> controller) {
        // A stopped activity needs restart() before resume(). A paused one, or one with no state,
        // goes straight to resume().
        if (states.get(controller.get()) == State.STOPPED) {
            controller.restart();
        }
        if (states.get(controller.get()) != State.RESUMED) {
            controller.resume();
            states.put(controller.get(), State.RESUMED);
        }
    }

    /** Window focus; the activity of the tab shown lies in its parent's window and follows it. */
    private void focus(ActivityController<? extends Activity> controller, boolean hasFocus) {
        // Acts only on a change, so repeated ticks send no repeated focus events.
        if (focused.contains(controller.get()) != hasFocus) {
            if (hasFocus) {
                focused.add(controller.get());
            } else {
                focused.remove(controller.get());
            }
            controller.windowFocusChanged(hasFocus);
            ActivityController<? extends Activity> tab = currentTab(controller);
            if (tab != null) {
                focus(tab, hasFocus);
            }
        }
    }

    /**
     * Null when this activity has started no tabs. The cast holds because tabs only ever gets
     * entries for a top that is a TabActivity.
     */
    private ActivityController<? extends Activity> currentTab(ActivityController<? extends Activity> controller) {
        Map<Integer, ActivityController<? extends Activity>> started = tabs.get(controller.get());
        return started == null ? null : started.get(((TabActivity) controller.get()).getTabHost().getCurrentTab());
    }

    /**
     * Returns a copy so callers can destroy children while iterating.
     */
    private List<ActivityController<? extends Activity>> children(ActivityController<? extends Activity> controller) {
        Map<Integer, ActivityController<? extends Activity>> children = tabs.get(controller.get());
        return children == null ? new ArrayList<>() : new ArrayList<>(children.values());
    }

    /**
     * The class comes from the intent's component; setup() takes the activity through creation to
     * resumed and visible, which is why RESUMED is recorded. A class not found becomes an
     * IllegalStateException.
     */
    private ActivityController<? extends Activity> build(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup();
            states.put(controller.get(), State.RESUMED);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The touch of a person who takes a view and drops it on the target: down, move there, up. */
    private void drag(View part, View target) throws InterruptedException {
        // Both points are view centres in screen coordinates: a part at (100, 200) sized 50×40 is
        // grabbed at (125, 220). All three events go to the part, as a held touch stays with the
        // view it began on.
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
        // About 100 ms passes between the events, so timed handlers such as a long press can run.
        settle();
        part.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, toX, toY, 0));
        settle();
        part.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /**
     * Four 25 ms sleeps, each followed by a tick, so activity starts and lifecycle changes happen
     * as well.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            Thread.sleep(25);
            tick();
        }
    }

    /** Lets time pass until an activity of that name is in front, at most the given seconds. */
    public Activity waitFor(String activity, double seconds) throws InterruptedException {
        // Compares simple class names. The front is returned even when the wait timed out without
        // a match.
        waitUntil(() -> front() != null && front().getClass().getSimpleName().equals(activity), seconds);
        return front();
    }

    /** Lets time pass until the condition holds, at most the given seconds. */
    public void waitUntil(java.util.function.BooleanSupplier done, double seconds) throws InterruptedException {
        // The condition is checked before each sleep, so one that already holds returns at once;
        // at the deadline this returns without any signal.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            Thread.sleep(20);
            tick();
        }
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        Class<?> type = null;
        try {
            // A missing component, a class not found, or a class that is not an Activity is
            // recorded as sent away as action and data; either part may print as "null".
            type = component == null ? null : Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            // not one of this app's activities
        }
        if (type == null || !Activity.class.isAssignableFrom(type)) {
            sentAway.add(intent.getAction() + " " + intent.getDataString());
            return;
        }
        // The order follows Android's: the old top is paused, the new one is created and resumed,
        // and then the old one is stopped.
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

    /**
     * Focus is lost before the pause, as a window loses focus before its activity pauses.
     */
    private void background(ActivityController<? extends Activity> controller) {
        focus(controller, false);
        pause(controller);
    }

    /**
     * Tab activities are paused before their parent. Only a resumed activity is paused.
     */
    private void pause(ActivityController<? extends Activity> controller) {
        for (ActivityController<? extends Activity> child : children(controller)) {
            pause(child);
        }
        if (states.get(controller.get()) == State.RESUMED) {
            controller.pause();
            states.put(controller.get(), State.PAUSED);
        }
    }

    /**
     * background() makes sure the activity is paused, since only a paused activity is stopped.
     */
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

    /**
     * Stops first so that destroy follows a full pause and stop. Tab children go before their
     * parent, and then every map forgets the activity.
     */
    private void destroy(ActivityController<? extends Activity> controller) {
        stop(controller);
        for (ActivityController<? extends Activity> child : children(controller)) {
            destroy(child);
        }
        controller.destroy();
        states.remove(controller.get());
        focused.remove(controller.get());
        tabs.remove(controller.get());
        stack.remove(controller);
    }

    /** The front activity: the top one, or the one shown in its current tab. */
    public Activity front() {
        if (stack.isEmpty()) {
            return null;
        }
        Activity top = stack.get(stack.size() - 1).get();
        // Tab entries exist only for a TabActivity top, so the cast holds whenever started is not
        // null.
        Map<Integer, ActivityController<? extends Activity>> started = tabs.get(top);
        ActivityController<? extends Activity> tab = started == null ? null
                : started.get(((TabActivity) top).getTabHost().getCurrentTab());
        return tab == null ? top : tab.get();
    }

    /** The front activity's open dialog: a phone closes an activity's windows with it. */
    private Dialog openDialog() {
        // Only Robolectric's latest dialog is considered. Its context is unwrapped through
        // ContextWrappers such as a theme wrapper down to an Activity, and a dialog owned by
        // another activity counts as not open.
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
        // Finds only views that are shown.
        return find(name, true);
    }

    /**
     * App ids are tried before framework ids, and within each the dialog comes before the
     * activity. getIdentifier gives 0 for an unknown name, which skips that package. With shown
     * false, hidden views are found too.
     */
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
        // While away only the home-screen line is printed for the screen, but toasts, sounds and
        // sent-away intents are still reported.
        Activity front = away ? null : front();
        System.out.println("== " + (away ? "the home screen" : front == null ? "(no activity)" : front.getClass().getSimpleName()));
        if (front != null) {
            views(front.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = away ? null : openDialog();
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
        // Only toasts shown since the last print are listed.
        for (int i = toastsSeen; i < toasts.size(); i++) {
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text"));
        }
        toastsSeen = toasts.size();
        for (String source : playing()) {
            System.out.println("  plays: " + source);
        }
        for (String intent : sentAway) {
            System.out.println("  sent to another app: " + intent);
        }
        // Each sent-away intent is printed once.
        sentAway.clear();
    }

    /** What plays now: each playing media player's source, or music for the menu and game music. */
    public List<String> playing() {
        List<String> sources = new ArrayList<>();
        // Iterates over a copy of the weak set. Only players in the STARTED state count, so paused
        // or finished ones are left out.
        for (PhoneMediaPlayer player : new ArrayList<>(PhoneMediaPlayer.started)) {
            if (player.getState() == ShadowMediaPlayer.State.STARTED) {
                sources.add(player.source());
            }
        }
        return sources;
    }

    private static void print(String label, CharSequence text) {
        // Null or empty titles and messages print nothing.
        if (text != null && text.length() > 0) {
            System.out.println(label + text);
        }
    }

    private void views(View view, String indent) {
        // A view that is not shown is skipped together with all of its children.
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
                // A view with text is always listed, named by its id when it has one; a view
                // without text is listed only when its id belongs to the app's package, so bare
                // framework containers are left out.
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
            // An ImageView shows its drawable, or its background when it has none; only drawables
            // created from a resource get an image name.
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
            // Suggestions are listed only for the focused field holding text, where a person would
            // see the drop-down.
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
                // Children keep the same indent, so the listing is flat.
                views(group.getChildAt(i), indent);
            }
        }
    }
}
