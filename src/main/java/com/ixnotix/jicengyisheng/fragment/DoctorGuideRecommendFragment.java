/*
 * Builds the recommended-guide page. It inflates the layout, gives its SpringView an AliHeader and
 * AliFooter, and registers this fragment as the listener, so onRefresh and onLoadmore receive the
 * pull gestures.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseFragment;

/**
 * 注释：推广指南（推荐）
 */
public class DoctorGuideRecommendFragment extends BaseFragment implements SpringView.OnFreshListener {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container with attachToRoot false lets the root's layout parameters resolve
        // against the parent, while the fragment manager does the actual adding.
        View view = inflater.inflate(R.layout.fragment_guide_recommend, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        SpringView sv_guide_recommend = (SpringView) view.findViewById(R.id.sv_guide_recommend);
        sv_guide_recommend.setHeader(new AliHeader(mContext, true));
        sv_guide_recommend.setFooter(new AliFooter(mContext, true));
        sv_guide_recommend.setType(SpringView.Type.FOLLOW);
        sv_guide_recommend.setListener(this);
        ListView lv_guide_recommend = (ListView) view.findViewById(R.id.lv_guide_recommend);
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadmore() {
    }
}
