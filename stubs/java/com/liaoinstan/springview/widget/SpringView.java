// Stand-in for SpringView: a pull-to-refresh container around one content view (a ListView etc.).
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Dragging down while the content is at its top, then releasing past a threshold (50dp), shows the
 * header and calls onRefresh; dragging up while it is at its bottom shows the footer and calls
 * onLoadmore. onFinishFreshAndLoad hides them again. Header, content and footer stack vertically.
 */
public class SpringView extends LinearLayout {

    public enum Type { FOLLOW }

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    private final int touchSlop;
    private final int threshold;
    private View header;
    private View footer;
    private OnFreshListener listener;
    private boolean busy;
    private boolean dragging;
    private boolean pullingDown;
    private float downY;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (50 * getResources().getDisplayMetrics().density);
    }

    public void setHeader(View view) {
        header = replace(header, view, 0);
    }

    public void setFooter(View view) {
        footer = replace(footer, view, -1);
    }

    /**
     * The argument is ignored, so header and footer always behave as described above; in the
     * SpringView library this setting chooses how they move against the content.
     */
    public void setType(Type type) {
        // FOLLOW is the only kind: the shown header/footer pushes the content aside.
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void onFinishFreshAndLoad() {
        busy = false;
        setShown(header, false);
        setShown(footer, false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        fitContent();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = canStartDrag(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = canStartDrag(dy);
                }
                if (dragging && content() != null) {
                    float shift = pullingDown ? Math.max(0, dy) : Math.min(0, dy);
                    content().setTranslationY(Math.max(-2 * threshold, Math.min(2 * threshold, shift / 2)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && content() != null) {
                    // The content jumps back at once; the library's SpringView animates it back
                    // instead.
                    content().setTranslationY(0);
                }
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    release(dy);
                }
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private boolean canStartDrag(float dy) {
        if (busy || Math.abs(dy) <= touchSlop) {
            return false;
        }
        pullingDown = dy > 0;
        return !canScroll(pullingDown ? -1 : 1);
    }

    private void release(float dy) {
        // Nothing is shown during the drag: the header or footer appears only after a release past
        // the threshold, whereas the library's SpringView reveals it as the finger pulls.
        if (pullingDown && dy >= threshold) {
            busy = true;
            setShown(header, true);
            if (listener != null) {
                listener.onRefresh();
            }
        } else if (!pullingDown && -dy >= threshold) {
            busy = true;
            setShown(footer, true);
            if (listener != null) {
                listener.onLoadmore();
            }
        }
    }

    private boolean canScroll(int direction) {
        View content = content();
        if (content instanceof AbsListView) {
            return ((AbsListView) content).canScrollList(direction);
        }
        return content != null && content.canScrollVertically(direction);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    /** Lets the content take the height left over by a shown header/footer. */
    private void fitContent() {
        View content = content();
        if (content != null) {
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            params.height = 0;
            params.weight = 1;
            content.setLayoutParams(params);
        }
    }

    private View replace(View old, View view, int index) {
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(GONE);
        addView(view, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        fitContent();
        return view;
    }

    private static void setShown(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? VISIBLE : GONE);
        }
    }
}
