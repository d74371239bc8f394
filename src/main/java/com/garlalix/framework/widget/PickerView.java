/*
 * Provides a vertical picker on AdapterViewTray that paints a background drawable behind its
 * children and an optional shine drawable over them, both stretched to the drawing rectangle. The
 * background's padding becomes the view's padding, and its minimum size is the fallback during
 * measurement. Subclasses such as CharacterPicker change the axis and drawables after this
 * constructor runs.
 */
package com.garlalix.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.garlalix.framework.view.AdapterViewTray;
import com.garlalix.framework.view.MotionInterpreter;

public class PickerView extends AdapterViewTray {

	/************ Member Variables ************/

	private Drawable mBackground;
	private Drawable mShine;

	/************ Initialization ************/

	public PickerView(Context context) {
		super(context);
		init(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Every constructor runs this. mBackground must be non-null before measure or draw, since both
	 * use it without a check.
	 */
	private void init(Context context, AttributeSet attrs) {
		// Only allow motion up/down
		getMotionInterpreter().setCanScrollLeftRight(false);
		getMotionInterpreter().setCanScrollUpDown(true);
		setMotionAxis(MotionInterpreter.ScrollAxis.UpDown);

		setFlingFactor(5);
		setViewCount(5);

		// Framework drawable resources
		setBackground(getContext().getResources().getDrawable(17302327));
		setShine(getContext().getResources().getDrawable(17302328));
	}

	/************ Drawing ************/

	@Override
	protected void dispatchDraw(Canvas canvas) {
		Rect bg = new Rect();
		getDrawingRect(bg);
		mBackground.setBounds(bg);
		if (mShine != null) {
			mShine.setBounds(bg);
		}

		// The order gives background first, then children, then the shine on top.
		mBackground.draw(canvas);
		super.dispatchDraw(canvas);
		if (mShine != null) {
			mShine.draw(canvas);
		}
	}

	/************ Protected Methods ************/

	public void setBackground(Drawable background) {
		// The padding is applied at once, so swapping the background also changes the content
		// inset. A null background fails at getPadding.
		mBackground = background;

		Rect paddingRect = new Rect();
		mBackground.getPadding(paddingRect);
		setPadding(paddingRect.left, paddingRect.top, paddingRect.right, paddingRect.bottom);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

		int w = 0;
		int h = 0;
		// Examples: EXACTLY 200 gives 200. AT_MOST 300 with a minimum width of 120 gives 120.
		// UNSPECIFIED 0 gives 120. resolveSize then caps AT_MOST results at the spec size, so a
		// minimum of 400 under AT_MOST 300 gives 300.
		if (widthMode == View.MeasureSpec.EXACTLY) {
			w = widthSize;
		} else if (widthMode == View.MeasureSpec.AT_MOST) {
			w = mBackground.getMinimumWidth();
		} else {
			w = Math.max(widthSize, mBackground.getMinimumWidth());
		}

		if (heightMode == View.MeasureSpec.EXACTLY) {
			h = heightSize;
		} else if (heightMode == View.MeasureSpec.AT_MOST) {
			h = mBackground.getMinimumHeight();
		} else {
			h = Math.max(heightSize, mBackground.getMinimumHeight());
		}

		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	/**
	 * Passing null turns the overlay off.
	 */
	protected void setShine(Drawable shine) {
		mShine = shine;
	}
}
