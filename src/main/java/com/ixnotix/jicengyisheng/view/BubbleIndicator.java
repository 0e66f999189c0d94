/*
 * Shows a popup bubble above an anchor view, centred on the seek bar thumb's x position. The
 * constructor fixes the popup's size once by measuring maxText followed by %. showIndicator opens
 * the popup and stores the anchor, moveIndicator changes the text and follows the thumb, and
 * hideIndicator dismisses the popup. x() and y() read the stored anchor, so showIndicator has to
 * run before the bubble can be placed.
 */
package com.ixnotix.jicengyisheng.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.utils.DensityUtil;

/** A bubble over a seek bar's thumb that shows the value while the user drags, sized for maxText. */
public class BubbleIndicator {
    private final TextView text;
    private final PopupWindow popup;
    private View anchor;

    public BubbleIndicator(Context context, String maxText) {
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xCC333333);
        int pad = DensityUtil.dip2px(context, 6);
        text.setPadding(pad, pad, pad, pad);
        text.setText(maxText.concat("%"));
        text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The popup keeps this measured size for every later value, so maxText should be the
        // widest text that will be shown.
        popup = new PopupWindow(text, text.getMeasuredWidth(), text.getMeasuredHeight());
    }

    public void showIndicator(View anchor, Rect thumbBounds) {
        this.anchor = anchor;
        popup.showAsDropDown(anchor, x(thumbBounds), y());
    }

    public void moveIndicator(Rect thumbBounds, String value) {
        text.setText(value);
        if (anchor != null && popup.isShowing()) {
            // -1 for width and height tells update to keep the popup's current size.
            popup.update(anchor, x(thumbBounds), y(), -1, -1);
        }
    }

    public void hideIndicator() {
        popup.dismiss();
    }

    private int x(Rect thumbBounds) {
        // Centres the bubble on the thumb: left padding 16, thumb centre 100 and a bubble 60 wide
        // give x = 86.
        return anchor.getPaddingLeft() + thumbBounds.centerX() - popup.getWidth() / 2;
    }

    private int y() {
        // showAsDropDown places the popup below the anchor, so lifting it by the anchor's height
        // plus its own puts the bubble's bottom on the anchor's top edge.
        return -anchor.getHeight() - popup.getHeight();
    }
}
