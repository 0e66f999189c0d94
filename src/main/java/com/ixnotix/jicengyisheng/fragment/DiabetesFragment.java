/*
 * Hosts the diabetes tabs: a PagerSlidingTabStrip above a ViewPager. Each page is a
 * DiabetesChildFragment, one per entry in the doctor_slow_title string array, and the same entries
 * serve as tab titles. onCreateView styles the strip, sets the adapter and binds the strip to the
 * pager. It also registers a callback with the host activity, so the activity can send the pager
 * back to the first tab.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.DoctorSlowDiseaseManagementActivity;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.view.PagerSlidingTabStrip;

public class DiabetesFragment extends BaseFragment {
	private DoctorSlowDiseaseManagementActivity mContext;
	private PagerSlidingTabStrip pt_slow_disease_pagertab;
	private ViewPager vp_slow_disease_viewpager;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = (DoctorSlowDiseaseManagementActivity) getActivity();
		View view = View.inflate(mContext, R.layout.fragment_diabetes, null);
		pt_slow_disease_pagertab = (PagerSlidingTabStrip) view
				.findViewById(R.id.pt_slow_disease_pagertab);
		vp_slow_disease_viewpager = (ViewPager) view
				.findViewById(R.id.vp_slow_disease_viewpager);
		pt_slow_disease_pagertab.setIndicatorColor(getResources().getColor(
				R.color.text_a74));
		pt_slow_disease_pagertab.setSelectedTextColor(getResources().getColor(
				R.color.text_a74));
		pt_slow_disease_pagertab.setTextColor(getResources().getColor(
				R.color.text_doctor_slow));
		pt_slow_disease_pagertab
				.setTextSize(DensityUtil.dip2px(mContext, 16.0f));
		pt_slow_disease_pagertab.setIndicatorHeight(DensityUtil.dip2px(
				mContext, 2.0f));
		pt_slow_disease_pagertab.setDividerColor(Color.TRANSPARENT);
		pt_slow_disease_pagertab.setShouldExpand(true);
		if (vp_slow_disease_viewpager != null) {
			// getChildFragmentManager is used because the pages are fragments nested inside this
			// one, so their lifecycle follows this fragment's.
			vp_slow_disease_viewpager
					.setAdapter(new MyDiabetesPagerAdapter(
							getChildFragmentManager()));
		}
			pt_slow_disease_pagertab.setViewPager(vp_slow_disease_viewpager);
		
		// The callback captures the pager field. When the activity invokes PagerChanger, the pager
		// jumps to index 0.
		mContext.setOnDoctorSlowPagerListener(new DoctorSlowDiseaseManagementActivity.DoctorSlowPagerListener() {
			@Override
			public void PagerChanger() {
				vp_slow_disease_viewpager.setCurrentItem(0);
				LogUtils.i("tagwww","dis jian ting  zou  le ");
			}
		});
		return view;
	}

	class MyDiabetesPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Read when the adapter is constructed, which happens inside onCreateView while the
		 * fragment is attached, so getResources has a context. The array length fixes the page
		 * count, and each index is both a tab title and a child position.
		 */
		private final String[] stringArray = getResources().getStringArray(
				R.array.doctor_slow_title);

		public MyDiabetesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return stringArray[position];
		}

		@Override
		public int getCount() {
			return stringArray.length;
		}

		@Override
		public Fragment getItem(int position) {
			return DiabetesChildFragment.newInstance(position);

		}

	}

}
