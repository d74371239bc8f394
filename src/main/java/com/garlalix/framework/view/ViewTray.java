/*
 * Lays out its children in a row or column, each sized to a fraction of the tray and spaced one
 * item size apart, and scrolls the tray so that the child at the current index sits centered.
 * Every touch event goes first to a MotionInterpreter, whose callbacks turn drags along the tray's
 * axis into direct scrolls and drag ends into an animated snap to the nearest or flung-to index,
 * while drags across the axis can scroll the active child when it implements Scrollable. Item
 * sizes come from calibrate, which runs on first layout or when a size factor changes; until then
 * offset and index conversions yield 0 and scrollTo passes straight through. All scrolling, direct
 * or animated, ends in the scrollTo override, which clamps and updates the index and fires
 * OnIndexChangeListener callbacks. Animated scrolls use a ScrollGroupAnimation that drives one
 * reusable ScrollHelper along a decelerating curve.
 */
package com.garlalix.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.garlalix.framework.view.MotionInterpreter.OnMotionHandler;
import com.garlalix.framework.view.MotionInterpreter.ScrollAxis;

import java.util.ArrayList;

/**
 * A tray of child views laid out along one axis, scrolled one item at a time
 * with a decelerating snap-back animation.
 */
public class ViewTray extends ViewGroup implements OnMotionHandler {
    private static final String TAG = ViewTray.class.getSimpleName();

    // milliseconds of scroll animation per pixel of scroll distance
    private static final int SCROLL_ANIM_DURATION_MULTIPLIER = 4;
    
    /**
     * Set by setIndex and cleared by onMotionBegin; while it is set, onDrag and onDragEnd skip
     * their tray scrolls, so a drag already in progress cannot override an index requested in
     * code.
     */
    private boolean mManualIndexSet = false;

    /**
     * Fling speed in pixels/sec. When a drag ends on the same index it would land on,
     * a fling faster than this still moves the tray to the neighbouring index
     * in the direction of the fling.
     */
    private static final float SCROLL_RATE_THRESHOLD = 100f; //px/s

    public ViewTray(Context context) {
        super(context);
        init(context, null);
    }

