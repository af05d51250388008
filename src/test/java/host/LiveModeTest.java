/*
 * Drives the app's live mode end to end through Host, with a StandIn server process answering its
 * HTTP requests, and reads results from views, USER_DATA preferences, private fields and the
 * answers the server records. Most tests reach the live screens through toTheLiveButton, which
 * starts the server with the test's --lead, --spacing and --window options and then launches the
 * app, so it must run before any waitFor on a live screen. One test builds
 * GranDictatDirecteActivity directly with Robolectric to probe its schedule and level logic by
 * reflection, and one checks TimeUtils on its own. close() runs after every test and shuts down
 * Host and any server that was started.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.lorlezo.dorrevex.GranDictatDirecteActivity;
import com.lorlezo.util.Programa;
import com.lorlezo.util.TimeUtils;
import com.lorlezo.util.Util;

import dorrevex.screens.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The live mode against the stand-in server: registration, countdown, the live game and review. */
@RunWith(RobolectricTestRunner.class)
public class LiveModeTest {

    /**
     * Expected words in programme order: WORDS[i] is typed for question i + 1, so the game test
     * relies on the server sending these fifteen in this order. Several contain ·, which the game
     * test types as a plain dot.
     */
    private static final String[] WORDS = {"CASA", "PLATJA", "FINESTRA", "MUNTANYA", "BICICLETA", "PARAIGUA",
        "COL·LEGI", "XOCOLATA", "ESQUIROL", "INTEL·LIGENT", "PAL·LIDESA", "CAPGIRELL", "CEL·LULAR", "IL·LUSIÓ",
        "ESGARRIFANÇA"};

    private final Host host = new Host();
    /**
     * Stays null in tests that start no server, which is why close() checks it.
     */
    private StandIn server;

    @After
    public void close() {
        host.close();
        if (server != null) {
            server.close();
        }
    }

