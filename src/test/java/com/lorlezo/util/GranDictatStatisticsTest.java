/*
 * Robolectric tests of GranDictatStatistics' achievement events: streaks of right answers at set
 * counts, and an all-fast event. The events are read back from the log under the class's tag.
 * Static fields are reset by reflection and resetEGD before each test. The first test also calls
 * resetEGD midway to show which records survive a game reset.
 */
package com.lorlezo.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GranDictatStatisticsTest {

    @Before
    public void newProcess() {
        // The streak and speed records last for the process; each test starts as a new one.
        ReflectionHelpers.setStaticField(GranDictatStatistics.class, "currentAchievement", -1);
        ReflectionHelpers.setStaticField(GranDictatStatistics.class, "enCincoSegundos", true);
        GranDictatStatistics.resetEGD(RuntimeEnvironment.getApplication());
        ShadowLog.clear();
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GranDictatStatistics")) {
            // Only achievement lines are kept; any other output under the tag is ignored.
            if (item.msg.startsWith("CONSEGUIDO") || item.msg.startsWith("TODO")) {
                events.add(item.msg);
            }
        }
        return events;
    }

    @Test
    public void streakEventsFireInOrderAndOnce() {
        boolean[] game = {true, true, true, true, false, true, true, true, true, true,
                true, true, true, true, true};
        for (boolean answer : game) {
            GranDictatStatistics.updateAnswersWithAnswer(answer);
        }
        // A run of four does not count; the run of ten from the sixth answer sends 5, then, with
        // the fifteenth answer, the all-fast event (no answer was timed) and 10.
        assertEquals("[CONSEGUIDO CON 5 ACIERTOS, TODO EN MENOS DE CINCO SEGUNDOS, CONSEGUIDO CON 10 ACIERTOS]",
                events().toString());
        // Wrong answers count too: all fifteen answers, including the false one, make up the
        // question number.
        assertEquals(15, GranDictatStatistics.getQuestionNumber());

        GranDictatStatistics.resetEGD(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 15; i++) {
            GranDictatStatistics.updateAnswersWithAnswer(true);
        }
        // The 5 and 10 events are not sent again; 14 and 15 follow.
        assertEquals("[CONSEGUIDO CON 5 ACIERTOS, TODO EN MENOS DE CINCO SEGUNDOS, CONSEGUIDO CON 10 ACIERTOS, "
                + "CONSEGUIDO CON 14 ACIERTOS, TODO EN MENOS DE CINCO SEGUNDOS, CONSEGUIDO CON 15 ACIERTOS]",
                events().toString());
    }

    @Test
    public void aSlowAnswerBlocksTheAllFastEvent() {
        // Sets the timing start to six seconds ago, so endTime records an answer slower than five
        // seconds.
        ReflectionHelpers.setStaticField(GranDictatStatistics.class, "startTimestamp", System.currentTimeMillis() - 6000);
        GranDictatStatistics.endTime();
        for (int i = 0; i < 15; i++) {
            GranDictatStatistics.updateAnswersWithAnswer(false);
        }
        assertEquals("[]", events().toString());
    }
}
