/*
 * Plays the phrase game through Host, starting from the main menu, and checks placement, scoring,
 * the game-over screen, the ranking and the review. Game state is read from the FraseShared
 * singleton, whose current index and answered phrases change as the game advances. parts() and
 * solve() work out the views to drag from the current phrase, so they must be called while the
 * wanted phrase is the current one. Every test begins with startGame(), and close() shuts Host
 * down after each test.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorlezo.customs.CustomTextView;
import com.lorlezo.dataModel.Frase;
import com.lorlezo.dataModel.FraseShared;

import dorrevex.screens.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phrase game from the game menu: parts dragged into order, game over, ranking and review. */
@RunWith(RobolectricTestRunner.class)
public class PhraseGameTest {

    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void startGame() throws Exception {
        host.launch();
        host.waitFor("MainMenuActivity", 20);
        host.command("wait 0.5");
        host.command("tap ButtonPlay22");
        host.command("tap ButtonFraseDesfeta");
        host.waitFor("FraseDefestaSeparatorActivity", 5);
        // The 1.6 s wait gives the separator screen time before its button is tapped and the game
        // itself opens.
        host.command("wait 1.6");
        host.command("tap button");
        host.waitFor("FraseDefestaActivity", 5);
        host.command("wait 0.5");
    }

    /** The parts of the phrase in front, in their order. */
    private static List<String> parts() {
        Frase frase = FraseShared.getInstance().getFraseAt(FraseShared.getInstance().getCurrentFrase());
        List<String> parts = new ArrayList<>();
        Set<Integer> used = new HashSet<>();
        // Each entry of getOrderArray lists, for one position, the part numbers that fit there,
        // separated by |. The first number not yet used is taken, so interchangeable parts land on
        // distinct views: entries 3, 1|4, 1|4 give frase_3, frase_1, frase_4.
        for (String entry : frase.getOrderArray()) {
            for (String alternative : entry.split("\\|")) {
                // HashSet.add returns false for a number already taken, which moves on to the next
                // alternative. An entry whose alternatives are all taken adds nothing.
                if (used.add(Integer.parseInt(alternative))) {
                    parts.add("frase_" + alternative);
                    break;
                }
            }
        }
        return parts;
    }

    /** Drags the parts of the phrase in front in their order, each after the given pause. */
    private Frase solve(double pause) throws Exception {
        Activity activity = host.front();
        // The phrase is captured before the drags because the current index can move once it is
        // solved, and the caller needs the phrase just solved.
        Frase frase = FraseShared.getInstance().getFraseAt(FraseShared.getInstance().getCurrentFrase());
        for (String part : parts()) {
            host.command("drag " + part);
            host.command("wait " + pause);
        }
        // The same activity must still be in front after the last drag, so the advance to the next
        // phrase happens after solve returns.
        assertEquals(activity, host.front());
        return frase;
    }

    @Test
    public void aPhraseInOrderIsSolvedAndScoredAndAWrongPartRefused() throws Exception {
        startGame();
        Activity game = host.front();
        Frase frase = FraseShared.getInstance().getFraseAt(0);
        // The first alternative for position two is dragged before position one and must be
        // refused, so nothing is shown and no part is counted.
        int second = Integer.parseInt(frase.getOrderArray()[1].split("\\|")[0]);
        host.command("drag frase_" + second);
        host.command("wait 0.7");
        assertEquals("", text(game, R.id.answeredFrase));
        assertEquals(0, frase.getAnsweredParts());

        solve(1.6);
        // The joined text leaves a space after L'. Closing that gap makes it equal to the full
        // phrase.
        assertEquals(frase.getFraseFull(), text(game, R.id.answeredFrase).trim().replace("L' ", "L'"));
        // frase_1 is checked for the colour it takes once it has been placed.
        assertEquals(Color.parseColor("#F3BBB3"), ((CustomTextView) game.findViewById(R.id.frase_1)).getCurrentTextColor());
        // Ten parts of 5 points and the phrase's 100; no placement came within the bonus time.
        assertEquals(150, FraseShared.getInstance().getIntSharedScore());
        assertEquals(1, FraseShared.getInstance().getCorrectFrases());

        // Paused before the advance to the next phrase and closed with back: the game goes on as
        // with Continue.
        host.command("tap button_pause");
        host.command("back");
        // Back closes the pause dialog, and the advance still happens, leaving the current index
        // at 1.
        host.waitUntil(() -> host.front() != game, 5);
        assertEquals(1, FraseShared.getInstance().getCurrentFrase());
    }

