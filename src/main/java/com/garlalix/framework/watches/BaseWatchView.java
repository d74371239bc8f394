/*
 * Provides a base watch-face layout that redraws itself on a timer and on system time broadcasts,
 * with subclasses drawing the face in drawWatch or drawPassiveWatch. setActive registers the
 * broadcast receiver and starts a CountDownTimer that invalidates the view every second or every
 * minute. setDisplayActive chooses between active and passive drawing, and also sets the tick
 * interval and the background drawable. While the one-second launch animation runs after each
 * attach to a window, dispatchDraw scales the hour, minute and second by the animation's progress,
 * so the time counts up from zero. Child views added as complications appear through
 * drawComplications, which runs RelativeLayout's own child drawing.
 */
package com.garlalix.framework.watches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.TimeZone;

public abstract class BaseWatchView extends RelativeLayout {

	/**
	 * These tags key the drawable cache, and getDrawable supplies a fallback for each one when
	 * nothing is stored.
	 */
	public static final int DRAW_WALLPAPER = 0;
	public static final int DRAW_BACKGROUND_ACTIVE = 1;
	public static final int DRAW_BACKGROUND_PASSIVE = 2;

	/************ Enums ************/

	public enum UpdateResolution {
		SECOND,
		MINUTE,
	}

	/************ State Variables ************/

	private Time mTime;
	private boolean mIs24Hour;
	private CountDownTimer mDrawTimer = null;
	protected UpdateResolution mUpdateResolution = UpdateResolution.SECOND;
	/**
	 * Any int tag can be stored here, not only the DRAW_ constants, and passing a null drawable
	 * removes the entry.
	 */
	private HashMap<Integer, Drawable> mDrawables = new HashMap<Integer, Drawable>();
	/**
	 * This flag selects active or passive drawing. It is separate from mIsActive, which tracks
	 * whether the receiver and timer are subscribed.
	 */
	private boolean mDisplayActive = false;

	/************ Constructors ************/

