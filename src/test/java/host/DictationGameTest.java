/*
 * Robolectric end-to-end tests that drive the app through the host's commands (launch, tap, type,
 * done, wait, shake, back) and check views and static game state. Each test walks from the main
 * menu into the dictation game; the helpers stop either at the level separator or at the first
 * word. The tests cover the word's audio and countdown, the bonus for an early answer, and a full
 * five-level game with its game-over score, per-word review and ranking entry. close() shuts the
 * host down after every test.
 */
package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorlezo.dataModel.DictatShared;
import com.lorlezo.dataModel.Word;
import com.lorlezo.dorrevex.GranDictactActivity;

import dorrevex.screens.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A whole dictation game from the game menu, its game-over, review and ranking screens. */
@RunWith(RobolectricTestRunner.class)
public class DictationGameTest {

    private final Host host = new Host();

    @After
    public void close() {
        host.close();
    }

    /**
     * Points for a right word on levels 1 to 5, indexed by level - 1.
     */
    private static final int[] POINTS = {15, 25, 75, 150, 300};

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void toTheSeparator() throws Exception {
        host.launch();
        host.waitFor("MainMenuActivity", 20);
        host.command("wait 0.5");
        host.command("tap ButtonPlay22");
        host.command("tap ButtonGranDictat");
    }

    /** From the start to the first level's first word. */
    private void toTheFirstWord() throws Exception {
        toTheSeparator();
        host.waitFor("GranDictatLevelSeparatorActivity", 20);
        host.command("wait 1.6");
        host.command("tap button");
    }

    @Test
    public void theWordSoundsFromTheAssetsThenTheCountdownStartsAndAShakeReplaysIt() throws Exception {
        toTheFirstWord();
        Activity game = host.waitFor("GranDictactActivity", 5);
        host.command("wait 0.5");
        Word word = ReflectionHelpers.getStaticField(GranDictactActivity.class, "currentWord");
        String audio = "assets/" + word.getWordAudio();
        // After 0.5 s the word is still sounding and the display still shows the full 15 seconds,
        // so the countdown has not begun.
        assertEquals("15.", text(game, R.id.seconds));
        assertTrue(host.playing().contains(audio));
        host.command("wait 1.0");
        assertEquals("14.", text(game, R.id.seconds));
        // A second later the countdown has started and the audio has stopped. A shake must start
        // it again.
        assertFalse(host.playing().contains(audio));
        host.command("shake");
        assertTrue(host.playing().contains(audio));
    }

    @Test
    public void aPauseClosedWithBackWhileTheWordSoundsStartsTheCountdownAsContinueDoes() throws Exception {
        toTheFirstWord();
        Activity game = host.waitFor("GranDictactActivity", 5);
        host.command("wait 0.3");
        host.command("tap button_pause");
        host.command("back");
        host.command("wait 1.5");
        // Paused at 0.3 s and closed with back. The display then reads 13, so the countdown ran on
        // after the pause instead of staying stopped.
        assertEquals("13.", text(game, R.id.seconds));
    }

    @Test
    public void anAnswerBeforeTheCountdownStartsEarnsTheWholeBonus() throws Exception {
        toTheFirstWord();
        host.command("wait 1.2");
        Word first = ReflectionHelpers.getStaticField(GranDictactActivity.class, "currentWord");
        host.command("type DictatEditText " + first.getWordString());
        host.command("done DictatEditText");
        // currentWord being replaced marks the first answer as handled and the second word as
        // shown.
        host.waitUntil(() -> ReflectionHelpers.getStaticField(GranDictactActivity.class, "currentWord") != first, 5);
        Word second = ReflectionHelpers.getStaticField(GranDictactActivity.class, "currentWord");
        int before = DictatShared.getInstance().getGameScore();
        // Answered while the word still sounds: the countdown shows its start, 15.0 seconds.
        host.command("type DictatEditText " + second.getWordString());
        host.command("done DictatEditText");
        // The wait grows with the word: 0.1 s per character plus 0.3 s, so a five-letter word
        // waits 0.8 s.
        host.command("wait " + (0.1 * second.getWordString().length() + 0.3));
        // 15 points for a level-1 word plus 15 times the 15 seconds shown, 240 in all.
        assertEquals(15 + 15 * 15, DictatShared.getInstance().getGameScore() - before);
    }