    @Test
    public void theFifthPhraseCompletedRightAfterAnAdvanceOpensOneGameOver() throws Exception {
        startGame();
        List<String> fifth = null;
        for (int phrase = 0; phrase < 4; phrase++) {
            // Loop indexes 0–3 are the first four phrases. At index 3 the test first visits the
            // fifth phrase and places part of it.
            if (phrase == 3) {
                // Nine parts of the fifth phrase placed first, then back to the fourth.
                host.command("tap nextFrase");
                host.command("wait 0.5");
                // Read while the fifth phrase is current. This is the only place fifth is set
                // before it is used after the loop, and it must hold at least ten parts.
                fifth = parts();
                for (String part : fifth.subList(0, 9)) {
                    host.command("drag " + part);
                }
                host.command("tap prevFrase");
                host.command("wait 0.5");
            }
            Activity tab = host.front();
            solve(0);
            // After each solve the test waits for that tab to leave the front before going on.
            host.waitUntil(() -> host.front() != tab, 5);
        }
        // The last part placed between the end of the fourth phrase's audio and its advance.
        host.command("wait 1.5");
        host.command("drag " + fifth.get(9));
        // Only one game-over screen may open: six seconds later the very same instance must still
        // be in front, so no second one has replaced it.
        Activity over = host.waitFor("FraseDefestaGameOverActivity", 20);
        host.command("wait 6");
        assertSame(over, host.front());
    }

    @Test
    public void fiveSolvedPhrasesEndTheGameWithTheirScoreRankingAndReview() throws Exception {
        startGame();
        for (int phrase = 0; phrase < 5; phrase++) {
            // Parts are dragged 0.1 s apart, and the test waits 2.5 s after each phrase for the
            // advance.
            solve(0.1);
            host.command("wait 2.5");
        }
        Activity over = host.waitFor("FraseDefestaGameOverActivity", 20);
        host.command("wait 2");
        int score = FraseShared.getInstance().getIntSharedScore();
        // Each phrase gives at least 10 × 5 + 100 = 150, so five give 750. Twenty points per full
        // second come on top, and anything beyond that must come in steps of 10.
        int timeScore = 20 * FraseShared.getInstance().getFullSeconds();
        assertTrue("score " + score, score >= 750 + timeScore && (score - 750 - timeScore) % 10 == 0);
        // The score is shown as four zero-padded digits across the four score views; 980, for
        // example, reads 0, 9, 8, 0.
        assertEquals(String.format("%04d", score), text(over, R.id.xgc_scoreText0) + text(over, R.id.xgc_scoreText1)
                + text(over, R.id.xgc_scoreText2) + text(over, R.id.xgc_scoreText3));
        assertTrue(text(over, R.id.correctAnswersText).startsWith("HE RESOLT LES 5 FRASES"));

        host.command("tap button_ranking");
        host.command("type userName ROSA");
        // The score is entered under ROSA. Row 0 must then hold that name and the game's score,
        // shown in red.
        host.command("tap add_button");
        TableRow row = (TableRow) host.front().findViewById(R.id.ranking_table_row_0);
        assertEquals("ROSA", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(String.valueOf(score), ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(Color.RED, ((TextView) row.getChildAt(2)).getCurrentTextColor());

        host.command("tap button_share");
        // button_share is tapped first, and the review must still open after it.
        host.command("tap button_resume");
        Activity review = host.waitFor("FraseDefestaResumeActivity", 5);
        // getAnsweredfrasesArray holds the solved phrases, and the review opens on the first of
        // them.
        Frase first = FraseShared.getInstance().getAnsweredfrasesArray().get(0);
        assertEquals(first.getFraseFull() + " / " + first.getFraseAuthor(), text(review, R.id.correctFrase));
        assertEquals("5 FRASES ENCERTADES", text(review, R.id.frases_completed_text));
    }
}
