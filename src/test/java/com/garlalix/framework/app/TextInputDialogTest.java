/*
 * Drives a shown TextInputDialog with synthetic touches on its character picker and clicks on its
 * button row, then checks the confirmed text, what the text view displays and when the dialog
 * closes. setUp shows the dialog and runs the main looper so its views are laid out. It then finds
 * the views by child index, so the content view's first child must be a TextInputView whose
 * children 0, 2 and 3 are the text view, picker and button row. All gestures share one fake clock,
 * and each drag lets the picker settle before the highlighted character is read.
 */
package com.garlalix.framework.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlalix.framework.widget.CharacterPicker;
import com.garlalix.framework.widget.TextInputView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TextInputDialogTest {
    private TextInputDialog dialog;
    private TextView text;
    private CharacterPicker picker;
    private ViewGroup buttons;
    /**
     * Fake event clock in milliseconds, shared by every gesture in a test; touch advances it by
     * 300 after each event.
     */
    private long time = 0;
    /**
     * Event time of the latest ACTION_DOWN, reused as the down time of every following event until
     * the next down.
     */
    private long downTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new TextInputDialog(activity);
        dialog.show();
        // Runs queued main-thread work so the picker has a real width, since the gesture helpers
        // divide it and a view's width is zero before layout.
        ShadowLooper.idleMainLooper();
        // Child index 1 of the input view is never used by these tests.
        TextInputView input = (TextInputView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        text = (TextView) input.getChildAt(0);
        picker = (CharacterPicker) input.getChildAt(2);
        buttons = (ViewGroup) input.getChildAt(3);
    }

    /**
     * Sends one single-pointer event to the picker at height 10 and recycles it afterwards,
     * because obtain takes events from a shared pool.
     */
    private void touch(int action, float x) {
        if (action == MotionEvent.ACTION_DOWN) downTime = time;
        MotionEvent e = MotionEvent.obtain(downTime, time, action, x, 10, 0);
        picker.dispatchTouchEvent(e);
        e.recycle();
        time += 300;
    }

    /** Drags the picker by whole items, positive to the left, and lets it settle. */
    private void drag(int items) {
        // One item's width assumes seven items span the picker, so moving by items * width shifts
        // the picker by that many items.
        int width = picker.getWidth() / 7;
        float x = picker.getWidth() / 2f;
        // For items = 3 and item width w, the finger goes to x, then x - 20, then x - 20 - 3w;
        // with items = 0, signum gives 0 and the finger never moves.
        float start = x - Math.signum(items) * 20;
        touch(MotionEvent.ACTION_DOWN, x);
        touch(MotionEvent.ACTION_MOVE, start);
        touch(MotionEvent.ACTION_MOVE, start - items * width);
        // Repeating the final position 300 ms later means the finger is already still when it
        // lifts.
        touch(MotionEvent.ACTION_MOVE, start - items * width);
        touch(MotionEvent.ACTION_UP, start - items * width);
        // Two seconds of looper time let the picker's settling finish before the highlighted item
        // is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private void tap(float x) {
        touch(MotionEvent.ACTION_DOWN, x);
        // Winding the clock back 250 ms makes the up event land 50 ms after the down, a short
        // press.
        time -= 250;
        touch(MotionEvent.ACTION_UP, x);
    }

    private String highlighted() {
        return ((TextView) picker.getActiveView()).getText().toString();
    }

    private String shown() {
        // Reads the text through the view's layout instead of getText, and every test runs the
        // looper before calling this.
        return text.getLayout().getText().toString();
    }

    @Test
    public void entersTextWithThePickerAndFinishesWithDone() {
        // The picker holds 96 items and starts with A highlighted.
        assertEquals(96, picker.getItemCount());
        assertEquals("A", highlighted());

        // Three items on from A is b, and the text view shows it before anything is confirmed.
        drag(3);
        assertEquals("b", highlighted());
        ShadowLooper.idleMainLooper();
        assertEquals("b", shown());

        tap(picker.getWidth() / 2f);
        drag(-1);
        tap(picker.getWidth() / 2f);
        // getText holds only the confirmed b and B, while the text view also shows the
        // still-highlighted B after them, giving bB against bBB.
        assertEquals("bB", dialog.getText());
        ShadowLooper.idleMainLooper();
        assertEquals("bBB", shown());

        // Button 1 closes the dialog and keeps the confirmed text without the highlighted
        // candidate.
        buttons.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("bB", dialog.getText());
    }

    @Test
    public void tapsInTheSideThirdsConfirmNothing() {
        // Taps 5 px in from either edge add nothing to the text.
        tap(5);
        tap(picker.getWidth() - 5);
        assertEquals("", dialog.getText());
    }

    @Test
    public void backspaceRemovesTheLastCharacter() {
        dialog.setText("ab");
        // Button 0 deletes one character; a third click on empty text leaves it empty, and the
        // dialog stays open.
        buttons.getChildAt(0).performClick();
        assertEquals("a", dialog.getText());
        buttons.getChildAt(0).performClick();
        buttons.getChildAt(0).performClick();
        assertEquals("", dialog.getText());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void pickerLoopsFromTheFirstCharacterToTheLast() {
        // One item back from A wraps round to 9, and two items forward from 9 pass A and land on
        // a.
        drag(-1);
        assertEquals("9", highlighted());
        drag(2);
        assertEquals("a", highlighted());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void pickerCharactersAre20dpHighOnADenseScreen() {
        // At hdpi density 1.5, 20 dp is 30 px, and getTextSize reports the size in pixels.
        assertEquals(30f, ((TextView) picker.getActiveView()).getTextSize(), 0f);
    }
}
