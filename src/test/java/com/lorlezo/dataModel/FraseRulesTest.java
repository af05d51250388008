/*
 * Robolectric tests of the phrase game's rules, run against the shared singletons FraseShared,
 * FraseDesfetaStatistics and FraseDefestaBonusCounter. newGame resets all three before every test,
 * because their state would otherwise carry over between tests. It also swaps in a handler that
 * records which phrase tab each navigation message asks for. Statistics events are checked through
 * the log lines and counters the statistics class leaves behind.
 */
package com.lorlezo.dataModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.lorlezo.util.FraseDefestaBonusCounter;
import com.lorlezo.util.FraseDesfetaStatistics;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The rules the phrase game rests on. */
@RunWith(RobolectricTestRunner.class)
public class FraseRulesTest {

    private final List<Integer> tabs = new ArrayList<>();

    @Before
    public void newGame() {
        FraseShared.getInstance().initSharedData();
        // dispatchMessage is overridden instead of handleMessage, so each message is only
        // recorded, never acted on.
        FraseShared.getInstance().setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(android.os.Message msg) {
                tabs.add(msg.getData().getInt("current_frase"));
            }
        });
        FraseDesfetaStatistics.resetFraseDesfeta(RuntimeEnvironment.getApplication());
        FraseDefestaBonusCounter.create();
    }

    @Test
    public void aPositionWithAlternativesAcceptsEachOfThemAndNothingElse() {
        Frase frase = new Frase(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        // Two entries allow 2 or 6 and one allows 4. The values 3 and 40 appear in none of them.
        frase.setOrderArray(new String[] {"2| 6", "4", "2| 6"});
        assertFalse(frase.checkAnswerPosition(3));
        assertTrue(frase.checkAnswerPosition(6));
        assertFalse(frase.checkAnswerPosition(40));
        assertTrue(frase.checkAnswerPosition(4));
        assertTrue(frase.checkAnswerPosition(2));
        // Only the three accepted answers count; the two refused ones add nothing.
        assertEquals(3, frase.getAnsweredParts());
    }

    @Test
    public void bonusMultiplierStepsByTenUpToSeventyThenHundred() {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            FraseShared.getInstance().setBonusMultiplier(true);
            shown.add(FraseShared.getInstance().getBonusMultiplier());
        }
        // Eight steps of ten would give 80, but the eighth step jumps to 100, and later steps stay
        // there.
        assertEquals("[10, 20, 30, 40, 50, 60, 70, 100, 100]", shown.toString());
        FraseShared.getInstance().setBonusMultiplier(false);
        // A false call resets the multiplier to "0" instead of stepping it down.
        assertEquals("0", FraseShared.getInstance().getBonusMultiplier());
    }

    @Test
    public void nextAndPreviousPhraseWrapAroundTheFiveTabs() {
        // From tab 0, previous wraps to 4; from 4, next wraps to 0. These six moves give the list
        // checked below.
        FraseShared.getInstance().goToPrevFrase();
        for (int i = 0; i < 5; i++) {
            FraseShared.getInstance().goToNextFrase();
        }
        // Messages queued on the main looper are delivered only when it is idled, so the list is
        // read after this call.
        ShadowLooper.idleMainLooper();
        assertEquals("[4, 0, 1, 2, 3, 4]", tabs.toString());
    }

    @Test
    public void solvedPhrasesAreCountedInTheirTimeBuckets() {
        long[][] times = ReflectionHelpers.getStaticField(FraseDesfetaStatistics.class, "sentencesMatrixTimes");
        // Phrase i's seconds go in column i of row 2. The values 9, 10 and 19 fall just below the
        // 10, 15 and 20 limits, and 20 falls in none of them.
        long[] seconds = {9, 10, 19, 20, 3};
        for (int i = 0; i < 5; i++) {
            times[2][i] = seconds[i];
            // The fifth phrase is left unfinished, so its 3 seconds must not count.
            if (i < 4) {
                ReflectionHelpers.setStaticField(FraseDesfetaStatistics.class, "currentSentence", i);
                FraseDesfetaStatistics.setFinishSentence();
            }
        }
        ShadowLog.clear();
        FraseDesfetaStatistics.sendStatistics();
        List<String> buckets = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FraseDesfetaStatistics")) {
            if (item.msg.startsWith("Una frase")) {
                buckets.add(item.msg);
            }
        }
        // The unfinished fifth phrase and the one of 20 seconds send nothing.
        assertEquals("[Una frase en menys de 10 segons, Una frase en menys de 15 segons, "
                + "Una frase en menys de 20 segons]", buckets.toString());
        // Each event also counts as a bonus; the first one sends the first-bonus event too.
        assertEquals(4, FraseDesfetaStatistics.getNumBonificacions());
    }

    @Test
    public void everyFiveHitsInARowSendTheStreakEvent() {
        for (int i = 0; i < 4; i++) {
            FraseDesfetaStatistics.decreaseAciertosRestantes();
        }
        // The reset discards the four hits counted so far, so five new hits are needed for a
        // streak.
        FraseDesfetaStatistics.resetAciertosRestantes();
        for (int i = 0; i < 9; i++) {
            FraseDesfetaStatistics.decreaseAciertosRestantes();
        }
        // One streak of five (with the first-bonus event); the four before the reset and after it
        // send nothing.
        assertEquals(2, FraseDesfetaStatistics.getNumBonificacions());
        // The tenth hit since the reset completes a second streak of five, and the first-bonus
        // event is not sent again.
        FraseDesfetaStatistics.decreaseAciertosRestantes();
        assertEquals(3, FraseDesfetaStatistics.getNumBonificacions());
    }
}