    @Test
    public void aWholeGameEndsWithItsCountScoreReviewAndRanking() throws Exception {
        toTheSeparator();
        List<String> levels = new ArrayList<>();
        int correct = 0;
        int base = 0;
        int maxBonus = 0;
        int answered = 0;
        for (int level = 1; level <= 5; level++) {
            Activity separator = host.waitFor("GranDictatLevelSeparatorActivity", 20);
            levels.add(text(separator, R.id.level_title_text) + " / " + text(separator, R.id.level_words_text));
            host.command("wait 1.6");
            host.command("tap button");
            // Level n has 6 - n words: 5, 4, 3, 2 and 1, fifteen in all.
            for (int w = 0; w < 6 - level; w++) {
                host.waitFor("GranDictactActivity", 5);
                host.command("wait 1.2");
                Word word = ReflectionHelpers.getStaticField(GranDictactActivity.class, "currentWord");
                answered++;
                // Right answers in every form the game accepts; every third answer wrong.
                String answer = answered % 3 == 0 ? word.getWordString() + "X"
                        : answered % 3 == 1 ? word.getWordString().replace('·', '.').toLowerCase()
                        : word.getWordString().replace('·', answered % 2 == 0 ? ' ' : '-');
                // Counting answered from 1: answers 3, 6, 9, 12 and 15 are wrong; 1, 4, 7, 10 and
                // 13 are lower case with '.'; 2, 8 and 14 replace '·' with a space, and 5 and 11
                // with a hyphen.
                if (answered % 3 != 0) {
                    correct++;
                    base += POINTS[level - 1];
                    // The bonus per right word is bounded above by 16 times its points, so the
                    // total must lie above base and at most base + maxBonus.
                    maxBonus += 16 * POINTS[level - 1];
                }
                host.command("type DictatEditText " + answer);
                host.command("done DictatEditText");
                // The wait scales with the word, 0.2 s per character plus 1.5 s, before the next
                // word is read.
                host.command("wait " + (0.2 * word.getWordString().length() + 1.5));
            }
        }
        assertEquals("[PRIMER NIVELL / 5 PARAULES, SEGON NIVELL / 4 PARAULES, TERCER NIVELL / 3 PARAULES, "
                + "QUART NIVELL / 2 PARAULES, CINQUÈ NIVELL / 1 PARAULA]", levels.toString());

        Activity over = host.waitFor("GranDictatGameOverActivity", 20);
        int score = DictatShared.getInstance().getGameScore();
        assertEquals(10, DictatShared.getInstance().getNumberOfCorrectWords());
        // Ten of the fifteen answers are right, matching the game's own count.
        assertEquals(10, correct);
        assertTrue("score " + score, score > base && score <= base + maxBonus);
        String digits = text(over, R.id.xgc_scoreText0) + text(over, R.id.xgc_scoreText1) + text(over, R.id.xgc_scoreText2)
                + text(over, R.id.xgc_scoreText3) + text(over, R.id.xgc_scoreText4);
        // The five digit views together show the score zero-padded to five digits, so 1234 reads
        // 01234.
        assertEquals(String.format("%05d", score), digits);
        assertTrue(text(over, R.id.correctAnswersText).startsWith("DE 15 PARAULES, N'HE ENCERTAT 10 I HE OBTINGUT " + score));

        // The review: the third word was answered wrong, the fourth right.
        host.command("tap button_resume");
        Activity review = host.waitFor("GranDictatResumeActivity", 5);
        // Two taps move the review from the first word to the third, index 2.
        host.command("tap nextWord");
        host.command("tap nextWord");
        Word third = DictatShared.getInstance().getWordAt(2);
        assertEquals(third.getWordString() + "X", text(review, R.id.correctWord));
        assertEquals(third.getWordString(), text(review, R.id.answeredWord));
        ImageView image = (ImageView) review.findViewById(R.id.correctWordImage);
        // The third answer was the wrong "X" form, so the review shows the error image.
        assertEquals(R.drawable.img_error, shadowOf(image.getBackground()).getCreatedFromResId());
        host.command("tap nextWord");
        assertEquals(DictatShared.getInstance().getWordAt(3).getWordString(), text(review, R.id.correctWord));
        assertEquals(R.drawable.img_ok, shadowOf(image.getBackground()).getCreatedFromResId());
        assertEquals("PRIMER NIVELL", text(review, R.id.level_text));
        // Level 1's five answers were numbers 1 to 5, and only the third was wrong, leaving 4
        // right.
        assertEquals("4 PARAULES ENCERTADES", text(review, R.id.correct_words));

        // The ranking stores the score under the typed name and marks its row.
        host.command("back");
        host.command("tap button_ranking");
        host.command("type userName MARTA");
        host.command("tap add_button");
        TableRow row = (TableRow) host.front().findViewById(R.id.ranking_table_row_0);
        assertEquals("MARTA", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals(String.valueOf(score), ((TextView) row.getChildAt(2)).getText().toString());
        // Row 0's second and third cells hold the name and the score; the red colour sets the new
        // entry apart.
        assertEquals(Color.RED, ((TextView) row.getChildAt(1)).getCurrentTextColor());
    }
}
