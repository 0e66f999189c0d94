/*
 * Measures the list with an AT_MOST height so that it grows to fit all its rows instead of
 * scrolling inside a fixed window.
 */
package com.ixnotix.jicengyisheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 好医生排行的列表: 放在 ScrollView 里, 高度撑开显示全部行, 由外层滚动
 */
public class GoodDoctorAttentionListView extends ListView {

    public GoodDoctorAttentionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
