/*
 * A ViewPager that settles touch conflicts with scrolling parents and reports taps. On down it
 * stores the touch point and, when it has more than one child, stops the parent from intercepting.
 * On move, a mostly vertical drag hands the gesture back to the parent, while a horizontal one
 * keeps it. On up, a total movement under 5 pixels counts as a tap, which goes to the listener and
 * is consumed before the ViewPager sees it.
 */
package com.ixnotix.jicengyisheng.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MyViewPager extends ViewPager {
    public MyViewPager(Context context) {
        super(context);
    }
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Written on ACTION_DOWN and read by the later MOVE and UP events of the same gesture.
     */
    PointF downPoint = new PointF();

    @Override
    public boolean onTouchEvent(MotionEvent evt) { // 解决ListView和ViewPager的滑动冲突
        boolean handled = false;

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = evt.getX();
                downPoint.y=evt.getY();
                if (getChildCount() > 1)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                float dy=Math.abs(evt.getY() - downPoint.y);
                float dx= Math.abs(evt.getX() - downPoint.x);
                // For example dx = 3 and dy = 10 means the drag is vertical, so the parent may
                // take it over.
                if (dy>dx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    // Returns false without calling super, so the pager does not scroll on this
                    // move.
                    return handled;
                }else {
                    if (getChildCount() > 1)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;
            case MotionEvent.ACTION_UP:
                float x2=evt.getX();
                float y2=evt.getY();
                // Straight-line distance from the down point: a movement of (3, 4) gives 5, which
                // is not a tap.
                float touch_slop=PointF.length(x2-downPoint.x,y2-downPoint.y);
                if (touch_slop<5)
                {
                        onSingleTouch(this);
                    // Returning before super means the ViewPager never receives this UP.
                    return true;
                }
            // An UP that moved 5 pixels or more falls through to here and then to super, so normal
            // paging completes.
            default:
                break;
        }

        handled =super.onTouchEvent(evt);

        return handled;
    }
    public interface OnSingleTouchListener {
        void onSingleTouch(View v);
    }

    OnSingleTouchListener onSingleTouchListener;

    /**
     * Does nothing when no listener is set.
     */
    public void onSingleTouch(View v) {
        if (onSingleTouchListener!= null) {
            onSingleTouchListener.onSingleTouch(v);
        }
    }
    public void setOnSingleTouchListener(
            OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }
}
