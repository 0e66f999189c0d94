package com.ixnotix.jicengyisheng.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** The pages of the book categories: switched only by their radio buttons, so a swipe does not turn them. */
public class BookTuShuVIewPager extends LazyViewPager {

    public BookTuShuVIewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