    public ViewTray(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViewTray(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private DisplayMetrics mMetrics = null;

    /**
     * Called once per constructor, so viewTrayAnim is registered with the animation group exactly
     * once. The MotionInterpreter is enabled for both axes so that cross-axis drags also reach
     * onDrag.
     */
    private void init(Context context, AttributeSet attrs)
    {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        mMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(mMetrics);

        anim.add(viewTrayAnim);

        mi = new MotionInterpreter(context, this);
        mi.setCanScrollLeftRight(true);
        mi.setCanScrollUpDown(true);
        mi.setRebaseScrollLeftRight(true);
    }

    /**
     * A no-op until calibration; after that it re-counts the children, re-lays them out and jumps
     * back to the current index.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updatePresentation();
    }

    /**
     * @return an instance of the motion interpreter used to manage scrolling for this view tray
     */
    public MotionInterpreter getMotionInterpreter() {
        return mi;
    }

    /**
     * onIndexWillChange gets the current index and the target position before the scroll is
     * applied; onIndexDidChange gets the new index after it, and also after the first calibration
     * in onLayout.
     */
    public interface OnIndexChangeListener {
        public void onIndexWillChange(int oldIndex, int newIndex);
        public void onIndexDidChange(int index);
    }

    private OnIndexChangeListener indexChangeListener = null;
    public void setOnIndexChangeListener(OnIndexChangeListener indexChangeListener) {
        this.indexChangeListener = indexChangeListener;
    }

    /**
     * Assigned directly only by setIndex before calibration and by the scrollTo override;
     * elsewhere it changes only as a side effect of scrolling.
     */
    protected int index = 0;
    /**
     * Refreshed only by updatePresentation, so children added later are not counted until
     * calibration or attachment runs it again.
     */
    protected int itemCount = 0;

    public int getItemCount(){
        return itemCount;
    }

    public int getIndex()
    {
        return index;
    }

    /**
     * Returns null until calibration and while there are no items; otherwise it returns the child
     * whose position in the child list equals the index.
     */
    public View getActiveView() {
        View v = null;
        if (isCalibrated && itemCount>0) {
            v = getChildAt(index);
        }
        return v;
    }

    public void setIndex(int index)
    {
        setIndex(index, true);
    }

    public void setIndex(int index, boolean animate)
    {
        // Blocks drag-driven tray scrolls until the next onMotionBegin.
        mManualIndexSet = true;
        // Clamps the requested index to [getMinIndex(), getMaxIndex()]. Before calibration there
        // are no items to clamp to yet, so it is only stored, for updatePresentation to apply.
        if (!isCalibrated) {
            this.index = index;
        }
        else
        {
            // The requested value counts from getMinIndex, which is 0 here, so with 5 items
            // setIndex(7) ends on index 4. The move snaps the tray to that index with the off-axis
            // scroll left unchanged.
            moveToIndex(indexPlusDelta(getMinIndex(),index), animate, false);
        }
    }

    /**
     * Scrolls to the given index, clamped to the valid index range.
     */
    private void moveToIndex(int nextIndex, boolean animate, boolean resetOffAxis)
    {
        if (!isCalibrated) return;
        // A delta of 0 makes indexPlusDelta a plain clamp. The aligned offset centers that child;
        // for example, with 800 px items in a 1000 px tray, index 1 gives 800 - 500 = 300.
        scrollToOffset(indexToOffset(indexPlusDelta(nextIndex,0)), animate, resetOffAxis);
    }

    /**
     * Whether ViewTray can consume any events over its surface
     */
    private boolean canConsumeEvents = true;
    /**
     * When false, children get no synthetic ACTION_CANCEL as a drag starts (unless the cancel is
     * forced), but the tray still marks itself as consuming the touch stream.
     */
    public void setCanConsumeEvents(boolean canConsume) {
        canConsumeEvents = canConsume;
    }

    /**
     * Axis the ViewTray scrolls along; horizontal by default.
     */
    protected ScrollAxis motionAxis = ScrollAxis.LeftRight;

    /**
     * Read by every offset, measure and layout computation. Item sizes are computed per axis in
     * calibrate, so they follow the axis that was in force at the last calibration.
     */
    public void setMotionAxis(ScrollAxis motionAxis){
        this.motionAxis = motionAxis;
    }

    /**
     * If the ViewTray can scroll child views or not
     */
    private boolean canScrollInternalView = false;

    /**
     * When true, cross-axis drags scroll the active child and cross-axis drag ends fling it,
     * provided that child implements Scrollable.
     */
    public void setCanScrollInternalView(boolean canScrollInternalView){
        this.canScrollInternalView = canScrollInternalView;
    }

    /**
     * Scales how far a fling travels.
     */
    private double flingFactor = 1.0;
    /**
     * Multiplies the projected distance in onDragEnd, so 2.0 doubles how far a given velocity
     * carries the tray.
     */
    public void setFlingFactor(double flingFactor) {
        this.flingFactor = flingFactor;
    }

    /**
     * View size as a factor of the window
     */
    private double viewSizeFactorOnAxis = 1.0d;
    private double viewSizeFactorOffAxis = 1.0d;

    /**
     * Recalibrates immediately when the tray already has a size; otherwise it clears isCalibrated
     * so that the next onLayout calibrates and notifies the listener.
     */
    public void setViewSizeFactor(double viewSizeFactor) {
        viewSizeFactorOnAxis = viewSizeFactor;
        viewSizeFactorOffAxis = viewSizeFactor;
        if (getRight() - getLeft() > 0 && getBottom() - getTop() > 0) {
            calibrate();
        }
        else
        {
            isCalibrated = false;
        }
    }

    /**
     * Sets the along-axis factor alone, then recalibrates now or on the next layout, like
     * setViewSizeFactor.
     */
    public void setViewSizeFactorOnAxis(double viewSizeFactorOnAxis) {
        this.viewSizeFactorOnAxis = viewSizeFactorOnAxis;
        if (getRight() - getLeft() > 0 && getBottom() - getTop() > 0) {
            calibrate();
        }
        else
        {
            isCalibrated = false;
        }
    }

    /**
     * Sets the cross-axis factor alone, then recalibrates now or on the next layout, like
     * setViewSizeFactor.
     */
    public void setViewSizeFactorOffAxis(double viewSizeFactorOffAxis) {
        this.viewSizeFactorOffAxis = viewSizeFactorOffAxis;
        if (getRight() - getLeft() > 0 && getBottom() - getTop() > 0) {
            calibrate();
        }
        else
        {
            isCalibrated = false;
        }
    }

    /**
     * Whether the item sizes have been computed from the tray's size.
     */
    protected boolean isCalibrated = false;

    /**
     * Touches are consumed only while the tray itself is dragging.
     */
    private boolean isConsumingEvents = false;
    /**
     * Claims the touch stream only after cancelViewEventStream has taken over a drag, so children
     * handle taps themselves.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) { return isConsumingEvents; }

    /**
     * Intercept all motion
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The interpreter sees each event before the children, so motion callbacks can set
        // isConsumingEvents or cancel the children before super dispatches the same event.
        if (mi!=null)
            mi.onTouchEvent(e);
        super.dispatchTouchEvent(e);
        // Returning true keeps the whole gesture coming to the tray even when no child handles the
        // down event.
        return true;
    }

    protected boolean isAnimating()
    {
        // True only while the group animation is between its start and end.
        return anim.hasStarted() && !anim.hasEnded();
    }

    private MotionInterpreter mi = null;
    /**
     * Reused for every animated scroll; each scrollToOffset call re-inits it with the current
     * scroll as the start and the new target.
     */
    private ScrollHelper viewTrayAnim = new ScrollHelper();
    /**
     * Holds viewTrayAnim, registered in init, and is passed to startAnimation for each animated
     * scroll.
     */
    private ScrollGroupAnimation anim = new ScrollGroupAnimation();

    /**
     * Runs on every drag event but acts once per gesture. The first call sends children a copy of
     * the event as ACTION_CANCEL so they drop the touch they started, then sets isConsumingEvents
     * so onTouchEvent claims the rest. onMotionBegin and onMotionEnd clear the flag.
     */
    private void cancelViewEventStream(MotionEvent e, boolean force) {
        if (!isConsumingEvents) {
            if (canConsumeEvents || force) {
                dispatchModifiedEventToView(MotionEvent.ACTION_CANCEL, e);
            }
            isConsumingEvents = true;
        }
    }

    private void startViewEventStream(MotionEvent e) {
        if (isConsumingEvents) {
            isConsumingEvents = false;
            if (canConsumeEvents) {
                //the event is the down event for the scroll start, feed it in to start the event stream
                dispatchModifiedEventToView(MotionEvent.ACTION_DOWN, e);
            }
        }
    }

    /**
     * Sends children a history-free copy with the action replaced, so the caller's event keeps its
     * action. The copy is recycled after dispatch.
     */
    private void dispatchModifiedEventToView(int action, MotionEvent e) {
        if (e != null) {
            MotionEvent _e = MotionEvent.obtainNoHistory(e);
            _e.setAction(action);
            super.dispatchTouchEvent(_e);
            _e.recycle();
        }
    }

    protected int offsetAtMotionBegin = 0;
    private int indexAtMotionBegin = 0;

    /**
     * A touch that lands during a running scroll animation stops it where it is and reports the
     * tap as prevented. The start offset and index recorded here anchor computeDragOffset and the
     * onDragEnd override heuristic.
     */
    public boolean onMotionBegin(MotionEvent e) {
        mManualIndexSet = false;
        boolean tapPrevented = false;
        Animation a = getAnimation();
        if (a!=null && a.hasStarted() && !a.hasEnded()) {
            tapPrevented = true;
            clearAnimation();
        }
        isConsumingEvents = false;
        // onDrag adds each scrollDelta to this value, so the delta is treated as total movement
        // since the motion began, not as movement per event.
        offsetAtMotionBegin = getOffset();
        indexAtMotionBegin = index;
        // Restarts the cumulative-to-incremental conversion in scrollInternalView for the new
        // gesture.
        prevInternalScrollDelta = 0;
        return tapPrevented;
    }

    /**
     * Lets onTouchEvent return false again until the next drag takes over.
     */
    public void onMotionEnd(MotionEvent e) {
        isConsumingEvents = false;
    }

    public void onOneFingerTap(MotionEvent e) {
    }

    public void onTwoFingerTap(MotionEvent e) {
    }

    public void onLongTap(MotionEvent e) {
    }

    /**
     * Any drag, on either axis, first takes the touch stream away from the children. Cross-axis
     * drags go to the active child when internal scrolling is on; drags along the tray axis move
     * the tray directly, without animation.
     */
    public void onDrag(MotionEvent e, ScrollAxis scrollAxis, int scrollDelta){
        if (!isCalibrated) return;

        cancelViewEventStream(e, false);
        if (canScrollInternalView && isAxisOffMotionAxis(scrollAxis)){
            scrollInternalView(e, scrollAxis, scrollDelta);
        }
        else if (motionAxis.equals(scrollAxis)) {
            int offset = computeDragOffset(scrollAxis, scrollDelta);
            if (!mManualIndexSet)
                scrollToOffset(offset, false, false);
        }
    }

    /**
     * Picks the index to settle on after a drag and animates to it, resetting the off-axis scroll
     * to 0. A drag across the axis instead snaps the tray back to its current index and hands the
     * velocity to the active child.
     */
    public void onDragEnd(MotionEvent e, ScrollAxis scrollAxis, float velocity){
        if (!isCalibrated) return;
        if (motionAxis.equals(scrollAxis)) {
            int instOffset = getOffset();

            int instIndex = offsetToIndex(instOffset);
            // The projection scales velocity by item size rather than by time alone. With 800 px
            // items and a flingFactor of 1, a velocity of 500 px/s adds 0.5 * 800 = 400 px to the
            // current offset before rounding to the nearest index.
            int nextIndex = offsetToIndex(instOffset+(int)(velocity/1000.0f * flingFactor * viewSizeOnAxis));
            // The override applies only when the projection stays on the current nearest index,
            // and either the drag has not left its starting index or the fling beats
            // SCROLL_RATE_THRESHOLD.
            if (instIndex == nextIndex && (instIndex == indexAtMotionBegin || Math.abs(velocity) > SCROLL_RATE_THRESHOLD)) {
                //override heuristic if scrolling more than a certain amount
                int nextOffset = indexToOffset(nextIndex);
                int delta = nextOffset-instOffset;
                boolean lessThanCenter = delta < 0;
                boolean moreThanCenter = delta > 0;
                // Both axes test the same velocity sign. Example with 800 px items in a 1000 px
                // tray: at offset 500 the nearest index is 1 (aligned at 300); velocity 150
                // projects to 620, still index 1; delta is -200 with positive velocity, so the
                // tray advances to index 2.
                if (moreThanCenter && (motionAxis.equals(ScrollAxis.LeftRight) && velocity < 0 || motionAxis.equals(ScrollAxis.UpDown) && velocity < 0)) {
                    nextIndex--;
                } else if (lessThanCenter && (motionAxis.equals(ScrollAxis.LeftRight) && velocity > 0 || motionAxis.equals(ScrollAxis.UpDown) && velocity > 0)) {
                    nextIndex++;
                }
            }
            // An out-of-range result such as -1 or itemCount is clamped by moveToIndex.
            if (!mManualIndexSet)
                moveToIndex(nextIndex, true, true);
        }
        else if (isAxisOffMotionAxis(scrollAxis)) {
            moveToIndex(index, true, true);
            if(canScrollInternalView)
                flingInternalView(velocity);
        }
    }

    /**
     * Reads the view's own scroll along the tray axis; it returns 0 for any other axis value.
     */
    private int getOffset() {
        int offset = 0;
        if (motionAxis == ScrollAxis.LeftRight) {
            offset = getScrollX();
        }
        else if (motionAxis == ScrollAxis.UpDown) {
            offset = getScrollY();
        }
        return offset;
    }

    /**
     * Targets the given offset on the tray axis and either keeps the current off-axis scroll or
     * resets it to 0. Nothing happens when the view is already there, so no zero-length animation
     * is started.
     */
    protected void scrollToOffset(int offset, boolean animate, boolean resetOffAxis) {
        if (!isCalibrated) return;
        int scrollX = 0;
        int scrollY = 0;

        if (motionAxis == ScrollAxis.LeftRight) {
            scrollX = offset;
            scrollY = resetOffAxis?0:getScrollY();
        }
        else if (motionAxis == ScrollAxis.UpDown) {
            scrollX = resetOffAxis?0:getScrollX();
            scrollY = offset;
        }

        boolean isOutOfAlignment = false;
        if (scrollX != getScrollX() || scrollY != getScrollY()) {
            //only move when out of alignment
            isOutOfAlignment = true;
            if (animate) {
                viewTrayAnim.init(this, scrollX, scrollY);
            }
            else {
                scrollTo(scrollX, scrollY);
            }
        }

        // The duration is set only after viewTrayAnim has its new start and target, because it is
        // derived from their distance.
        if (animate && isOutOfAlignment) {
            anim.updateDuration(SCROLL_ANIM_DURATION_MULTIPLIER);
            startAnimation(anim);
        }
    }

    /**
     * Returns the begin offset plus the cumulative delta, held at the aligned offset past either
     * end. For example, at index 0 (aligned at -500), a drag of -60 from -500 gives -560, which is
     * held at -500. It uses the current index, which scrollTo updates during the drag.
     */
    protected int computeDragOffset(ScrollAxis scrollAxis, int scrollDelta) {

        final int indexOffset = indexToOffset(index);

        int dragOffset = offsetAtMotionBegin + scrollDelta;
        if (motionAxis.equals(scrollAxis) &&
                (index==getMinIndex() && dragOffset<indexOffset || index==getMaxIndex() && dragOffset>indexOffset))
        {
            dragOffset = indexOffset; // maintain offset of aligned index
        }
        return dragOffset;
    }

    /**
     * True only for the perpendicular axis, so axis values other than LeftRight and UpDown count
     * as neither on nor off axis.
     */
    private boolean isAxisOffMotionAxis(ScrollAxis axis) {
        return (motionAxis.equals(ScrollAxis.LeftRight) && axis.equals(ScrollAxis.UpDown)) || (motionAxis.equals(ScrollAxis.UpDown) && axis.equals(ScrollAxis.LeftRight));
    }

    /**
     * Scrollable is an interface to provide useful helper methods for scrolling child views
     */
    public interface Scrollable {
        public int getScrollOffset();
        /**
         * fling receives the drag-end velocity truncated to int; scrollBy receives per-event
         * increments computed in scrollInternalView.
         */
        public void fling(int velocity);
        public void scrollBy(int delta);
    }

    /**
     * A Scrollable child reports its own offset. Any other child reports its scroll across the
     * tray axis: scrollX when the tray moves up-down, otherwise scrollY. Without an active child
     * the result is 0.
     */
    public int getInternalViewScrollOffset() {
        int offset;
        if (view == null) {
            offset = 0;
        }
        else if (view instanceof Scrollable) {
            offset = ((Scrollable)view).getScrollOffset();
        }
        else if (motionAxis.equals(ScrollAxis.UpDown)) {
            offset = view.getScrollX();
        }
        else {
            offset = view.getScrollY();
        }
        return offset;
    }

    private int prevInternalScrollDelta = 0;

    /**
     * Converts the cumulative drag delta into a step; for example, successive deltas of 10 and 25
     * become scrollBy(10) then scrollBy(15).
     */
    private void scrollInternalView(MotionEvent e, ScrollAxis scrollAxis, int scrollDelta) {
        if (view!=null) {
            if (view instanceof Scrollable) {
                int delta = scrollDelta - prevInternalScrollDelta;
                ((Scrollable)view).scrollBy(delta);
            }
        }
        // Recorded even when the child is not Scrollable, so the next step stays relative to the
        // latest delta.
        prevInternalScrollDelta = scrollDelta;
    }

    /**
     * Only a Scrollable active child receives the fling; for any other child the velocity is
     * dropped.
     */
    private void flingInternalView(float velocity) {
        if (view!=null){
            if (view instanceof Scrollable) {
                ((Scrollable)view).fling((int)velocity);
            }
        }
    }

    /**
     * Every scroll, whether from a drag, an animation frame or a layout jump, passes through here.
     * The index therefore tracks the centered child only as scrolling actually happens, and it is
     * clamped to the valid range.
     */
    @Override
    public void scrollTo(int scrollX, int scrollY){
        // Before calibration there are no item sizes to map offsets to, so the scroll is applied
        // with no index bookkeeping.
        if (!isCalibrated) {
            super.scrollTo(scrollX, scrollY);
            return;
        }

        int nextOffset = 0;

        if (motionAxis.equals(ScrollAxis.LeftRight)) {
            nextOffset = scrollX;
        }
        else if (motionAxis.equals(ScrollAxis.UpDown)) {
            nextOffset = scrollY;
        }

        int nextIndex = indexPlusDelta(index, offsetToIndex(nextOffset)-index);//index under the new offset, clamped to the valid range

        boolean indexChange = index != nextIndex;
        if (indexChange) {
            if (indexChangeListener != null) {
                // Fires before the index, the active view and the scroll change, so the listener
                // still sees the old state.
                indexChangeListener.onIndexWillChange(getIndex(), indexToPosition(nextIndex));
            }
            // A subclass hook that runs while index still holds the old value.
            updateLayoutForIndexChange(nextIndex);
            //scrolling triggers this, which means that the index only changes when the scrolling occurs
            index = nextIndex;
            view = getActiveView();
        }

        // The index is updated before the scroll, so onIndexDidChange sees both the new index and
        // the new scroll.
        super.scrollTo(scrollX, scrollY);

        if (indexChange && indexChangeListener != null) {
            indexChangeListener.onIndexDidChange(getIndex());
        }
    }

    /**
     * Children receive the EXACTLY specs from calibrate only once those exist. The tray takes the
     * spec sizes as its own whatever the spec mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);
        if (isCalibrated) {
            for (int i=0;i<getChildCount();i++) {
                if (motionAxis == ScrollAxis.LeftRight) {
                    getChildAt(i).measure(viewSpecOnAxis, viewSpecOffAxis);
                }
                else if (motionAxis == ScrollAxis.UpDown) {
                    getChildAt(i).measure(viewSpecOffAxis, viewSpecOnAxis);
                }
            }
        }
        setMeasuredDimension(wSize, hSize);
    }

    /**
     * Calibration happens here only when isCalibrated is false, which means on the first layout or
     * after a size-factor setter ran with no size yet. The listener is then told the starting
     * index.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!isCalibrated) {
            calibrate();
            if (indexChangeListener != null) {
                indexChangeListener.onIndexDidChange(getIndex());
            }
        }

        // Re-applies each child's current bounds, which layoutViewAtOffset set, so an ordinary
        // layout pass leaves the children where the tray placed them.
        for (int i=0;i<getChildCount();i++) {
            View v = getChildAt(i);
            v.layout(v.getLeft(), v.getTop(),v.getRight(), v.getBottom());
        }
    }

    /**
     * All of the following fields are written only by calibrate; on-axis and off-axis values are
     * swapped according to motionAxis.
     */
    private int paddingOnAxis = 0;
    private int paddingOffAxis = 0;
    private int viewSizeOnAxis = 0;
    private int viewSizeOffAxis = 0;
    private int viewSpecOnAxis = 0;
    private int viewSpecOffAxis = 0;
    private int viewPadOffAxis = 0;
    private int viewPadOnAxis = 0;
    private int windowSize = 0;
    /**
     * Derives item size, centering pad and child specs from the tray's current size and the size
     * factors. For example, a 1000 px wide horizontal tray with factor 0.8 gets 800 px items and a
     * 100 px on-axis pad.
     */
    private void calibrate() {
        final int wSize = getRight()-getLeft();
        final int hSize = getBottom()-getTop();

        int windowSizeOnAxis = 0;
        int windowSizeOffAxis = 0;

        if (motionAxis == ScrollAxis.LeftRight) {
            windowSizeOnAxis = wSize;
            windowSizeOffAxis = hSize;

            //padding is assumed to be symmetrical
            paddingOnAxis = getPaddingLeft() + getPaddingRight();
            paddingOffAxis = getPaddingTop() + getPaddingBottom();
        }
        else if (motionAxis == ScrollAxis.UpDown) {
            windowSizeOnAxis = hSize;
            windowSizeOffAxis = wSize;

            paddingOffAxis = getPaddingLeft() + getPaddingRight();
            paddingOnAxis = getPaddingTop() + getPaddingBottom();
        }

        windowSize = windowSizeOnAxis; //track absolute size

        viewSizeOnAxis = (int)(windowSizeOnAxis * viewSizeFactorOnAxis);
        viewSizeOffAxis = (int)(windowSizeOffAxis * viewSizeFactorOffAxis);
        // Only the off-axis item size loses the padding; the on-axis size uses the full window.
        viewSizeOffAxis-=paddingOffAxis;

        // Half the leftover space on each side, so an item scrolled to its aligned offset is
        // centered.
        viewPadOnAxis = (windowSizeOnAxis - viewSizeOnAxis)/2;
        viewPadOffAxis = (windowSizeOffAxis - viewSizeOffAxis)/2;

        viewSpecOnAxis = View.MeasureSpec.makeMeasureSpec(viewSizeOnAxis, MeasureSpec.EXACTLY);
        viewSpecOffAxis = View.MeasureSpec.makeMeasureSpec(viewSizeOffAxis, MeasureSpec.EXACTLY);

        if (motionAxis == ScrollAxis.LeftRight) {
            viewLayout = new ViewGroup.LayoutParams(viewSizeOnAxis, viewSizeOffAxis);
        }
        else if (motionAxis == ScrollAxis.UpDown) {
            viewLayout = new ViewGroup.LayoutParams(viewSizeOffAxis, viewSizeOnAxis);
        }

        // Must be set before updatePresentation, which returns early on an uncalibrated tray.
        isCalibrated = true;

        updatePresentation();
    }

    protected View view = null;
    protected ViewGroup.LayoutParams viewLayout = null;
    /**
     * Re-counts the children, places child i at the offset for index i, and jumps without
     * animation to the stored index. The jump clamps an index stored before calibration and
     * refreshes the active view.
     */
    protected void updatePresentation()
    {
        if (!isCalibrated) return;
        itemCount = getChildCount();
        for (int i = 0; i < itemCount; i++){
            View view = getChildAt(i);
            layoutViewAtIndex(view,i);
        }
        moveToIndex(index, false, false);
        this.view = getActiveView();
    }

    /**
     * Empty hook for subclasses, called from scrollTo before the index changes.
     */
    protected void updateLayoutForIndexChange(int nextIndex) {
    }

    /**
     * Child positions follow their order in the child list.
     */
    protected void layoutViewAtIndex(View view, int index) {
        layoutViewAtOffset(view, indexToOffset(index));
    }

    /**
     * The child starts at the index offset plus the pad, so the scroll value for index i places it
     * between pad and pad + item size on screen.
     */
    private void layoutViewAtOffset(View view, int offset) {
        if (!isCalibrated) return;

        if (motionAxis == ScrollAxis.LeftRight) {
            view.measure(viewSpecOnAxis, viewSpecOffAxis);
            view.layout(offset + viewPadOnAxis, viewPadOffAxis, offset + viewPadOnAxis + viewSizeOnAxis, viewPadOffAxis + viewSizeOffAxis);
        }
        else if (motionAxis == ScrollAxis.UpDown) {
            view.measure(viewSpecOffAxis, viewSpecOnAxis);
            view.layout(viewPadOffAxis, offset + viewPadOnAxis, viewPadOffAxis + viewSizeOffAxis, offset + viewPadOnAxis + viewSizeOnAxis);
        }
    }

    /**
     * Rounds to the nearest index: with 800 px items in a 1000 px tray, an offset of -100 gives
     * (-100 + 500 + 400) / 800 = 1, and -101 gives 0. It returns 0 before calibration or when the
     * item size is 0.
     */
    private int offsetToIndex(int offset) {
        int index = 0;
        if (isCalibrated && viewSizeOnAxis > 0) {
            index = (offset + (windowSize/2) + viewSizeOnAxis/2) / viewSizeOnAxis;
        }
        return index;
    }

    /**
     * Subtracting half the window lines index 0 up with the pad added in layoutViewAtOffset: with
     * a 1000 px window, index 0 is at -500.
     */
    protected int indexToOffset(int index) {
        int indexOffset = 0;
        if (isCalibrated) {
            indexOffset = (index * viewSizeOnAxis - windowSize/2); // offset align to center
        }
        return indexOffset;
    }

    /**
     * Wraps the index into [0, itemCount), which leaves indices 0 to itemCount-1 unchanged; it
     * returns 0 when there are no items.
     */
    protected int indexToPosition(int index) {
        return itemCount>0?index%itemCount:0;
    }

    /**
     * @return index + delta, clamped to [getMinIndex(), getMaxIndex()]
     */
    protected int indexPlusDelta(int index, int delta)
    {
        int _index = index + delta;

        int min = getMinIndex();
        int max = getMaxIndex();

        // With 0 items both bounds are 0, so every result is 0.
        _index = _index < min ? min : _index > max ? max : _index;

        return _index;
    }

    protected int getMinIndex() {
        return 0;
    }

    /**
     * Derived from getMinIndex, so a subclass that shifts the minimum also shifts the maximum.
     */
    protected int getMaxIndex() {
        if (itemCount == 0) {
            return 0;
        }
        else {
            return getMinIndex() + itemCount - 1;
        }
    }

    /**
     * Holds one view's start and target scroll and moves the view linearly between them at the
     * interpolated time; the curve's shape comes from the Animation's interpolator.
     */
    private static class ScrollHelper {
        private static final String TAG = ScrollHelper.class.getSimpleName();

        private boolean enabled = false;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        private View view = null;

        private int baseScrollX = 0;
        private int targScrollX = 0;
        private int deltScrollX = 0;

        private int baseScrollY = 0;
        private int targScrollY = 0;
        private int deltScrollY = 0;

        /**
         * Captures the view's scroll now as the start, so a re-init during a running animation
         * continues from wherever the view currently is. A null view disables the helper and
         * zeroes every field.
         */
        public ScrollHelper init(View view, int scrollX, int scrollY) {
            this.view = view;
            if (view!= null) {
                enabled = true;
                baseScrollX = view.getScrollX();
                baseScrollY = view.getScrollY();
                targScrollX = scrollX;
                targScrollY = scrollY;
                deltScrollX = targScrollX - baseScrollX;
                deltScrollY = targScrollY - baseScrollY;
            }
            else {
                enabled = false;
                baseScrollY = 0;
                baseScrollX = 0;
                targScrollY = 0;
                targScrollX = 0;
                deltScrollY = 0;
                deltScrollX = 0;
            }
            return this;
        }

        //make it so that this helper will never operate on the view again
        public void deinit() {
            enabled = false;
            view = null;
        }

        /**
         * The mean of the absolute distances on both axes, truncated; for a pure 800 px horizontal
         * move it is 400.
         */
        public int getAverageDelta() {
            return (Math.abs(deltScrollX)+Math.abs(deltScrollY))/2;
        }

        public void applyScroll(float interpolatedTime) {
            if (view != null && enabled){
                // At exactly 1.0 the helper lands on the target, so int truncation cannot leave
                // the view short, and disables itself so later frames leave the view alone until
                // the next init. Before that, base 0 and target 801 at time 0.5 give 400.
                if (interpolatedTime == 1.0) {
                    view.scrollTo(targScrollX, targScrollY);
                    enabled = false;
                }
                else {
                    //interpolatedTime is in 0-1
                    final int currScrollX = baseScrollX + (int)(deltScrollX * interpolatedTime);
                    final int currScrollY = baseScrollY + (int)(deltScrollY * interpolatedTime);
                    view.scrollTo(currScrollX, currScrollY);
                }
            }
        }
    }

    /**
     * Animation that drives a group of ScrollHelpers.
     */
    private static class ScrollGroupAnimation extends Animation {
        private static final String TAG = ScrollGroupAnimation.class.getSimpleName();

        //duration bounds in milliseconds
        private static final int MIN_DURATION = 200;
        private static final int MAX_DURATION = 1000;

        public ScrollGroupAnimation()
        {
            super();
            init();
        }

        public ScrollGroupAnimation(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            init();
        }

        /**
         * DecelerateInterpolator makes the scroll start fast and ease into the target.
         */
        private void init()
        {
            setInterpolator(new DecelerateInterpolator());
            setFillBefore(false);
        }

        private ArrayList<ScrollHelper> scrollHelpers = new ArrayList<ScrollHelper>();

        public void clear() {
            scrollHelpers.clear();
        }

        public void add(ScrollHelper s) {
            scrollHelpers.add(s);
        }

        /**
         * The longest average delta among the helpers, times the multiplier, clamped to [200,
         * 1000] ms. With the multiplier 4: a 300 px move takes 600 ms, a 30 px move takes 200 ms,
         * and an 800 px move takes 1000 ms.
         */
        public void updateDuration(double durationMultiplier) {
            int maxDelta = 0;
            for (ScrollHelper s : scrollHelpers) {
                if (s!=null) {
                    int avgDelta = s.getAverageDelta();
                    if (avgDelta > maxDelta) maxDelta = avgDelta;
                }
            }
            int duration = (int)(maxDelta*durationMultiplier);
            duration = duration < MIN_DURATION ? MIN_DURATION : duration > MAX_DURATION ? MAX_DURATION : duration;
            setDuration(duration);
        }

        /**
         * Each frame forwards the interpolated time to every helper; a helper disabled by a
         * finished frame or by deinit ignores it.
         */
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            for (ScrollHelper scrollHelper : scrollHelpers) {
                scrollHelper.applyScroll(interpolatedTime);
            }
        }
    }
}
