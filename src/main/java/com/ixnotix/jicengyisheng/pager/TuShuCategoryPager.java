package com.ixnotix.jicengyisheng.pager;

import android.content.Context;
import android.view.View;

import com.ixnotix.jicengyisheng.R;

/**
 * A page of one book category in the book tab. No endpoint lists books by category, so a page shows that
 * it has no books when it is selected.
 */
abstract class TuShuCategoryPager extends BasePager {

    TuShuCategoryPager(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.pager_tu_shu, null);
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        return view;
    }

    @Override
    public void initData() {
        showNoData();
    }
}
