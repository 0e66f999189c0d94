/*
 * Hosts four book pages in a custom view pager that a radio group of tabs switches between.
 * initData builds the pager objects in a fixed order, sets the adapter and maps each radio button
 * to a page index while swapping the checked background. A page's data is loaded only when that
 * page becomes selected, plus page 0 at setup. The adapter places each pager's root view into the
 * container. getActivity is cast to BookListActivity, so any other host fails in onCreateView.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.BookListActivity;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.pager.BasePager;
import com.ixnotix.jicengyisheng.pager.BookTuShuVIewPager;
import com.ixnotix.jicengyisheng.pager.LazyViewPager;
import com.ixnotix.jicengyisheng.pager.TuShuPaiHangPager;
import com.ixnotix.jicengyisheng.pager.TuShuShengCanPager;
import com.ixnotix.jicengyisheng.pager.TuShuWenXuePager;
import com.ixnotix.jicengyisheng.pager.TuShuYiXuePager;
import com.ixnotix.jicengyisheng.utils.LogUtils;

import java.util.ArrayList;

/**
 * 图书的Fragment
 */
public class TuShuBookFragment extends BaseFragment{

	/**
	 * List order fixes the index each tab switches to: 0 TuShuPaiHangPager, 1 TuShuYiXuePager, 2
	 * TuShuShengCanPager, 3 TuShuWenXuePager.
	 */
	private ArrayList<BasePager> mTuShuList=new ArrayList<>();
	private BookListActivity context;
	private RadioGroup rg_tu_shu_radiogroup;
	private BookTuShuVIewPager vp_tu_shu_bottom_view_pager;
	private RadioButton rb_tu_shu_paihang;
	private RadioButton rb_tu_shu_wenxue;
	private RadioButton rb_tu_shu_yixue;
	private RadioButton rb_tu_shu_shengcan;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//创建view
		View view = inflater.inflate(R.layout.fragment_tushu_book, null);

		// The context must be set before initData, because every pager is constructed with it.
		context=(BookListActivity) getActivity();
		rg_tu_shu_radiogroup = (RadioGroup) view.findViewById(R.id.rg_tu_shu_radiogroup);
		rb_tu_shu_paihang = (RadioButton) view.findViewById(R.id.rb_tu_shu_paihang);
		rb_tu_shu_wenxue=(RadioButton) view.findViewById(R.id.rb_tu_shu_wenxue);
		rb_tu_shu_yixue = (RadioButton)view.findViewById( R.id.rb_tu_shu_yixue);
		rb_tu_shu_shengcan=(RadioButton)view.findViewById(R.id.rb_tu_shu_shengcan);
		vp_tu_shu_bottom_view_pager = (BookTuShuVIewPager) view.findViewById(R.id.vp_tu_shu_bottom_view_pager);
		// initData dereferences the radio group, buttons and pager found above without null
		// checks, so it must run after these lookups.
		initData();
		LogUtils.i("tag4","initData-----------zzzzzz");
		return view;
	}


	/**
	 *图书的页面创建
	 */
	public void initData() {


		// Cleared before refilling so that calling initData again does not duplicate pages.
		mTuShuList.clear();
		mTuShuList.add(new TuShuPaiHangPager(context));
		mTuShuList.add(new TuShuYiXuePager(context));
		mTuShuList.add(new TuShuShengCanPager(context));
		mTuShuList.add(new TuShuWenXuePager(context));

		if (vp_tu_shu_bottom_view_pager != null) {
			// A fresh adapter is set on each call, over the rebuilt list.
			vp_tu_shu_bottom_view_pager.setAdapter(new TuShuBottomPagerAdapter());
		}

		//切换选项卡
		rg_tu_shu_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each button selects its index without animation and gives only itself the
				// checked background; the other three get the selector background.
				switch (checkedId) {
					case R.id.rb_tu_shu_paihang:
						vp_tu_shu_bottom_view_pager.setCurrentItem(0,false);//设置当前显示的页面
						rb_tu_shu_paihang.setBackgroundResource(R.drawable.tab_tu_shu_line_checked);
						rb_tu_shu_yixue.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);
						rb_tu_shu_shengcan.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);
						rb_tu_shu_wenxue.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);

						break;
					case R.id.rb_tu_shu_yixue:
						rb_tu_shu_yixue.setBackgroundResource(R.drawable.tab_tu_shu_line_checked);
						rb_tu_shu_paihang.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);
						rb_tu_shu_shengcan.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);
						rb_tu_shu_wenxue.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);

						vp_tu_shu_bottom_view_pager.setCurrentItem(1,false);
						break;
					case R.id.rb_tu_shu_shengcan:
						rb_tu_shu_yixue.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);
						rb_tu_shu_paihang.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);
						rb_tu_shu_shengcan.setBackgroundResource(R.drawable.tab_tu_shu_line_checked);
						rb_tu_shu_wenxue.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);

						vp_tu_shu_bottom_view_pager.setCurrentItem(2,false);
						break;
					case R.id.rb_tu_shu_wenxue:
						rb_tu_shu_yixue.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);
						rb_tu_shu_paihang.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);
						rb_tu_shu_shengcan.setBackgroundResource(R.drawable.tab_tu_shu_line_selector);
						rb_tu_shu_wenxue.setBackgroundResource(R.drawable.tab_tu_shu_line_checked);

						vp_tu_shu_bottom_view_pager.setCurrentItem(3,false);
						break;
					default:
						break;
				}
			}
		});

		//默认选中第一个按钮
		rg_tu_shu_radiogroup.check(R.id.rb_tu_shu_paihang);
		// The listener is registered first, so this check normally switches to page 0. RadioGroup
		// does not notify for an id that is already checked, so the background is also set
		// explicitly.
		rb_tu_shu_paihang.setBackgroundResource(R.drawable.tab_tu_shu_line_checked);

		//页面切换时加载对应页面的数据
		vp_tu_shu_bottom_view_pager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Loads the data of the selected page each time it is selected, including repeat
				// selections.
				mTuShuList.get(position).initData();
				LogUtils.i("tag4","initData-----------zzzzzz");

			}
		});
		// onPageSelected does not fire for the page shown first, so page 0 is loaded here.
		mTuShuList.get(0).initData();
		LogUtils.i("tag4","initData-----------zzzzzz");
	}

	/**
	 * 图书页面的适配器
	 */
	class TuShuBottomPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mTuShuList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's root view is used as its own key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LogUtils.i("tag4","instantiate----------------------------aaaaa");
			// Every time a position is instantiated, the same root view object of that pager is
			// added.
			View view = mTuShuList.get(position).getRootView();//获取页面的根布局
			container.addView(view);
			return view;


		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; the pager object stays in mTuShuList for reuse.
			container.removeView((View)object);
		}

	}

}
