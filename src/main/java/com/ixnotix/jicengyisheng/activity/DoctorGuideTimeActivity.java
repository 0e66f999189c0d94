/*
 * Presents four rows (all, day, week, month) as a single-choice group for a time range. The
 * title's confirm button returns the choice as the "data" extra with result code RECOMMEND_CODE
 * and closes the page. Field cb tracks the currently checked box, and isClick moves the check from
 * it to the tapped one.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;

public class DoctorGuideTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * DoctorGuideActivity matches results on this value, so both constants must stay equal.
     */
    private static final int RECOMMEND_CODE = 10086;
    /**
     * Defaults to "all", matching cb starting on the all box, so confirming without a tap returns
     * "all".
     */
    private String data = "all";
    private CheckBox cb_guide_time_all;
    private CheckBox cb_guide_time_day;
    private CheckBox cb_guide_time_week;
    private CheckBox cb_guide_time_month;
    /**
     * The box currently shown as selected; isClick reads it, so it must be set before any row can
     * be tapped.
     */
    private CheckBox cb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_by_time);

        initTitle("按时间查看", "确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", data);
                // The choice travels as the result code plus the "data" string; no request code is
                // echoed back.
                setResult(RECOMMEND_CODE, intent);
                finish();
            }
        });

        initView();

    }

    private void initView() {
        RelativeLayout rl_guide_time_all = (RelativeLayout) findViewById(R.id.rl_guide_time_all);
        rl_guide_time_all.setOnClickListener(this);
        cb_guide_time_all = (CheckBox) findViewById(R.id.cb_guide_time_all);
        // Initialising cb here makes the first tap uncheck the all box.
        cb = cb_guide_time_all;
        RelativeLayout rl_guide_time_day = (RelativeLayout) findViewById(R.id.rl_guide_time_day);
        rl_guide_time_day.setOnClickListener(this);
        cb_guide_time_day = (CheckBox) findViewById(R.id.cb_guide_time_day);
        RelativeLayout rl_guide_time_week = (RelativeLayout) findViewById(R.id.rl_guide_time_week);
        rl_guide_time_week.setOnClickListener(this);
        cb_guide_time_week = (CheckBox) findViewById(R.id.cb_guide_time_week);
        RelativeLayout rl_guide_time_month = (RelativeLayout) findViewById(R.id.rl_guide_time_month);
        rl_guide_time_month.setOnClickListener(this);
        cb_guide_time_month = (CheckBox) findViewById(R.id.cb_guide_time_month);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_guide_time_all:
                isClick(cb_guide_time_all);
                // The string is updated after the boxes, so data always names the row whose box
                // was just checked.
                data = "all";
                break;

            case R.id.rl_guide_time_day:
                isClick(cb_guide_time_day);
                data = "day";
                break;

            case R.id.rl_guide_time_week:
                isClick(cb_guide_time_week);
                data = "week";
                break;

            case R.id.rl_guide_time_month:
                isClick(cb_guide_time_month);
                data = "month";
                break;
        }
    }

    // 取消上一个选中项,选中当前项
    private void isClick(CheckBox cb) {
        // Tapping the already selected row unchecks and then rechecks the same box, so it stays
        // selected.
        this.cb.setChecked(false);
        cb.setChecked(true);
        this.cb = cb;
    }
}
