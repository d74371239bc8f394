/*
 * Provides a horizontal picker that shows one character per child view from an alphabet string,
 * with digits as the default, and draws a magnified copy of its centre under a frame drawable.
 * When the index changes, the active character is reported to the listener as a highlight. A tap
 * in the middle third of the width reports it as a selection.
 */
package com.garlalix.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garlalix.framework.view.MotionInterpreter;
import com.garlalix.framework.view.ViewTray;

public class CharacterPicker extends PickerView implements ViewTray.OnIndexChangeListener {

	/************ Types ************/

	public interface CharacterPickerListener {
		public void onCharacterSelect(char c);
		public void onCharacterHighlight(char c);
	}

	/************ State Variables ************/

	private CharacterPickerListener mListener = null;

	private Drawable mMagnifyDrawable;
	private Rect mMagnifyPadding;

	private int mTextSize;

	/************ Init and Field Access ************/

	public CharacterPicker(Context context) {
		super(context);

		setAdapter(new AlphabetAdapter(getContext(), "0123456789"));

		setMotionAxis(MotionInterpreter.ScrollAxis.LeftRight);
		setViewCount(9);
		setCanLoop(true);
		setViewSizeFactorOnAxis(1.0f / 7.0f);

		MotionInterpreter interpreter = getMotionInterpreter();
		interpreter.setCanScrollUpDown(false);
		interpreter.setCanScrollLeftRight(true);
		interpreter.setCanOneTap(true);
		
		// 20 dp is converted to pixels for the current density, for example 40 px at density 2.0.
		// The adapter applies it later with pixel units.
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

		// Framework drawable resources
		setBackground(getResources().getDrawable(17302324));
		// With a null shine, PickerView skips the overlay when drawing.
		setShine(null);

		mMagnifyDrawable = getResources().getDrawable(17302325);
		mMagnifyPadding = new Rect();
		// The frame's padding defines the inner window that dispatchDraw clips the magnified
		// children to.
		mMagnifyDrawable.getPadding(mMagnifyPadding);
		
		setOnIndexChangeListener(this);
	}
	
	public void setAlphabet(String alphabet) {
		setAdapter(new AlphabetAdapter(getContext(), alphabet));
		// A new adapter replaces the old one, and the index returns to 0 so the first character is
		// active.
		setIndex(0);
	}

	public void setCharacterPickerListener(CharacterPickerListener listener) {
		mListener = listener;
	}

	/************ Drawing ************/

	@Override
	protected void dispatchDraw(Canvas c) {
		// Children are drawn twice: once at normal size here, then again scaled inside the
		// magnifier window.
		super.dispatchDraw(c);

		Rect r = new Rect();
		getDrawingRect(r);
		// The magnifier is as wide as the larger of the view height and the frame's intrinsic
		// width, centred horizontally. For example, a 300x60 view with a 50 px frame gives w = 60,
		// offset 120 and bounds from 120 to 180.
		int w = Math.max(r.height(), mMagnifyDrawable.getIntrinsicWidth());
		int offset = (r.width() - w) / 2;

		r.set(r.left + offset, r.top, r.left + offset + w, r.bottom);
		mMagnifyDrawable.setBounds(r);

		r.set(r.left + mMagnifyPadding.left, r.top + mMagnifyPadding.top, r.right
				- mMagnifyPadding.right, r.bottom - mMagnifyPadding.bottom);
		c.save();
		c.clipRect(r);
		// Scaling by 2 about the window centre doubles whatever lies under the middle. save and
		// restore keep the clip and scale from affecting the frame drawn afterwards.
		c.scale(2, 2, r.left + r.width() / 2, r.top + r.height() / 2);
		super.dispatchDraw(c);
		c.restore();

		mMagnifyDrawable.draw(c);
	}

	/************ Abstract Implementations ************/
	
	@Override
	public void onOneFingerTap(MotionEvent e) {
		// Do nothing if the tap is on the left/right thirds of the screen
		if (e.getX() < (this.getWidth() / 3) || e.getX() > ((2 * this.getWidth()) / 3)) { return; }
		
		// The active view is expected to be a TextView from AlphabetAdapter, and the first
		// character of its text is reported.
		TextView tv = (TextView) getActiveView();
		if (tv != null && mListener != null) {
			mListener.onCharacterSelect(tv.getText().charAt(0));
		}
	}

	/************ OnIndexChangeListener Methods ************/

	@Override
	public void onIndexWillChange(int oldIndex, int newIndex) {
		// Do nothing
	}

	@Override
	public void onIndexDidChange(int newIndex) {
		TextView tv = (TextView) getActiveView();
		if (tv != null && mListener != null) {
			mListener.onCharacterHighlight(tv.getText().charAt(0));
		}
	}

	/************ Adapter Implementation ************/

	private class AlphabetAdapter extends BaseAdapter {

		private Context mContext;
		private String mAlphabet;

		public AlphabetAdapter(Context context, String alphabet) {
			mContext = context;
			mAlphabet = alphabet;
		}

		@Override
		public int getCount() {
			return mAlphabet.length();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the same value as getItemId, boxed.
			return getItemId(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is clamped to the range 0 through getCount() inclusive.
			return Math.min(getCount(), Math.max(0, position));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view keeps the styling set when it was created, and only its text is
			// refreshed on each call.
			if (convertView == null) {
				convertView = new TextView(mContext);
				((TextView) convertView).setMaxLines(1);
				((TextView) convertView).setGravity(Gravity.CENTER);
				((TextView) convertView).setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
				((TextView) convertView).setTextColor(Color.BLACK);
			}

			((TextView) convertView).setText(String.valueOf(mAlphabet.charAt(position)));

			return convertView;
		}
	}
}
