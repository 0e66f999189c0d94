/*
 * Hosts DoctorGuideSpecialFragment in fl_guide, with a back button and a menu button. The menu
 * button opens DoctorGuideTimeActivity for a result. The returned result is chosen by its result
 * code, not the request code. A RECOMMEND_CODE result, which DoctorGuideTimeActivity sets on
 * confirm, is forwarded to the fragment.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.fragment.DoctorGuideSpecialFragment;

/**
 * 功能描述: 指南页面
 */

public class DoctorGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must equal the result code DoctorGuideTimeActivity passes to setResult, since
     * onActivityResult matches on it.
     */
    private static final int RECOMMEND_CODE = 10086;
    private static final int CATEGORY_CODE = 10010;
    private static final int GUIDE_TIME_CODE = 3837;
    private static final int GUIDE_CATEGORY_CODE = 3838;
    private DoctorGuideSpecialFragment dgsf;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_guide);
        initView();
    }

    private void initView() {
        ImageButton ib_back = (ImageButton) findViewById(R.id.ib_guide_back);
        ib_back.setOnClickListener(this);
        ImageButton ib_menu = (ImageButton) findViewById(R.id.ib_guide_menu);
        ib_menu.setOnClickListener(this);

        dgsf = new DoctorGuideSpecialFragment();
        // Keeps the fragment in dgsf so results can later be handed to it.
        skip2FragmentWithoutBS(R.id.fl_guide, dgsf);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_guide_back:
                onBackPressed();
                break;
            case R.id.ib_guide_menu:
                // The request code is GUIDE_TIME_CODE, but the result is matched by resultCode
                // below.
                readyGoForResult(DoctorGuideTimeActivity.class, GUIDE_TIME_CODE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatch is on resultCode, so a result with any other code, including a cancel, is
        // ignored.
        switch (resultCode) {
            case RECOMMEND_CODE:
                if (dgsf != null) {
                    // Passes the original codes and the intent, which carries the chosen "data"
                    // extra, to the fragment.
                    dgsf.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case CATEGORY_CODE:
                data.getStringExtra("data");
                break;
        }
    }
}