    /**
     * Opened by name on the Robolectric application, so what the tests write here is what the app
     * reads under USER_DATA; mode 0 is MODE_PRIVATE.
     */
    private static SharedPreferences userData() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA", 0);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity's layout has no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void toTheLiveButton(String... options) throws Exception {
        // The server is started before the launch so that the app's first requests already find it
        // on the proxy port.
        server = new StandIn(options);
        // commit() writes synchronously, so the flag is stored before the launch reads the
        // preferences.
        userData().edit().putBoolean("firstRun", false).commit();
        host.launch();
        host.waitFor("MainMenuActivity", 20);
        host.command("wait 0.5");
        host.command("tap ButtonEnDirecte2");
    }

    @Test
    public void registrationRefusesABadYearAndStoresTheServersToken() throws Exception {
        // No userToken is stored here, unlike in the countdown tests, and the live button leads to
        // RegisterActivity.
        toTheLiveButton("--version", "0");
        host.waitFor("RegisterActivity", 5);
        host.command("type txtResposta 1914");
        host.command("tap btnContinuar");
        // A year of 1914 is refused with an alert. button1 is the alert's positive button, and
        // tapping it closes the alert before the next try.
        assertEquals("Has introduït un any invàlid.", message());
        host.command("tap button1");
        host.command("type txtResposta 1980");
        host.command("tap btnContinuar");
        // Choosing radioButtonDona is what leads to sexe being stored as 1, as asserted below.
        host.command("tap radioButtonDona");
        host.command("tap btnContinuar");
        host.command("type txtRespostaAutocomplete girona");
        host.command("tap btnContinuar");
        host.waitFor("CountDownActivity", 10);
        // The token comes from the server's registration reply and must be exactly 32 lowercase
        // hex characters. The empty default fails the match.
        assertTrue(userData().getString("userToken", "").matches("[0-9a-f]{32}"));
        assertEquals(1, userData().getInt("sexe", -1));
        assertEquals("170792", userData().getString("codiPoblacio", ""));
    }

    @Test
    public void theGpsButtonOffersTheNearestTown() throws Exception {
        toTheLiveButton("--version", "0");
        host.waitFor("RegisterActivity", 5);
        host.command("type txtResposta 1980");
        host.command("tap btnContinuar");
        host.command("tap btnContinuar");
        host.command("tap btnPosition");
        // The position fix is fed after btnPosition is tapped. The 0.2 s wait lets the dialog
        // naming the nearest town appear before message() reads it.
        host.command("locate 41.15 1.1");
        host.command("wait 0.2");
        assertEquals("La vostra ciutat és Reus?", message());
        // Accepting the offered town stores its code, which is checked once the countdown opens.
        host.command("tap button1");
        host.command("tap btnContinuar");
        host.waitFor("CountDownActivity", 10);
        assertEquals("431233", userData().getString("codiPoblacio", ""));
    }

    private static String message() {
        // Reads the most recent dialog of any kind. It throws ClassCastException if that dialog is
        // not an AlertDialog and fails if no dialog has been shown yet.
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void countdownCountsToTheLeadInWithTheHdDelayAndOpensTheGame() throws Exception {
        // Because a token is stored, the live button goes straight to the countdown. sdChecked
        // starts false here, and the test checks that the countdown leaves it false.
        userData().edit().putString("userToken", "token").putBoolean("sdChecked", false).commit();
        toTheLiveButton("--version", "0", "--lead", "21", "--spacing", "4", "--window", "3");
        Activity countdown = host.waitFor("CountDownActivity", 10);
        host.command("wait 0.5");
        // Six seconds to the lead-in, 15 s before the first word, and 4.5 s more for HD.
        int left = Integer.parseInt(text(countdown, R.id.txtMinuts)) * 60 + Integer.parseInt(text(countdown, R.id.txtSegons));
        assertTrue("left " + left, left >= 9 && left <= 11);
        assertEquals("00", text(countdown, R.id.txtHores));
        // The game opens when the countdown runs out, which must happen within 15 s of the reading
        // above.
        Activity game = host.waitFor("GranDictatDirecteActivity", 15);
        // The delay extra carries the HD offset in seconds. If the extra is missing, the default
        // of 0 fails the check.
        assertEquals(4.5f, game.getIntent().getFloatExtra("delay", 0), 0.01);
        assertTrue(!userData().getBoolean("sdChecked", true));
    }

    @Test
    public void aLiveGameEndsWithItsCountTheServerHavingEveryAnswer() throws Exception {
        // The token is sent with each answer, and it appears as player1 in the server's records
        // read below.
        userData().edit().putString("userToken", "player1").commit();
        toTheLiveButton("--version", "0", "--lead", "16", "--spacing", "3", "--window", "2");
        Activity game = host.waitFor("GranDictatDirecteActivity", 10);
        // The pause dialog closed with back: the game goes on as with Continue.
        host.command("back");
        host.command("back");
        // isInBackground is private and is read by reflection. It must be false again after the
        // second back.
        assertFalse(ReflectionHelpers.getField(game, "isInBackground"));
        int answered = 0;
        // The loop stops after fifteen answers or as soon as the game leaves the front, so a game
        // that ends early does not keep it spinning.
        while (answered < 15 && host.front() == game) {
            host.command("wait 0.2");
            // An answer is typed only when the counter shows the next question and the input is
            // enabled. If a word's window is missed, the counter moves past answered + 1 and no
            // later word is typed.
            if (text(game, R.id.txtPreguntaActual).equals(String.valueOf(answered + 1))
                    && game.findViewById(R.id.txtResposta).isEnabled()) {
                String word = WORDS[answered];
                // Every fourth answer wrong, the others right, one of them with a dot for the ·.
                host.command("type txtResposta " + (answered % 4 == 0 ? word + "X" : word.replace('·', '.').toLowerCase()));
                host.command("done txtResposta");
                answered++;
            }
        }
        Activity over = host.waitFor("GranDictatDirecteGameOverActivity", 15);
        // Indexes 0, 4, 8 and 12 are typed wrong, which leaves 11 of 15 right. The right ones sit
        // at positions 2–4, 6–8, 10–12, 14 and 15, which give 60 + 150 + 300 + 200 + 500 = 1210,
        // read from txt4 down to txt0 with the most significant digit first.
        assertEquals("11 PARAULES ENCERTADES", text(over, R.id.txtResultat2));
        // The right answers' points by position: 3 × 20, 3 × 50, 3 × 100, 200 and 500.
        assertEquals("1210", text(over, R.id.txt4) + text(over, R.id.txt3) + text(over, R.id.txt2)
                + text(over, R.id.txt1) + text(over, R.id.txt0));

        List<String> received = new ArrayList<>();
        // This is a plain-http URL, so the proxy properties set by StandIn.proxy send it to the
        // server process, which lists every answer it received, one per line.
        try (InputStream in = new URL("http://api.dictation.example/services/1.0/resources/answers").openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                received.add(line);
            }
        }
        assertEquals(15, received.size());
        // Each record holds the question number, the token, the answer in upper case and a flag.
        assertEquals("1 player1 CASAX false", received.get(0));
        assertEquals("2 player1 PLATJA false", received.get(1));
        // The answer typed as col.legi for question 7 arrives as COL·LEGI.
        assertEquals("7 player1 COL·LEGI false", received.get(6));
        // Every request went through the app's one request queue, whose four network threads are all.
        long dispatchers = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof com.android.volley.NetworkDispatcher).count();
        assertTrue("network threads " + dispatchers, dispatchers <= 4);

        // btnResum opens the per-word review, starting at the first word.
        host.command("tap btnResum");
        Activity review = host.waitFor("GranDictatDirecteResumActivity", 5);
        // txtParaula shows the player's answer and textView10 shows the right word.
        assertEquals("CASAX", text(review, R.id.txtParaula));
        assertEquals("CASA", text(review, R.id.textView10));
        assertEquals("PRIMER NIVELL", text(review, R.id.txtNivell));
        host.command("tap btnNextWord");
        assertEquals("PLATJA", text(review, R.id.txtParaula));
    }

    @Test
    public void theWordWindowAndTheLevelFollowTheSchedule() throws Exception {
        // Builds a programme of fifteen words W1..W15 in which word i opens at i × 10000 ms and
        // closes 8000 ms later; word 8, for example, runs from 80000 to 88000.
        StringBuilder json = new StringBuilder("{\"id\":3,\"startDate\":0,\"words\":[");
        for (int i = 1; i <= 15; i++) {
            json.append(i == 1 ? "" : ",").append("{\"id\":").append(i).append(",\"index\":").append(i)
                    .append(",\"value\":\"W").append(i).append("\",\"timeSpanIn\":").append(i * 10000)
                    .append(",\"timeSpanOut\":").append(i * 10000 + 8000).append('}');
        }
        Programa programa = Util.getPrograma(RuntimeEnvironment.getApplication(), json.append("]}").toString());
        // Only create() runs here. The later destroy() is what must cancel the timers.
        ActivityController<GranDictatDirecteActivity> controller = Robolectric.buildActivity(GranDictatDirecteActivity.class,
                new Intent().putExtra("PROGRAMA", programa)).create();
        Activity game = controller.get();
        List<String> found = new ArrayList<>();
        // The programme starts so that now falls 5 s before, 0.4 s before, 2 s into and 9 s into
        // the first window (which opens 500 ms early), then into the eighth and past the last.
        for (long into : new long[] {-5000, -400, 2000, 9000, 75000, 200000}) {
            // currentTimer is set so that 10000 + into ms have passed. With -5000 that is 5000,
            // before any window, giving -1; -400 gives 9600, inside the window that opens 500 ms
            // early at 9500. 9000 gives 19000, past word 1's close at 18000 but before word 2
            // opens at 19500, so the result is still 1. 75000 gives 85000, inside word 8, and
            // 200000 gives 210000, past word 15's close at 158000, so the result stays 15.
            ReflectionHelpers.setField(game, "currentTimer", System.currentTimeMillis() - 10000 - into);
            // searchCurrentWord is private and is called by reflection. Its int result comes back
            // boxed and is cast back to int.
            found.add(String.valueOf((int) ReflectionHelpers.callInstanceMethod(game, "searchCurrentWord")));
        }
        assertEquals("[-1, 1, 1, 1, 8, 15]", found.toString());

        List<String> levels = new ArrayList<>();
        // changeLevelText takes a zero-based word index: 0–4 give the first level, 5–8 the second,
        // 9–11 the third, 12–13 the fourth and 14 the fifth. -1, before any word, also shows the
        // first.
        for (int word : new int[] {-1, 0, 4, 5, 8, 9, 11, 12, 13, 14}) {
            ReflectionHelpers.callInstanceMethod(game, "changeLevelText", ClassParameter.from(int.class, word));
            levels.add(text(game, R.id.txtNivell));
        }
        assertEquals("[Primer nivell, Primer nivell, Primer nivell, Segon nivell, Segon nivell, Tercer nivell, "
                + "Tercer nivell, Quart nivell, Quart nivell, Cinquè nivell]", levels.toString());

        // Destroyed, the game has cancelled its timers: none takes a task any more.
        controller.destroy();
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // reaching fail means the field still accepts tasks. A null field would throw
        // NullPointerException instead and also fail the test.
        for (String name : new String[] {"timer", "timerSync", "waitingTimer"}) {
            try {
                ((Timer) ReflectionHelpers.getField(game, name)).schedule(new TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 60000);
                fail(name + " still runs");
            } catch (IllegalStateException cancelled) {
            }
        }
    }

    @Test
    public void timeUtilsSplitTheRemainingTime() {
        // The remaining time is the second argument less the first: 4725 − 1000 = 3725. From that,
        // 3725 / 3600 gives 1 hour, 3725 / 60 gives 62 minutes in total rather than the remainder
        // after the hour, and 3725 mod 60 gives 5 seconds.
        TimeUtils time = new TimeUtils(1000, 4725);
        assertEquals(3725, time.getRemainingTime());
        assertEquals(1, time.getHourFromTimestamp(3725));
        assertEquals(62, time.getMinuteFromTimestamp(3725));
        assertEquals(5, time.getSecondsFromTimestamp(3725));
    }
}
