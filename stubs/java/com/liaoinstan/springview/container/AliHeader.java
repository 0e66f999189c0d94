// Stand-in for SpringView's AliHeader: a small text bar that SpringView shows while refreshing.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AliHeader extends TextView {

    public AliHeader(Context context, boolean showText) {
        super(context);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setText(showText ? "正在刷新..." : "");
    }
}
