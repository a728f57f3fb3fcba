/*
 * Stand-in for the SwipeListView widget (not served by any registry): a row is a frame with its
 * back view under its front view; swiping the front left opens the row, swiping right closes it,
 * tapping it reports a front-view click.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

public class SwipeListView extends ListView {

    public static final int SWIPE_ACTION_REVEAL = 0;

    private SwipeListViewListener listener;
    private long animationTime = 200;
    private float offsetLeft;
    private float downX, downY;
    private int downPosition = INVALID_POSITION;
    private final int touchSlop;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(SwipeListViewListener listener) {
        this.listener = listener;
    }

    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    /** how much of the front view stays in sight when a row is open */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** Shows a reused row closed. */
    public void recycle(View row, int position) {
        View front = front(row);
        if (front != null) {
            front.setTranslationX(0);
        }
    }

    private static View front(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0
                ? ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                break;
            // Only the lift decides here. The front view does not follow the finger during the
            // move, and no fling speed counts, unlike the library's touch listener.
            case MotionEvent.ACTION_UP:
                if (downPosition != INVALID_POSITION && listener != null) {
                    float dx = event.getX() - downX;
                    View row = getChildAt(downPosition - getFirstVisiblePosition());
                    View front = row == null ? null : front(row);
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                        if (dx < 0) {
                            // The right flag is fixed (false on open, true on close), and no
                            // onOpened or onClosed follows the animation as in the library.
                            listener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, false);
                            if (front != null) {
                                front.animate().translationX(-(row.getWidth() - offsetLeft)).setDuration(animationTime);
                            }
                        } else {
                            listener.onStartClose(downPosition, true);
                            if (front != null) {
                                front.animate().translationX(0).setDuration(animationTime);
                            }
                        }
                        downPosition = INVALID_POSITION;
                        return true;
                    }
                    if (Math.abs(event.getY() - downY) <= touchSlop) {
                        listener.onClickFrontView(downPosition);
                    }
                }
                downPosition = INVALID_POSITION;
                break;
        }
        return super.onTouchEvent(event);
    }
}
