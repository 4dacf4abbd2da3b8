/*
 * Checks that ManagedTaskTracker keeps a running task alive while its activity is recreated. A
 * task is started under a name, then the tracker saves its state to a Bundle and cancels its
 * listeners. A tracker rebuilt from that Bundle can then reattach a new listener by the same name.
 * The result reaches only the listener attached last, and only once, whether the task ends before
 * or after the reattach.
 */
package com.teldaren.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ManagedTaskTrackerTest {
    /**
     * Keeps the last result handed to it; null means it was never called.
     */
    static class Recorder extends BaseTaskListener {
        Object result;

        @Override
        public void handleResult(Object result) {
            this.result = result;
        }
    }

    static class GatedTask extends ListenableAsyncTask<Object, Object, Object> {
        /**
         * Blocks doInBackground until the test counts down, so the test decides whether the task
         * ends before or after the reattach.
         */
        final CountDownLatch gate = new CountDownLatch(1);

        @Override
        protected Object doInBackground(Object... params) {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Echoes the first parameter, so each test can tell that the result came from its own
            // run.
            return "done " + params[0];
        }
    }

    /** The activity goes away while the task runs; its successor finds the task again through the saved state. */
    private static ManagedTaskTracker recreate(ManagedTaskTracker tracker) {
        Bundle state = new Bundle();
        tracker.saveState(state);
        // After cancelAll the first listener never gets the result, yet the task keeps running, as
        // finish shows later.
        tracker.cancelAll();
        return ManagedTaskTracker.fromBundle(state);
    }

    private static void finish(GatedTask task) throws Exception {
        task.gate.countDown();
        // get waits for the background result. The listener only receives it once the main looper
        // runs the posted completion, hence the idle.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reattachedListenerGetsTheResult() throws Exception {
        ManagedTaskTracker tracker = new ManagedTaskTracker();
        Recorder first = new Recorder();
        GatedTask task = new GatedTask();
        tracker.execute("load", task, first, "a");

        ManagedTaskTracker next = recreate(tracker);
        Recorder second = new Recorder();
        assertTrue(next.reattach("load", second));
        finish(task);

        assertEquals("done a", second.result);
        assertNull(first.result);
        // A reattach succeeds once per name: after delivery the name is gone, and a tracker with
        // nothing saved knows no such task.
        assertFalse(next.reattach("load", new Recorder()));
        assertFalse(new ManagedTaskTracker().reattach("load", new Recorder()));
    }

    @Test
    public void resultOfTaskFinishedWhileDetachedIsHandedOverOnReattach() throws Exception {
        ManagedTaskTracker tracker = new ManagedTaskTracker();
        GatedTask task = new GatedTask();
        tracker.execute("load", task, new Recorder(), "b");
        ManagedTaskTracker next = recreate(tracker);
        finish(task);

        Recorder late = new Recorder();
        // The task ended while no listener was attached, so the tracker held the result and hands
        // it over during the reattach itself.
        assertTrue(next.reattach("load", late));
        assertEquals("done b", late.result);
        assertFalse(next.reattach("load", new Recorder()));
    }
}
