/*
 * Checks WatchActivity through ExampleWatchActivity and ExampleWatchView. The tests cover which
 * watch view the activity installs, the time-zone and 12/24-hour updates it passes on while
 * resumed, and the launch animation that scales the shown time. They also cover the fallback
 * backgrounds and when complications are drawn. Broadcasts reach the view through a receiver that
 * exists only between resume and pause, so each test runs the looper after broadcasting. Drawn
 * time is read back through the example view's shownTime field after each draw.
 */
package com.garlalix.framework.watches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.garlalix.example.ExampleWatchActivity;
import com.garlalix.example.ExampleWatchView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WatchActivityTest {
    /**
     * Used as a probe: hasReceiverForIntent reports whether any registered receiver matches this
     * broadcast.
     */
    private final Intent timeZoneChanged = new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "UTC");
    /**
     * Counts the test complication's onDraw calls; it is shared across calls of
     * drawActiveThenPassive, so that method resets it.
     */
    private int complicationDraws = 0;

    private boolean timeReceiverRegistered() {
        return shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(timeZoneChanged);
    }

    @Test
    public void showsTheManifestsWatchViewWhileResumed() {
        // setup runs create, start and resume, so the time receiver is registered by the time the
        // checks run.
        ActivityController<ExampleWatchActivity> controller = Robolectric.buildActivity(ExampleWatchActivity.class).setup();
        ExampleWatchActivity activity = controller.get();
        BaseWatchView watch = activity.getWatchView();

        assertTrue(watch instanceof ExampleWatchView);
        // The watch view is the first child of the content view and carries WATCH_VIEW_TAG.
        assertSame(watch, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(WatchActivity.WATCH_VIEW_TAG, watch.getTag());
        assertTrue(watch.isDisplayActive());
        assertEquals(1, watch.getChildCount());
        assertTrue(timeReceiverRegistered());

        // The new zone comes from the broadcast's time-zone extra, and the view's Time is updated
        // only once the looper has run.
        activity.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Tokyo"));
        ShadowLooper.idleMainLooper();
        assertEquals("Asia/Tokyo", watch.getTime().timezone);

        assertFalse(watch.use24HourTime());
        // The setting is written first, then the update action is broadcast, after which
        // use24HourTime reads true.
        Settings.System.putString(activity.getContentResolver(), Settings.System.TIME_12_24, "24");
        activity.sendBroadcast(new Intent("com.garlalix.action.TIME_12_24_UPDATED"));
        ShadowLooper.idleMainLooper();
        assertTrue(watch.use24HourTime());

        // Pausing removes the receiver.
        controller.pause();
        assertFalse(timeReceiverRegistered());
    }

    @Test
    public void launchAnimationScalesTheTime() {
        // Day 2, 20:40:30 UTC, on a 12-hour watch
        SystemClock.setCurrentTimeMillis((86400 + 20 * 3600 + 40 * 60 + 30) * 1000L);
        ExampleWatchActivity activity = Robolectric.buildActivity(ExampleWatchActivity.class).setup().get();
        ExampleWatchView watch = (ExampleWatchView) activity.getWatchView();
        // Puts the view in UTC so the fixed clock reads 20:40:30 on the watch.
        activity.sendBroadcast(timeZoneChanged);
        ShadowLooper.idleMainLooper();
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));

        // Steps the animation as the platform's draw pass does: at its start, then halfway.
        watch.animateFromPreview();
        Animation launch = watch.getAnimation();
        // These times are animation milliseconds: the call at 0 starts the animation, and 500 is
        // halfway to the end reached at 1000.
        launch.getTransformation(0, new Transformation());
        launch.getTransformation(500, new Transformation());
        // isAnimatingLaunch stays true until the transformation reaches its end.
        assertTrue(watch.isAnimatingLaunch());
        watch.draw(canvas);
        // 8 pm folds to 8 before scaling, so halfway shows 4:20
        assertEquals("04:20", watch.shownTime.substring(0, 5));

        // At 1000 the animation has ended, and the full time shows as 08:40, the 12-hour form of
        // 20:40.
        launch.getTransformation(1000, new Transformation());
        assertFalse(watch.isAnimatingLaunch());
        watch.draw(canvas);
        assertEquals("08:40", watch.shownTime.substring(0, 5));
    }

    @Test
    public void backgroundsFallBackToBlackAndWhite() {
        BaseWatchView watch = new ExampleWatchView(RuntimeEnvironment.getApplication(), null);
        // With nothing set, there is no wallpaper, the active background is black and the passive
        // one white.
        assertNull(watch.getDrawable(BaseWatchView.DRAW_WALLPAPER));
        assertEquals(Color.BLACK, ((ColorDrawable) watch.getDrawable(BaseWatchView.DRAW_BACKGROUND_ACTIVE)).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) watch.getDrawable(BaseWatchView.DRAW_BACKGROUND_PASSIVE)).getColor());

        Drawable red = new ColorDrawable(Color.RED);
        watch.setDrawable(BaseWatchView.DRAW_BACKGROUND_PASSIVE, red);
        // Once the display is passive, the view's background is the passive drawable.
        watch.setDisplayActive(false);
        assertSame(red, watch.getBackground());
        // Setting null restores a fallback drawable instead of keeping red.
        watch.setDrawable(BaseWatchView.DRAW_BACKGROUND_PASSIVE, null);
        assertNotEquals(red, watch.getDrawable(BaseWatchView.DRAW_BACKGROUND_PASSIVE));
    }

    @Test
    public void passiveWatchDrawsComplicationsUnlessItOptsOut() {
        // Two draws when passive complications are allowed and one when not, because the active
        // draw always counts.
        assertEquals(2, drawActiveThenPassive(true));
        assertEquals(1, drawActiveThenPassive(false));
    }

    private int drawActiveThenPassive(final boolean passiveComplications) {
        // The activity is built but not set up, so the watch is measured and laid out by hand at
        // 100 by 100 rather than through a window.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        ExampleWatchView watch = new ExampleWatchView(activity, null) {
            @Override
            protected boolean shouldDrawPassiveComplications() {
                return passiveComplications;
            }
        };
        // The complication counts its own onDraw calls in complicationDraws.
        watch.addComplication(new View(activity) {
            @Override
            protected void onDraw(Canvas canvas) {
                complicationDraws++;
            }
        }, new RelativeLayout.LayoutParams(20, 20));
        watch.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        watch.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

        // Reset because the count carries over from the previous call.
        complicationDraws = 0;
        watch.setDisplayActive(true);
        watch.draw(canvas);
        // Cleared so that the null check below shows the passive draw set no time text.
        watch.shownTime = null;
        watch.setDisplayActive(false);
        watch.draw(canvas);
        assertNull(watch.shownTime);
        return complicationDraws;
    }

    @Test
    public void withoutItsWatchFaceEntryTheActivityStillResumesAndPauses() {
        Application app = RuntimeEnvironment.getApplication();
        // Removes the activity's intent filter from the shadow package manager; setup and pause
        // still succeed, and getWatchView returns null.
        shadowOf(app.getPackageManager()).clearIntentFilterForActivity(new ComponentName(app, ExampleWatchActivity.class));
        ExampleWatchActivity activity = Robolectric.buildActivity(ExampleWatchActivity.class).setup().pause().get();
        assertNull(activity.getWatchView());
    }
}
