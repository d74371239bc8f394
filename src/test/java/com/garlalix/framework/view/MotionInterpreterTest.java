/*
 * Feeds synthetic one- and two-pointer events to a MotionInterpreter and logs each handler
 * callback as a string, so every test compares the whole callback sequence. Each gesture opens
 * with begin and closes with end. Taps, long taps and two-finger taps appear in between only when
 * enabled and only when neither a drag nor an animation stop came first. Drags report the locked
 * axis, a delta per move and a release velocity. setUp enables both scroll axes, and tests change
 * options before their first event.
 */
package com.garlalix.framework.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.garlalix.framework.view.MotionInterpreter.ScrollAxis;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MotionInterpreterTest {
    private final List<String> calls = new ArrayList<String>();
    /**
     * Returned from onMotionBegin; when true, the gesture yields no tap.
     */
    private boolean animating = false;
    /**
     * Velocity from the latest onDragEnd; the tests check only its sign.
     */
    private float lastVelocity;
    private MotionInterpreter mi;
    private long downTime;

    @Before
    public void setUp() {
        mi = new MotionInterpreter(RuntimeEnvironment.getApplication(), new MotionInterpreter.OnMotionHandler() {
            public boolean onMotionBegin(MotionEvent e) { calls.add("begin"); return animating; }
            public void onMotionEnd(MotionEvent e) { calls.add("end"); }
            public void onOneFingerTap(MotionEvent e) { calls.add("tap"); }
            public void onTwoFingerTap(MotionEvent e) { calls.add("twoFingerTap"); }
            public void onLongTap(MotionEvent e) { calls.add("longTap"); }
            // Logged as the axis name and delta, for example UpDown 30.
            public void onDrag(MotionEvent e, ScrollAxis axis, int delta) { calls.add(axis + " " + delta); }
            public void onDragEnd(MotionEvent e, ScrollAxis axis, float velocity) {
                calls.add("dragEnd " + axis);
                lastVelocity = velocity;
            }
        });
        mi.setCanScrollLeftRight(true);
        mi.setCanScrollUpDown(true);
    }

    /**
     * Sends one event to the interpreter, reusing the latest down time, and recycles the pooled
     * event afterwards.
     */
    private void touch(int action, long time, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) downTime = time;
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, y, 0);
        mi.onTouchEvent(e);
        e.recycle();
    }

    private void tap(long duration) {
        // Moves 3 px right and 2 px up halfway through, which is small enough that the gesture
        // still counts as a tap.
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_MOVE, duration / 2, 103, 98);
        touch(MotionEvent.ACTION_UP, duration, 103, 98);
    }

    @Test
    public void movesWithinTheSlopAreATapAndOneFingerTapsAreOffByDefault() {
        // The first tap yields only begin and end, because one-finger taps stay off until
        // setCanOneTap(true).
        tap(50);
        mi.setCanOneTap(true);
        tap(50);
        assertEquals(List.of("begin", "end", "begin", "tap", "end"), calls);
    }

    @Test
    public void longAndTwoFingerTaps() {
        mi.setCanOneTap(true);
        // Held past the long-press timeout, the same tap reports longTap instead of tap.
        tap(ViewConfiguration.getLongPressTimeout() + 10);
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // A second pointer goes down at index 1 after 10 ms, and lifting at 60 ms reports
        // twoFingerTap.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 100, 100);
        touch(MotionEvent.ACTION_UP, 60, 100, 100);
        assertEquals(List.of("begin", "longTap", "end", "begin", "twoFingerTap", "end"), calls);
    }

    @Test
    public void aTouchThatStopsAnAnimationGivesNoTap() {
        mi.setCanOneTap(true);
        animating = true;
        tap(50);
        assertEquals(List.of("begin", "end"), calls);
    }

    @Test
    public void dragLocksToTheFirstAxisPastTheSlop() {
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        // A 30 px move up locks the axis to UpDown and reports 30, measured from the down point,
        // with upward positive.
        touch(MotionEvent.ACTION_MOVE, 10, 100, 70);
        // The 80 px sideways move is ignored once the axis is locked, and 40 is again measured
        // from the down point (100 - 60).
        touch(MotionEvent.ACTION_MOVE, 20, 20, 60);
        // The release reports no further delta, only dragEnd, and the upward motion gives a
        // positive velocity.
        touch(MotionEvent.ACTION_UP, 30, 20, 50);
        assertEquals(List.of("begin", "UpDown 30", "UpDown 40", "dragEnd UpDown", "end"), calls);
        assertTrue(lastVelocity > 0);
    }

    @Test
    public void leftRightDragIsRebasedAndSignedLeftPositive() {
        // With rebasing, the delta counts from where the drag locked: the move to 130 reports 0,
        // and the move to 170 reports -40, negative because rightward motion is negative.
        mi.setRebaseScrollLeftRight(true);
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 10, 130, 100);
        touch(MotionEvent.ACTION_MOVE, 20, 170, 100);
        touch(MotionEvent.ACTION_UP, 30, 200, 100);
        assertEquals(List.of("begin", "LeftRight 0", "LeftRight -40", "dragEnd LeftRight", "end"), calls);
        assertTrue(lastVelocity < 0);
    }

    @Test
    public void disabledAxisGivesNeitherDragNorTap() {
        // With left-right off, a 60 px sideways move yields neither a drag nor a tap, whether the
        // gesture ends by cancel or by up.
        mi.setCanScrollLeftRight(false);
        mi.setCanOneTap(true);
        touch(MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 10, 160, 105);
        touch(MotionEvent.ACTION_CANCEL, 20, 160, 105);
        touch(MotionEvent.ACTION_DOWN, 100, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 110, 160, 105);
        touch(MotionEvent.ACTION_UP, 120, 160, 105);
        assertEquals(List.of("begin", "end", "begin", "end"), calls);
    }
}
