/*
 * Shows one video column: a looping banner pager in the list header and a paged video list below
 * it, both filled by POST requests for the column id passed in through newInstance. Loading is
 * lazy: initData runs only once the fragment is visible and has not yet loaded, and it fires the
 * banner request and the list request together. hasLoadedOnce, page and isRefresh are shared by
 * those requests and by SpringView's pull-to-refresh and load-more callbacks. A background thread,
 * started at most once per view while isLoop is true, posts a message every 3 seconds, and the
 * handler turns it into one page step of the banner.
 */
package com.ixnotix.weijiguancha.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.MyViewPager;
import com.ixnotix.weijiguancha.activity.PlayActivity;
import com.ixnotix.weijiguancha.adapter.MyListAdapter;
import com.ixnotix.weijiguancha.base.BaseFragment;
import com.ixnotix.weijiguancha.bean.HomeVideoList;
import com.ixnotix.weijiguancha.bean.VideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页Fragment
 */
public class HomePageFragment extends BaseFragment implements SpringView.OnFreshListener {
	private ListView lv_home;
	private MyViewPager vp_home;
	private MyAdapter vpAdapter;
	private SpringView sv_home;
	private MyListAdapter myListAdapter;
	/**
	 * Column id from the arguments; it is sent as column_id on both requests, and column 1 also
	 * stores the raw responses in the "isFirst" preferences.
	 */
	private int position;

	/**
	 * Set by onRefresh so the next list response clears the old items before adding the new ones.
	 */
	private boolean isRefresh = false;
	/**
	 * Keeps a second banner response from starting a second timer thread; onDestroyView resets it.
	 */
	private boolean loopOnce = false;
	/**
	 * Condition of the timer thread's loop; clearing it lets the thread exit after its current
	 * sleep.
	 */
	private boolean isLoop = true;
	private HomeVideoList lastVideoList;

	/**
	 * Runs on the thread that created the fragment, so the pager is moved there rather than on the
	 * timer thread; each message moves one page forward.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (vp_home != null && isLoop) {
				vp_home.setCurrentItem(vp_home.getCurrentItem() + 1);
			}
		}
	};
	/**
	 * 1-based list page: load-more raises it, refresh resets it to 1, and a failed request steps
	 * it back.
	 */
	private int page = 1;
	private List<HomeVideoList.DataEntity> video_list = new ArrayList<>();
	private VideoInfo force_list = new VideoInfo();
	private SharedPreferences sp;
	/**
	 * Only ever set to false; it is read in an empty branch in the banner callback.
	 */
	private boolean is_once = true;

	private boolean isVisible = false;
	/**
	 * Set by the banner request's success and cleared by onRefresh; while true, initData does
	 * nothing.
	 */
	private boolean hasLoadedOnce = false;

