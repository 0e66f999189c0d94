package com.ixnotix.jicengyisheng.pager;

import android.content.Context;

/** The book tab's page 排行 (ranking), chosen by rb_tu_shu_paihang. */
public class TuShuPaiHangPager extends TuShuCategoryPager {

    public TuShuPaiHangPager(Context context) {
        super(context);
    }
}
