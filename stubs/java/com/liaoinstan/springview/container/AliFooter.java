// Stand-in for SpringView's AliFooter: a small text bar that SpringView shows while loading more.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AliFooter extends TextView {

    public AliFooter(Context context, boolean showText) {
        super(context);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setText(showText ? "正在加载..." : "");
    }
}
