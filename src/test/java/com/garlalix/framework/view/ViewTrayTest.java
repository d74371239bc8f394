/*
 * Lays out a ViewTray with three plain children in an activity, sends it synthetic horizontal
 * touches and lets its settle animation finish. It then checks the index the tray rests on, its
 * scroll offset and the index-change callbacks. The asserted offsets put item n at scrollX (2n -
 * 1) * width / 2, that is -width/2, width/2 and 3*width/2 for items 0 to 2. The listener is
 * registered only after the first layout has run.
 */
package com.garlalix.framework.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewTrayTest {
    private ViewTray tray;
    /**
     * Index-change callbacks in order, logged as will old->new or did index.
     */
    private final List<String> events = new ArrayList<String>();
    private final List<Integer> clicked = new ArrayList<Integer>();
    private long downTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        tray = new ViewTray(activity);
        for (int i = 0; i < 3; i++) {
            final int item = i;
            View child = new View(activity);
            // Each child records its own index when clicked, so a tap shows which child received
            // it.
            child.setOnClickListener(v -> clicked.add(item));
            tray.addView(child);
        }
        activity.setContentView(tray);
        ShadowLooper.idleMainLooper();
        tray.setOnIndexChangeListener(new ViewTray.OnIndexChangeListener() {
            public void onIndexWillChange(int oldIndex, int newIndex) {
                events.add("will " + oldIndex + "->" + newIndex);
            }

            public void onIndexDidChange(int index) {
                events.add("did " + index);
            }
        });
    }

    private void touch(int action, long time, float x) {
        if (action == MotionEvent.ACTION_DOWN) downTime = time;
        // Every event is at height 100, so only x varies.
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, 100, 0);
        tray.dispatchTouchEvent(e);
        e.recycle();
    }

    private void settle() {
        // Two seconds of looper time let the tray's settling finish before it is inspected.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void dragOverHalfAnItemMovesToTheNextOne() {
        // A slow 210 px drag to the left over one second, held still before release, ends on item
        // 1.
        touch(MotionEvent.ACTION_DOWN, 0, 250);
        touch(MotionEvent.ACTION_MOVE, 100, 230);
        touch(MotionEvent.ACTION_MOVE, 400, 40);
        touch(MotionEvent.ACTION_MOVE, 700, 40);
        touch(MotionEvent.ACTION_UP, 1000, 40);
        settle();

        assertEquals(1, tray.getIndex());
        assertEquals(tray.getWidth() / 2, tray.getScrollX());
        assertEquals(List.of("will 0->1", "did 1"), events);
    }

    @Test
    public void shortFastFlingMovesOneItem() {
        // Only 30 px to the left, but within 50 ms, and it still ends on item 1.
        touch(MotionEvent.ACTION_DOWN, 0, 250);
        touch(MotionEvent.ACTION_MOVE, 10, 240);
        touch(MotionEvent.ACTION_MOVE, 30, 230);
        touch(MotionEvent.ACTION_UP, 50, 220);
        settle();

        assertEquals(1, tray.getIndex());
        assertEquals(tray.getWidth() / 2, tray.getScrollX());
    }

    @Test
    public void dragRightAtTheFirstItemStaysThere() {
        // Dragging right from item 0 finds no earlier item, so the tray stays on item 0 and fires
        // no index events.
        touch(MotionEvent.ACTION_DOWN, 0, 50);
        touch(MotionEvent.ACTION_MOVE, 100, 80);
        touch(MotionEvent.ACTION_MOVE, 400, 300);
        touch(MotionEvent.ACTION_UP, 450, 310);
        settle();

        assertEquals(0, tray.getIndex());
        assertEquals(-tray.getWidth() / 2, tray.getScrollX());
        assertEquals(List.of(), events);
    }

    @Test
    public void tapReachesTheChildUnderIt() {
        // Jumps to item 2 without animation; the tap at x 160 then reaches that child.
        tray.setIndex(2, false);
        touch(MotionEvent.ACTION_DOWN, 0, 160);
        touch(MotionEvent.ACTION_UP, 50, 160);
        // Touch clicks are posted to the main looper, so the looper is run before the check.
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(2), clicked);
    }

    @Test
    public void beforeTheFirstLayoutTheTrayKeepsItsIndexAndHasNoInternalScroll() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewTray early = new ViewTray(activity);
        // Before any layout, the internal scroll offset is 0.
        assertEquals(0, early.getInternalViewScrollOffset());
        for (int i = 0; i < 3; i++) {
            early.addView(new View(activity));
        }
        // An index set before layout is kept and applied at the first layout, which gives scrollX
        // 3*width/2 for item 2.
        early.setIndex(2, false);
        activity.setContentView(early);
        ShadowLooper.idleMainLooper();

        assertEquals(2, early.getIndex());
        assertEquals(early.getWidth() * 3 / 2, early.getScrollX());
    }
}