	public BaseWatchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mTime = new Time();
		// The 24-hour setting is read once here and read again on each setActive call and on the
		// 12/24 broadcast.
		updateHourFormat();
	}
	
	private void updateHourFormat() {
		mIs24Hour = DateFormat.is24HourFormat(getContext());
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every attach replays the launch animation, so the displayed time sweeps up from zero
		// each time the view appears.
		animateFromPreview();
	}

	/************ Cached Drawing Elements ************/

	public void setDrawable(int tag, int resourceID) {
		setDrawable(tag, getContext().getResources().getDrawable(resourceID));
	}

	public void setDrawable(int tag, Drawable drawable) {
		if (drawable == null) {
			mDrawables.remove(tag);
		} else {
			mDrawables.put(tag, drawable);
		}
	}

	/**
	 * A stored drawable wins. Otherwise the two background tags get a fresh ColorDrawable (black
	 * for active, white for passive) that is not cached, so each call builds a new one. The
	 * wallpaper tag and unknown tags give null.
	 */
	public Drawable getDrawable(int tag) {
		Drawable d = mDrawables.get(tag);
		if (d == null) {
			switch (tag) {
			case DRAW_WALLPAPER:
				d = null;
				break;
			case DRAW_BACKGROUND_ACTIVE:
				d = new ColorDrawable(Color.BLACK);
				break;
			case DRAW_BACKGROUND_PASSIVE:
				d = new ColorDrawable(Color.WHITE);
				break;
			}
		}
		return d;
	}

	/************ Helper Methods ************/

	public boolean use24HourTime() {
		return mIs24Hour;
	}

	/************ Active Operation Methods ************/
	
	private boolean mIsActive = false;

	/**
	 * This method should be called when the watch becomes (or is no longer) the active watch on the watch app.
	 * 
	 * Defers to the dispatchDraw method for actual drawing based on whether the watch is active/passive
	 * 
	 * @param active
	 *            Should the watch subscribe to and respond to time ticks
	 */
	public void setActive(boolean active) {
		// mIsActive starts false, so this early return means the receiver is registered once per
		// activation and unregistered only after it was registered.
		if (mIsActive == active) { return; }
		mIsActive = active;
		updateHourFormat();
		if (active) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(INTENT_TIME_TICK);
			filter.addAction(INTENT_TIME_SET);
			filter.addAction(INTENT_TIMEZONE_CHANGED);
			filter.addAction(INTENT_TIME_12_24_UPDATED);
			getContext().registerReceiver(mIntentReceiver, filter);
			// The new Time uses the default zone, which drops any zone taken from an earlier
			// TIMEZONE_CHANGED broadcast.
			mTime = new Time();
			startTimer();
		} else {
			getContext().unregisterReceiver(mIntentReceiver);
			stopTimer();
		}
	}

	/**
	 * Called to update how often the view receives ticks
	 * 
	 * @param resolution
	 *            How often the view should receive ticks
	 */
	private void setUpdateResolution(UpdateResolution resolution) {
		mUpdateResolution = resolution;
		// startTimer starts nothing while inactive, so a resolution change made then is only
		// stored and takes effect on the next setActive(true).
		startTimer();
	}

	private void startTimer() {
		if (mDrawTimer != null) {
			mDrawTimer.cancel();
		}

		if (!mIsActive) { return; }

		// The countdown lasts one hour and ticks every 1000 or 60000 ms; with SECOND that gives
		// about 3600 redraws per run. onFinish starts a new countdown, so ticking continues for as
		// long as the view stays active.
		mDrawTimer = new CountDownTimer(3600000, mUpdateResolution == UpdateResolution.SECOND ? 1000 : 60000) {

			@Override
			public void onTick(long millisUntilFinished) {
				BaseWatchView.this.invalidate();
			}

			@Override
			public void onFinish() {
				startTimer();
			}
		}.start();
	}

	/**
	 * The reference is kept after cancelling; startTimer cancels it again before replacing it.
	 */
	private void stopTimer() {
		if (mDrawTimer != null) {
			mDrawTimer.cancel();
		}
	}

	/************ Standard Draw Methods ************/

	@Override
	protected void dispatchDraw(Canvas canvas) {

		if (isDisplayActive()) {
			Time t = getTime();
			if (mDefaultAnimating && mDefaultAnimation != null) {
				// Worked example at 10:30:45 with progress 0.5: second becomes 22 (22.5
				// truncated), minute 15 and hour 5. In 12-hour mode 22:00 is first reduced to 10,
				// then scaled. These edits change the shared mTime in place until the next getTime
				// call resets it.
				t.second = (int) (t.second * mDefaultAnimation.progress);
				t.minute = (int) (t.minute * mDefaultAnimation.progress);
				if (!mIs24Hour && t.hour > 12) {
					t.hour -= 12;
				}
				t.hour = (int) (t.hour * mDefaultAnimation.progress);
			}

			drawWatch(canvas, t);
		} else {
			drawPassiveWatch(canvas, getTime());
		}
	}

	/**
	 * Override this method to draw your time, date, and any format
	 */
	protected void drawWatch(Canvas canvas, Time t) {
		drawComplications(canvas);
	}

	/**
	 * Override this method to support custom passive watches
	 */
	protected void drawPassiveWatch(Canvas canvas, Time t) {
		drawComplications(canvas);
	}
	
	/**
	 * Calling super.dispatchDraw here skips this class's override, so child complications are
	 * drawn only when a subclass calls this method, directly or through the default drawWatch and
	 * drawPassiveWatch.
	 */
	protected void drawComplications(Canvas canvas) {
		// Draw complications only if watch is active or the overriden method shouldDrawPassiveComplications() returns true.
		if (isDisplayActive() || shouldDrawPassiveComplications()) {
			super.dispatchDraw(canvas);
		}
	}

	/************ Format Generation/Updates ************/

	public Time getTime() {
		// One Time instance is reset to now and returned on every call, so all callers share the
		// same object.
		mTime.setToNow();
		return mTime;
	}

	public void addComplication(View complication, RelativeLayout.LayoutParams layoutParams) {
		this.addView(complication, layoutParams);
	}

	/************ Runtime States ************/

	public boolean isDisplayActive() {
		return mDisplayActive;
	}

	/**
	 * Switching display mode also restarts the timer. Passive mode always ticks per minute, and
	 * active mode uses getActiveUpdateResolution. The background is then replaced from
	 * getDrawable.
	 */
	public void setDisplayActive(boolean isActive) {
		mDisplayActive = isActive;
		if (mIsActive) {
			invalidate();
		}
		setUpdateResolution(mDisplayActive ? getActiveUpdateResolution() : UpdateResolution.MINUTE);
		setBackgroundDrawable(getDrawable(mDisplayActive ? DRAW_BACKGROUND_ACTIVE
				: DRAW_BACKGROUND_PASSIVE));
	}

	/**
	 * Override this method to change the update resolution while active
	 */
	public UpdateResolution getActiveUpdateResolution() {
		return UpdateResolution.SECOND;
	}
	
	/**
	 * On passive view display, override this method to not show complication views. By
	 * default, the views are shown.
	 */
	protected boolean shouldDrawPassiveComplications() {
		return true;
	}

	/************ BroadcastReceiver ************/

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The stored Time is replaced with one in the zone named by the broadcast.
			// TimeZone.getTimeZone falls back to GMT for an ID it does not recognise.
			if (intent.getAction().equals(INTENT_TIMEZONE_CHANGED)) {
				String tz = intent.getStringExtra("time-zone");
				mTime = new Time(TimeZone.getTimeZone(tz).getID());
				
			} else if (intent.getAction().equals(INTENT_TIME_12_24_UPDATED)) {
				updateHourFormat();
				invalidate();
			}
			// Every broadcast handled here ends in a redraw, including the minute tick and a
			// manual time set.
			invalidate();
		}

	};

	private static final String INTENT_TIME_TICK = "android.intent.action.TIME_TICK";
	private static final String INTENT_TIME_SET = "android.intent.action.TIME_SET";
	private static final String INTENT_TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
	private static final String INTENT_TIME_12_24_UPDATED = "com.garlalix.action.TIME_12_24_UPDATED";

	/************ Launch Animation ************/
	
	private class DefaultLaunchAnimation extends Animation {
		/**
		 * applyTransformation writes progress, rising linearly from 0 to 1 over DURATION, and
		 * dispatchDraw reads it to scale the time.
		 */
		public float progress = 0;
		private final static int DURATION = 1000; // ms

		public DefaultLaunchAnimation() {
			super();
			this.setInterpolator(new LinearInterpolator());
			this.setDuration(DURATION);
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			this.progress = interpolatedTime;
		}
	}
	
	private boolean mDefaultAnimating = false;
	private DefaultLaunchAnimation mDefaultAnimation = null;
	
	private class DefaultAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
			// dispatchDraw applies the progress scaling only while this flag is set and the
			// animation exists.
			mDefaultAnimating = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			// Do nothing
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the flag and invalidating gives one final redraw with the unscaled time.
			mDefaultAnimating = false;
			invalidate();
		}
		
	}
		
	public void animateFromPreview() {
		// The animation and its listener are built once and then reused on every later attach.
		if (this.mDefaultAnimation == null) {
			this.mDefaultAnimation = new DefaultLaunchAnimation();
			DefaultAnimationListener listener = new DefaultAnimationListener(); 
			mDefaultAnimation.setAnimationListener(listener);
		}
		this.startAnimation(mDefaultAnimation);
	}
	
	public boolean isAnimatingLaunch() {
		return mDefaultAnimating;
	}
		
}
