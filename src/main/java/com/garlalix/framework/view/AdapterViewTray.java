package com.garlalix.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

/**
 * A ViewTray whose items come from an adapter. Only viewCount child views around the current index
 * are kept; they are rebound through the adapter as the index moves.
 * <p>
 * With looping on, the index runs over a range far wider than the items, starting in its middle,
 * and indexToPosition maps it to an item, so the tray goes on past either end.
 */
public class AdapterViewTray extends ViewTray {

    private Adapter mAdapter = null;
    private int mViewCount = 3;
    private boolean mCanLoop = false;

    // Index shown by the first child view
    private int mFirstIndex = 0;

    public AdapterViewTray(Context context) {
        super(context);
    }

    public AdapterViewTray(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdapterViewTray(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces the items and goes back to the first one.
     */
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        itemCount = adapter == null ? 0 : adapter.getCount();
        index = 0;
        removeAllViewsInLayout();
        updatePresentation();
    }

    public void setViewCount(int viewCount) {
        mViewCount = viewCount;
        updatePresentation();
    }

    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
        updatePresentation();
    }

    @Override
    public int getIndex() {
        return indexToPosition(index);
    }

    /**
     * Selects the item at the given adapter position; when looping, in the current round.
     */
    @Override
    public void setIndex(int index, boolean animate) {
        super.setIndex(isLooping() ? this.index - indexToPosition(this.index) + index : index, animate);
    }

    @Override
    public View getActiveView() {
        if (!isCalibrated || itemCount == 0) {
            return null;
        }
        return getChildAt(index - mFirstIndex);
    }

    @Override
    protected int getMaxIndex() {
        if (!isLooping()) {
            return super.getMaxIndex();
        }
        // As wide as the offsets of the items can go without overflowing
        return Integer.MAX_VALUE / 2 / Math.max(1, indexToOffset(1) - indexToOffset(0));
    }

    @Override
    protected void updatePresentation() {
        if (!isCalibrated) return;
        itemCount = mAdapter == null ? 0 : mAdapter.getCount();
        if (isLooping()) {
            // Back to the middle of the range, on the same item
            index = getMaxIndex() / 2 / itemCount * itemCount + indexToPosition(index);
        } else {
            index = indexPlusDelta(index, 0);
        }
        bindViews(index);
        scrollToOffset(indexToOffset(index), false, false);
        view = getActiveView();
    }

    @Override
    protected void updateLayoutForIndexChange(int nextIndex) {
        bindViews(nextIndex);
    }

    private boolean isLooping() {
        return mCanLoop && itemCount > 0;
    }

    /**
     * Binds the child views to the indexes around the given one and lays them out there.
     */
    private void bindViews(int centerIndex) {
        int count = itemCount == 0 ? 0 : mCanLoop ? mViewCount : Math.min(mViewCount, itemCount);
        mFirstIndex = centerIndex - mViewCount / 2;
        if (!mCanLoop) {
            mFirstIndex = Math.max(0, Math.min(mFirstIndex, itemCount - count));
        }

        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        for (int i = 0; i < count; i++) {
            View old = getChildAt(i);
            View v = mAdapter.getView(indexToPosition(mFirstIndex + i), old, this);
            if (v != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                addViewInLayout(v, i, generateDefaultLayoutParams(), true);
            }
            layoutViewAtIndex(v, mFirstIndex + i);
        }
        invalidate();
    }
}
