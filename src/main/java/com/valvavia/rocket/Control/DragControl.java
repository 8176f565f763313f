/*
 * A horizontal drag-to-reveal row. Its children are laid out side by side, and the view scrolls
 * horizontally so its window stays between minScrollX and maxScrollX. onInterceptTouchEvent
 * watches each gesture and takes it over once horizontal travel passes the paging slop.
 * onTouchEvent then scrolls by each finger delta. On release it starts the Scroller so the right
 * edge settles on a child boundary, and computeScroll advances that animation each frame. The
 * listener is cast to DragState, whose activeControl remembers which control was left open so the
 * next drag can close it.
 */
package com.valvavia.rocket.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class DragControl extends ViewGroup {
    /**
     * Drives only the release animation; finger drags call scrollTo and scrollBy directly.
     */
    public Scroller scroller;
    /**
     * Raw screen coordinates are used so that the view's own scrolling does not shift the
     * reference point.
     */
    public float downX = 0;
    public float rawX;
    /**
     * The finger position at the previous applied move, used to compute each incremental scroll.
     */
    public float lastX = 0;
    /**
     * The distance the finger must travel from downX before the gesture is intercepted as a drag.
     */
    public int touchSlop = 0;
    /**
     * Both bounds are set in onLayout. Dragging keeps scrollX within minScrollX and maxScrollX
     * minus the view width.
     */
    public int minScrollX = 0;
    public int maxScrollX = 0;
    public DragListener dragListener = null;
    public boolean isDragging = false;

    public DragControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        scroller = new Scroller(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
    }

    /**
     * Jumps back without animation, closing the row.
     */
    public void resetScroll()
    {
        scrollTo(minScrollX, 0);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right from 0 at their measured widths, and l, t, r, b are
        // ignored. GONE children are not measured in onMeasure and take no room here.
        int left = 0;
        int top = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == View.GONE) {
                continue;
            }
            childView.layout(left, top, left + childView.getMeasuredWidth(), top + childView.getMeasuredHeight());
            left += childView.getMeasuredWidth();
        }
        // For example, visible children 300 and 120 wide in a 300-wide view give minScrollX 0 and
        // maxScrollX 420. The drag range is then scrollX 0 to 120.
        if(childCount > 0) {
            View childView = getChildAt(0);
            minScrollX = childView.getLeft();
            maxScrollX = left;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with this view's own specs, so a child can be as wide as the whole
        // row.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() != View.GONE) {
                this.measureChild(childView, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        Log.i("kcc", "onInterceptTouchEvent action:"+ String.valueOf(event.getAction()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = false;
                // lastX is reset with downX, so the first scroll delta is measured from the
                // touch-down point.
                lastX = downX = event.getRawX();
            } break;
            case MotionEvent.ACTION_MOVE: {
                rawX = event.getRawX();
                float dx = Math.abs(rawX - downX);
                if (dx > touchSlop) {
                    return true;
                }
            } break;
            // A cancelled gesture closes whichever control is recorded as open.
            case MotionEvent.ACTION_CANCEL: {
                if (dragListener != null && ((DragState)dragListener).activeControl != null) {
                    ((DragState)dragListener).activeControl.resetScroll();
                    ((DragState)dragListener).activeControl = null;
                }
            } break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i("kcc", "onTouchEvent action:" + String.valueOf(event.getAction()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // Once dragging starts, ancestors such as a scrolling list are stopped from taking
                // over the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Only the first move of a drag closes the previously open control, which may be
                // this one.
                if(!isDragging) {
                    isDragging = true;
                    if (dragListener != null && ((DragState)dragListener).activeControl != null) {
                        ((DragState)dragListener).activeControl.resetScroll();
                        ((DragState)dragListener).activeControl = null;
                    }
                }
                rawX = event.getRawX();
                // dx is positive when the finger moves left, which scrolls content left and
                // reveals more on the right.
                int dx = (int) (lastX - rawX);
                // Past either bound, the scroll is pinned to the edge and lastX is left unchanged.
                if(getScrollX() + dx < minScrollX) {
                    scrollTo(minScrollX, 0);
                    return true;
                }
                else if(getScrollX() + getWidth() + dx > maxScrollX) {
                    scrollTo(maxScrollX - getWidth(), 0);
                    return true;
                }
                scrollBy(dx, 0);
                lastX = rawX;
            } break;
            case MotionEvent.ACTION_UP: {
                getParent();
                // snap the right edge of the view to the nearest child boundary
                int x = Math.abs(getScrollX());
                int endx = x + getWidth();
                int childCount = getChildCount();
                int left = 0;
                int right = 0;
                int childSelected = 0;
                for (int i = 0; i < childCount; i++) {
                    int width = getChildAt(i).getMeasuredWidth();
                    if(endx > left + width) {
                        left += width;
                        continue;
                    }
                    else if(endx > left + width/2) {
                        childSelected = i;
                        left += width;
                        break;
                    } else {
                        childSelected = Math.max(0, i-1);
                        break;
                    }
                }
                right = left;
                int distance = right - getWidth() - getScrollX();
                // Uses the Scroller's default duration, and computeScroll applies each step.
                scroller.startScroll(getScrollX(), 0, distance, 0);
                invalidate();
                if (dragListener != null) {
                    ((DragState)dragListener).settled = ((DragState)dragListener).settled;
                    ((DragState)dragListener).activeControl = childSelected != 0?this:null;
                }
            } break;
        }
        return super.onTouchEvent(event);
    }

    public interface DragListener {

    }

    /**
     * When one instance is set on several controls, activeControl lets a drag on any of them close
     * the one left open.
     */
    public static class DragState implements DragListener {
        public DragControl activeControl = null;
        public boolean settled = false;
    }
}
