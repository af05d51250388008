/*
 * Robolectric tests that start a StandIn with options named as StandInServer's flags, launch the
 * app through Host, drive it with text commands, and then read back what the app stored or shows.
 * They check shared preferences, view visibility, the latest dialog and the front activity's
 * intent. Each test must assign server before the app starts, because stop() closes both host and
 * server after every test.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.lorlezo.dataModel.DataBaseHelper;

import dorrevex.screens.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Time sync, the live-programme bar, content updates and push messages, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    /**
     * JUnit makes a new instance for each test, so no Host carries over from one test to the next.
     */
    private final Host host = new Host();
    private StandIn server;

    @After
    public void stop() {
        host.close();
        server.close();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, the same private store the app writes its settings to.
     */
    private SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    @Test
    public void timeShiftFollowsTheServerClock() throws Exception {
        server = new StandIn("--offset", "-30", "--version", "0");
        host.launch();
        host.waitFor("PreHomeActivity", 20);
        long shift = prefs("USER_DATA").getLong("timeShift", 0);
        assertTrue("timeShift " + shift, Math.abs(shift - 30000) < 1000);
        host.command("tap imgBtnClose");
        assertEquals("MainMenuActivity", host.front().getClass().getSimpleName());
    }

    @Test
    public void barFollowsTheProgrammeState() throws Exception {
        File words = File.createTempFile("words", ".txt");
        Files.write(words.toPath(), "CASA\nGAT\n".getBytes("UTF-8"));
        server = new StandIn("--version", "0", "--lead", "3", "--spacing", "0.5", "--window", "0.5",
                "--words", words.getPath());
        // Marked as not the first run, the start should reach MainMenuActivity directly, where the
        // other tests stop at PreHomeActivity first. commit() writes the value before launch
        // rather than in the background.
        prefs("USER_DATA").edit().putBoolean("firstRun", false).commit();
        host.launch();
        Activity menu = host.waitFor("MainMenuActivity", 20);
        host.command("wait 0.5");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.barButtonWithProgram).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.barButtonWithoutProgram).getVisibility());
        // 0.5 s plus these 4 s puts the clock past the programme's 4 s end.
        host.command("wait 4");
        host.command("tap ButtonPlay2");
        host.command("tap ButtonBack");
        Activity resumed = host.front();
        // The menu asks again on resume; the answer may take a while on a slow machine.
        host.waitUntil(() -> resumed.findViewById(R.id.barButtonWithProgram).getVisibility() == View.GONE, 5);
        assertEquals(View.GONE, resumed.findViewById(R.id.barButtonWithProgram).getVisibility());
        assertEquals(View.VISIBLE, resumed.findViewById(R.id.barButtonWithoutProgram).getVisibility());
    }

    /**
     * True only while the most recent dialog Robolectric has seen is still showing: with no dialog
     * yet, or only an old dismissed one, it is false.
     */
    private static boolean offered() {
        Dialog offer = ShadowDialog.getLatestDialog();
        return offer != null && offer.isShowing();
    }

    @Test
    public void anUpdateRefusedIsOfferedAtTheNextStartThenDownloadedReadAndNotOfferedAgain() throws Exception {
        // --version 2 offers content newer than what the app starts with, since egdResVersion
        // reads as 0 when unset.
        server = new StandIn("--version", "2");
        host.launch();
        host.waitFor("PreHomeActivity", 20);
        // button2 refuses the offer. Closing and backing out then leaves no activity in front, so
        // the next launch is a new start.
        host.command("tap button2");
        host.command("tap imgBtnClose");
        host.command("back");
        assertEquals(null, host.front());

        host.command("launch");
        // Polls for at most 80 × 0.25 s = 20 s, stopping as soon as the offer shows.
        for (int i = 0; i < 80 && !offered(); i++) {
            host.command("wait 0.25");
        }
        assertEquals("SplashActivity", host.front().getClass().getSimpleName());
        host.command("tap button1");
        host.waitFor("MainMenuActivity", 20);
        // Accepting is expected to store the downloaded flag, version 2 and the new content's
        // words for level 1.
        assertTrue(prefs(DataBaseHelper.PREFS_NAME).getBoolean("descargado", false));
        assertEquals(2, prefs("version").getInt("egdResVersion", 0));
        assertTrue(new DataBaseHelper(RuntimeEnvironment.getApplication()).getAllWordsForLavel(1).containsValue("NIU"));

        // On this start the stored version equals the offered 2, so after a second no dialog is
        // showing; the earlier, dismissed one gives false.
        host.command("back");
        host.command("launch");
        host.waitFor("MainMenuActivity", 20);
        host.command("wait 1");
        assertFalse(offered());
    }

    @Test
    public void aBrokenPackageOpensTheMenuAndStoresNothing() throws Exception {
        File empty = Files.createTempDirectory("content").toFile();
        server = new StandIn("--version", "2", "--content", empty.getPath());
        host.launch();
        host.waitFor("PreHomeActivity", 20);
        host.command("tap button1");
        host.waitFor("MainMenuActivity", 20);
        assertFalse(prefs(DataBaseHelper.PREFS_NAME).getBoolean("descargado", false));
        assertEquals(0, prefs("version").getInt("egdResVersion", 0));
    }

    @Test
    public void aPushOpensTheMainMenuWithItsData() throws Exception {
        server = new StandIn("--version", "0");
        host.launch();
        host.waitFor("PreHomeActivity", 20);
        // The payload should reach MainMenuActivity unchanged, as the com.parse.Data extra, within
        // 5 s.
        host.command("push {\"alert\":\"Avui, programa en directe\"}");
        Activity menu = host.waitFor("MainMenuActivity", 5);
        assertEquals("{\"alert\":\"Avui, programa en directe\"}", menu.getIntent().getStringExtra("com.parse.Data"));
    }
}
