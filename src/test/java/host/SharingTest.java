/*
 * Reaches the live game-over screen by starting it from the main menu with 9 correct answers and
 * two empty 15-slot answer arrays, then drives its Twitter and Facebook buttons through Host.
 * Twitter requests go to the StandIn server, whose plain-http endpoints StandIn sets for
 * twitter4j, and the tests read back its timeline; the Facebook test reads the posts recorded by
 * WebDialog. gameOver() runs before each test and close() after it, so each test starts with a
 * fresh server and a cleared Twitter dialog.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.WebDialog;
import com.lorlezo.dataModel.SocialShare;
import com.lorlezo.dorrevex.GranDictatDirecteGameOverActivity;
import com.lorlezo.util.SocialStatus;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import twitter4j.auth.AccessToken;

/** Sharing a result from a game-over screen (the live one; the other two share the same path). */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * The expected shared text, whose 9 and 15 match the correct extra and the array sizes set in
     * gameOver().
     */
    private static final String RESULT = "He encertat 9 paraules de 15 al joc d'El Gran Dictat en Directe http://app.example/Android";

    private final Host host = new Host();
    private StandIn server;

    @Before
    public void gameOver() throws Exception {
        // The dialog is set through a static setter, so it is cleared here to keep one test's
        // dialog from carrying over into the next.
        SocialShare.setTwitterDialog(null);
        server = new StandIn("--version", "0");
        RuntimeEnvironment.getApplication().getSharedPreferences("USER_DATA", 0).edit().putBoolean("firstRun", false).commit();
        host.launch();
        Activity menu = host.waitFor("MainMenuActivity", 20);
        Bundle result = new Bundle();
        result.putStringArray("SOLUCIONS", new String[15]);
        result.putStringArray("RESPOSTES_JUGADOR", new String[15]);
        menu.startActivity(new Intent(menu, GranDictatDirecteGameOverActivity.class).putExtra("correct", 9).putExtras(result));
        host.waitFor("GranDictatDirecteGameOverActivity", 5);
    }

    @After
    public void close() {
        host.close();
        server.close();
    }

    private void signIn(SocialStatus status) throws Exception {
        host.command("tap btnTwitter");
        // The first tap signs in. The token is read through a separate SocialStatus over the same
        // application, so waitUntil polls until it has been stored.
        host.waitUntil(() -> status.getTwitterAccessToken() != null, 5);
        host.command("wait 0.3");
    }

    private static String message() {
        return String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void signInToTwitterThenPostTheResult() throws Exception {
        SocialStatus status = new SocialStatus(RuntimeEnvironment.getApplication());
        signIn(status);
        // Access tokens issued by the server start with 1-at.
        assertTrue(status.getTwitterAccessToken().getToken().startsWith("1-at"));
        // With a token now stored, the same button posts the result.
        host.command("tap btnTwitter");
        host.command("wait 1");
        assertTrue(message().contains("S'ha publicat el resultat a Twitter"));
        // A plain-http URL, so the proxy properties route it to the server, whose timeline must
        // contain the posted text.
        try (InputStream in = new URL("http://api.twitter.com/1.1/statuses/user_timeline.json").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"text\":\"" + RESULT + "\""));
        }
    }

    @Test
    public void aRefusedPostShowsTheErrorAndAnExpiredTokenIsDropped() throws Exception {
        SocialStatus status = new SocialStatus(RuntimeEnvironment.getApplication());
        signIn(status);
        host.command("tap btnTwitter");
        host.command("wait 1");
        // button1 closes the success alert before the same result is posted again.
        host.command("tap button1");
        // The same result again: the API refuses a duplicate status.
        host.command("tap btnTwitter");
        host.command("wait 1");
        assertTrue(message().contains("TWITTER: HI HA HAGUT UN ERROR, INTENTA-HO DE NOU"));
        host.command("tap button1");

        // A token whose value starts with 1-expired. After the next tap the app must have cleared
        // the stored token.
        status.setTwitterAccessToken(new AccessToken("1-expired", "secret"));
        host.command("tap btnTwitter");
        host.command("wait 1");
        assertEquals(null, status.getTwitterAccessToken());
    }

    @Test
    public void theFacebookButtonPostsTheResult() throws Exception {
        host.command("tap btnFacebook");
        assertEquals("S'ha publicat el resultat a Facebook", message());
        // The last entry of WebDialog.getPosts is the post made by this tap.
        Bundle post = WebDialog.getPosts().get(WebDialog.getPosts().size() - 1);
        assertEquals(RESULT, post.getString("description"));
    }
}
