/*
 * Shows the 我的合约 contract management screen: a title whose back handler calls onBackPressed, with
 * OrderManagementFragment placed into fl_order_content.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.fragment.OrderManagementFragment;

/**
 * 功能描述: 我的合约 管理
 */

public class DoctorOrderManagementActivity extends BaseActivity {

    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_management);
        // Set in onCreate before initView, so later code in this class sees a non-null context.
        mContext = this;
        initView();
    }

    private void initView() {
        initTitle("我的合约", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        OrderManagementFragment orderManagementFragment = new OrderManagementFragment();
        // The fragment is created fresh on each onCreate and placed into the fl_order_content
        // container.
        skip2FragmentWithoutBS(R.id.fl_order_content, orderManagementFragment);

    }

}
