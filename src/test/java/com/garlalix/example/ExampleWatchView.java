package com.garlalix.example;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;
import android.util.AttributeSet;

import com.garlalix.framework.watches.BaseWatchView;

/**
 * The example watch face's view: the time as text, over its complications.
 */
public class ExampleWatchView extends BaseWatchView {
    private final Paint mPaint = new Paint();

    /** The time as last drawn */
    public String shownTime = null;

    public ExampleWatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(48);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawWatch(Canvas canvas, Time t) {
        shownTime = t.format(use24HourTime() ? "%H:%M:%S" : "%I:%M:%S");
        canvas.drawText(shownTime, getWidth() / 2f, getHeight() / 2f, mPaint);
        super.drawWatch(canvas, t);
    }
}
