/*
 * Plain JUnit tests of CountDownTimer's thread handling: a cancelled timer can be started again
 * and runs to its target, and cancel ends a paused count. The start helper finds the worker thread
 * by comparing the live threads before and after start(), so the tests can join it.
 */
package com.lorlezo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

public class CountDownTimerTest {

    private static CountDownTimer timer(long millisInFuture, long interval) {
        // Null first argument and empty callbacks, since only the counting and the thread
        // behaviour are under test.
        return new CountDownTimer(null, millisInFuture, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onCancel(long millisUntilFinished) {
            }
        };
    }

    /** Starts the timer and gives back the thread that it started. */
    private static Thread start(CountDownTimer timer) {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        timer.start();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The worker is recognized by its "CountDownTimer" name among threads that did not
            // exist before start().
            if (thread.getName().equals("CountDownTimer") && !before.contains(thread)) {
                return thread;
            }
        }
        throw new AssertionError("no counter thread");
    }

    @Test
    public void startsAgainAfterCancelAndCountsToItsTarget() throws Exception {
        CountDownTimer timer = timer(50, 10);
        Thread first = start(timer);
        timer.cancel();
        first.join(2000);
        start(timer).join(2000);
        assertTrue(timer.getCurrentCountDownMillis() >= 50);
        assertFalse(timer.isRunning());
    }

    @Test
    public void cancelWhilePausedEndsTheCount() throws Exception {
        CountDownTimer timer = timer(1000, 10);
        // Paused before it starts, the count cannot advance, so only cancel can end the thread.
        timer.pause();
        Thread thread = start(timer);
        Thread.sleep(50);
        timer.cancel();
        thread.join(2000);
        // join returns after 2000 ms even if the thread still runs, so liveness is checked
        // separately.
        assertFalse(thread.isAlive());
    }
}