	public static HomePageFragment newInstance(int position) {
		HomePageFragment hpf = new HomePageFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		hpf.setArguments(b);
		return hpf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = true;
			// Loads on first visibility when no list items exist yet; getActivity is checked
			// because the hint can arrive before the fragment is attached.
			if (video_list.size() < 1 && getActivity() != null) {
				initData();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return initView();
	}

	private View initView() {
		View view = View.inflate(mContext, R.layout.fragment_home, null);
		// Retry from the error view skips initData and its visibility checks and re-sends both
		// requests directly.
		initErrorAndLoading(view, new OnErrorListener() {

			@Override
			public void onClick() {
				initForceList();
				initVideoList();
			}
		});
		lv_home = (ListView) view.findViewById(R.id.lv_home);
		// Because the banner is a header view, list position 0 is the header and data positions
		// are shifted by one.
		lv_home.addHeaderView(initHeader());
		// listView的点击事件
		lv_home.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// i - 1 maps the list position past the header into video_list, e.g. a tap on the
				// first video gives i = 1 and index 0.
				if (video_list.size() > 0) {
					// 跳转到播放页面
					Intent intent = new Intent(getActivity(), PlayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("lv_video", video_list.get(i - 1));
					intent.putExtras(bundle);
					startActivity(intent);
					//浏览次数加一
					video_list.get(i-1).browse_count=String.valueOf(Integer.valueOf(video_list.get(i-1).browse_count)+1);
				}
			}
		});
		// 刷新加载控件
		sv_home = (SpringView) view.findViewById(R.id.sv_home);
		sv_home.setHeader(new AliHeader(mContext, true));
		sv_home.setFooter(new AliFooter(mContext, true));
		sv_home.setType(SpringView.Type.FOLLOW);
		sv_home.setListener(this);
		// 开启轮询
		isLoop = true;
		httpUtils.configDefaultHttpCacheExpiry(0);
		// When the view is rebuilt after data was already loaded, no request is made; the existing
		// lists are re-bound below.
		if (!hasLoadedOnce) {
			showLoading();
			initData();
		}
		if (video_list.size() != 0) {
			myListAdapter = new MyListAdapter(mContext, video_list);
			lv_home.setAdapter(myListAdapter);
		}
		// 防止在创建网络请求的时候异步加载，导致出现数组越界异常
		if (force_list.data != null && force_list.data.size() != 0) {
			vpAdapter = new MyAdapter();
			vp_home.setAdapter(vpAdapter);
			picLoop();
		}
		return view;
	}

	private View initHeader() {
		View header = View.inflate(mContext, R.layout.header_lv_home, null);
		vp_home = (MyViewPager) header.findViewById(R.id.vp_home);
		vp_home.setOnSingleTouchListener(new MyViewPager.OnSingleTouchListener() {

			@Override
			public void onSingleTouch(View v) {
				Intent intent = new Intent(getActivity(), PlayActivity.class);
				Bundle bundle = new Bundle();
				// The pager's item index runs up to LOOP_TIMES, so taking it modulo the banner
				// count gives the real banner shown.
				bundle.putParcelable("video", force_list.data.get(vp_home.getCurrentItem() % force_list.data.size()));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return header;
	}

	/**
	 * ViewPager图片轮询
	 */
	private static final int LOOP_TIMES = 300;

	private void picLoop() {
		// Starts at the largest multiple of the banner count not above 150, so the pager opens on
		// banner 0 with room to swipe both ways; with 4 banners, 150 % 4 = 2 and the start is 148.
		int n = 150 % force_list.data.size();
		int current_position = 150 - n;
		if (vp_home != null) {
			vp_home.setCurrentItem(current_position);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Only posts messages; the page change itself happens in the handler.
				while (isLoop) {
					SystemClock.sleep(3000);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		// hasLoadedOnce is set only by the banner request's success, so if that request fails a
		// later visibility change loads again.
		if (isVisible && !hasLoadedOnce) {
			// SharedPreferences参数取出
			sp = getActivity().getSharedPreferences("isFirst", Context.MODE_PRIVATE);
			is_once = false;
			initForceList();
			initVideoList();
		}
	}

	private void initForceList() {
		httpUtils.send(HttpRequest.HttpMethod.POST,
				UrlConstant.OBSERVATION_COLUMN_FORCE + "?column_id=" + position,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						LogUtils.i("response", responseInfo.result.toString());
						if (position == 1) {
							hideErrorAndLoading();
							String json = responseInfo.result.toString();
							sp.edit().putString("force_json", json).commit();
							if (!is_once) {
							}
						}
						else {
							hideErrorAndLoading();
						}
						// The adapter is rebuilt on every successful response, and only the first
						// response per view starts the timer.
						force_list = gson.fromJson(responseInfo.result.toString(), VideoInfo.class);
						if (force_list != null && force_list.data != null && force_list.data.size() != 0) {
							vpAdapter = new MyAdapter();
							vp_home.setAdapter(vpAdapter);
							if (!loopOnce) {
								picLoop();
								loopOnce = true;
							}
						} else {
							vp_home.setAdapter(null);
						}
						hasLoadedOnce = true;
					}

					@Override
					public void onFailure(HttpException e, String s) {
						if (video_list.size() == 0)
							showError();
						LogUtils.i("error", s);
					}
				});
	}

	/**
	 * 请求VideoList
	 */
	private void initVideoList() {
		httpUtils.send(
				HttpRequest.HttpMethod.POST,
				UrlConstant.OBSERVATION_ARTICLE_LIST + "?column_id=" + position + "&page=" + page,
				new RequestCallBack<Object>() {
					@Override
					public void onSuccess(ResponseInfo<Object> responseInfo) {
						hideErrorAndLoading();
						LogUtils.i("response", responseInfo.result.toString());
						if (position == 1) {
							String json = responseInfo.result.toString();
							sp.edit().putString("list_json", json).commit();
						}
						lastVideoList = gson.fromJson(responseInfo.result.toString(), HomeVideoList.class);
						// Clearing here rather than in onRefresh keeps the old rows on screen
						// until the new page has arrived.
						if (isRefresh) {
							video_list.clear();
							isRefresh = false;
						}
						video_list.addAll(lastVideoList.data);
						if (myListAdapter == null) {
							myListAdapter = new MyListAdapter(getActivity(), video_list);
							lv_home.setAdapter(myListAdapter);
						} else {
							myListAdapter.notifyDataSetChanged();
						}
						sv_home.onFinishFreshAndLoad();
					}

					@Override
					public void onFailure(HttpException e, String s) {
						LogUtils.i("error", s);
						// Rolls back the increment from onLoadmore so the same page is requested
						// next time, e.g. page 3 fails and page goes back to 2.
						if (page > 1) {
							page--;
						}
						ToastUtils.toastShow(getActivity(), "网络连接可能出现异常，请稍后重试");
						sv_home.onFinishFreshAndLoad();
					}
				});
	}

	/**
	 * SpringView的刷新与加载
	 */
	@Override
	public void onRefresh() {
		page = 1;
		isRefresh = true;
		// Reset so initData's guard lets both requests run again.
		hasLoadedOnce = false;
		initData();
	}

	@Override
	public void onLoadmore() {
		// Loads only while the last response reports more pages than the current one; with
		// total_pages 3 and page 3 it shows the no-more-data toast instead.
		if (lastVideoList != null && lastVideoList.meta.pagination.total_pages > page) {
			page++;
			initVideoList();
		} else {
			ToastUtils.toastShow(getActivity(), "已经没有更多数据了");
			sv_home.onFinishFreshAndLoad();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 关闭轮询
		isLoop = false;
		// Lets the next view creation start a fresh timer thread once isLoop is true again.
		loopOnce = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (myListAdapter != null) {
			myListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * ViewPager的适配器
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// A fixed 300 pages stand in for an endless banner loop; the real banner is each
			// position modulo the banner count.
			return LOOP_TIMES;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int p = position % force_list.data.size();
			View content_vp = View.inflate(mContext, R.layout.content_vp, null);
			ImageView iv_home_header = (ImageView) content_vp.findViewById(R.id.iv_home_header);
			LinearLayout ll_home = (LinearLayout) content_vp.findViewById(R.id.ll_home);
			TextView tv_home_vp_title = (TextView) content_vp.findViewById(R.id.tv_home_vp_title);

			Glide.with(mContext).load(force_list.data.get(p).getFocus_img()).placeholder(R.drawable.pic).into(iv_home_header);
			tv_home_vp_title.setText(force_list.data.get(p).getTitle());
			// 填充指示图片
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int pad_dp = DensityUtil.dip2px(getActivity(), 5f);
			params.setMargins(0, 0, pad_dp, 0);
			// Each page builds its own indicator row with one dot per banner and then marks dot p
			// as active, e.g. page 149 with 4 banners marks dot 1.
			for (int i = 0; i < force_list.data.size(); i++) {
				ImageView iv = new ImageView(getActivity());
				iv.setLayoutParams(params);
				iv.setBackgroundResource(R.drawable.btn_def);
				ll_home.addView(iv);
			}
			ll_home.getChildAt(p).setBackgroundResource(R.drawable.btn_act);
			container.addView(content_vp);
			return content_vp;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
