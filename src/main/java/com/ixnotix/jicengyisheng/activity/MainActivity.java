/*
 * Home screen activity: it shows an auto-scrolling banner of header pictures, a grid of modules,
 * and red "updated" dots, then routes taps to other screens. The banner comes from MAIN_PIC and is
 * cached under "jcys_header". The grid comes from COLUMN_API, is cached in the "main_data"
 * preferences, and is filtered by this app's versionCode. The dots come from COLUMN_UPDATE on
 * every resume. A background thread posts to a main-thread handler every five seconds to advance
 * the banner; onDestroy stops it through the shared isLoop flag. The activity also starts
 * LoadService, rebuilds the application's Yellow download list from the database, offers a pending
 * update install once, and needs two back presses to exit.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.MainPicture;
import com.ixnotix.jicengyisheng.bean.ModuleURL;
import com.ixnotix.jicengyisheng.bean.ModuleURL2;
import com.ixnotix.jicengyisheng.db.DBManager;
import com.ixnotix.jicengyisheng.db.DaoSession;
import com.ixnotix.jicengyisheng.db.Yellow;
import com.ixnotix.jicengyisheng.db.YellowDao;
import com.ixnotix.jicengyisheng.download.YellowBean;
import com.ixnotix.jicengyisheng.utils.CommonUtils;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.PermissionUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.utils.constant.Config;
import com.ixnotix.weijiguancha.activity.HomeActivity;
import com.ixnotix.weijiguancha.service.LoadService;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

	private ViewPager vp_main;

	private ImageView iv_main_index;

	private LinearLayout ll_main_dot;

	private GridView gv_main;

	private MyGridViewAdapter myGridViewAdapter;

	private MainPicture mainPicture;

	private TextView tv_main_pic_title;

	/**
	 * Page count reported by the banner adapter. The banner starts near its middle so it can be
	 * swiped both ways, and the handler wraps back to the middle before the last page is reached.
	 */
	private int LOOP_TIMES = 500;

	/**
	 * Grid data, set from the cache in initView and replaced by each column response. The grid
	 * adapter and both getModule overloads index it by the same position, so filtering must finish
	 * before the adapter draws.
	 */
	private ModuleURL2 modules;

	/**
	 * Set when the update popup is shown, so the popup appears at most once per activity instance
	 * even though focus changes repeat.
	 */
	private boolean is_show;

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime;

	/**
	 * Module names reported as updated by COLUMN_UPDATE. A grid cell, or the personal-centre icon
	 * for "module_center", shows its dot when its name is listed.
	 */
	private List<String> updateList = new ArrayList<>();

	private String[] english_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// 加入全局变量
		PrimaryApplication.getApplication().mainActivity = this;

		// 启动加载服务
		Intent intent = new Intent(this, LoadService.class);
		startService(intent);


		// initView must run first: it finds the views that every later network callback writes to,
		// and it may fill the grid from the cache before the live column response arrives.
		initView();
		getColumnUrl();
		// 头图映射数据
		initData();

		initDot();

		initYellow();

		// Requests the storage permissions; the callback does nothing further once they are
		// granted.
		PermissionUtils.checkAndRequestPerssion(this, PermissionUtils.PERMISSIONS_STORAGE, new PermissionUtils.CheckPermissiopnCallBack() {
			@Override
			public void doNext() {
			}
		}, PermissionUtils.PERMISSIO_READ_WIRTE_SAVE_PICTUREACCESS);

	}

	/**
	 * Replaces the application's yellowBeanList with one YellowBean per stored Yellow row, each
	 * marked not loading. An empty table gives an empty list, and onDestroy walks this list to
	 * pause any loaders.
	 */
	private void initYellow() {
		// 初始化yellow
		DaoSession daoSession = DBManager.getInstance(this).getDaoSession();
		YellowDao yellowDao = daoSession.getYellowDao();
		List<Yellow> list = yellowDao.queryBuilder().list();
		PrimaryApplication.getApplication().yellowBeanList = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			YellowBean bean = new YellowBean();
			bean.yellow = list.get(i);
			bean.loading = false;
			PrimaryApplication.getApplication().yellowBeanList.add(bean);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 进行版本的检查更新操作
		if (!is_show && Config.needInstall) {
			showUpdatePopupWindow();
		}
	}

	/**
	 * Fetches the list of updated module names using the stored token. It is called from onCreate
	 * and again from every onResume, so the dots refresh whenever the screen returns. On error
	 * nothing changes and the previous updateList stays in effect.
	 */
	public void initDot() {
		english_title = getResources().getStringArray(R.array.data_english_title);


		OkHttpUtils.get().url(UrlConstant.COLUMN_UPDATE).addParams("token", SPUtils.getToken(mContext)).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int i) {

			}

			@Override
			public void onResponse(String response, int i) {
				LogUtils.i("response", response);

				// The Result parse is used only to read status_code; the string array is then read
				// from the raw text with org.json.
				Result result = GsonUtil.fromJson(response, Result.class);
				if (result != null && result.status_code == 200) {

					try {
						// Clearing before refilling makes a module that is no longer listed lose
						// its dot on the next redraw.
						updateList.clear();

						JSONObject jsonObject = new JSONObject(response);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int j = 0; j < jsonArray.length(); j++) {
							updateList.add(jsonArray.getString(j));
						}

						try {
							if (updateList.contains("module_center")) {
								iv_main_index.setVisibility(View.VISIBLE);
							} else {
								iv_main_index.setVisibility(View.GONE);
							}
						} catch (Exception e) {

						}

						// If no adapter exists yet, nothing needs refreshing: getView reads
						// updateList directly whenever the grid is first drawn.
						if (myGridViewAdapter != null) {
							myGridViewAdapter.notifyDataSetChanged();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initView() {
		TextView tv_main_personal = (TextView) findViewById(R.id.tv_main_personal);
		iv_main_index = (ImageView) findViewById(R.id.iv_main_index);
		tv_main_personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				readyGo(PersonalCenterActivity.class);
				// Reports the click under the same "module_center" name that initDot checks, then
				// hides the dot locally without waiting for the next initDot.
				columnClick("module_center");
				iv_main_index.setVisibility(View.GONE);
			}
		});

		vp_main = (ViewPager) findViewById(R.id.vp_main);
		vp_main.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				for (int i = 0; i < ll_main_dot.getChildCount(); i++) {
					// Maps the virtual page to a real picture with a modulo. For example, with 3
					// pictures page 251 gives 251 % 3 = 2, so dot 2 is highlighted and picture 2's
					// title is shown, and every other dot is reset.
					if (mainPicture != null && mainPicture.data != null && i == position % mainPicture.data.size()) {
						ll_main_dot.getChildAt(i).setBackgroundResource(R.drawable.banner_dot_a);
						// 设置标题
						tv_main_pic_title.setText(mainPicture.data.get(i).title);
					} else {
						ll_main_dot.getChildAt(i).setBackgroundResource(R.drawable.banner_dot_d);
					}
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		tv_main_pic_title = (TextView) findViewById(R.id.tv_main_pic_title);

		ll_main_dot = (LinearLayout) findViewById(R.id.ll_main_dot);

		gv_main = (GridView) findViewById(R.id.gv_main);
		// 获取缓存数据
		String mainJson = getSharedPreferences("main_data", Context.MODE_PRIVATE).getString("main_json", "");
		try {
			modules = GsonUtil.fromJson(mainJson, ModuleURL2.class);
			if (modules != null && modules.data != null) {
				LogUtils.i("cache", "缓存");
				// 隐藏不应显示的模块
				hideUnopenedModule(modules.data);

				myGridViewAdapter = new MyGridViewAdapter();
				gv_main.setAdapter(myGridViewAdapter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Routing uses the same modules list as the adapter, so a tapped position matches the cell
		// drawn there.
		gv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 根据不同的类型进行跳转
				getModule(position);
			}
		});
	}

	/**
	 * 隐藏未开通的模块
	 */
	private void hideUnopenedModule(List<ModuleURL2.Module> list) {
		try {
			// Removes, in place, every module whose android_version is above this app's
			// versionCode. For example, with versionCode 20 a module marked 21 is dropped and one
			// marked 20 stays. iterator.remove allows deletion during the walk, and the caller's
			// list, usually modules.data, is changed directly.
			int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

			Iterator<ModuleURL2.Module> iterator = list.iterator();
			while (iterator.hasNext()) {
				ModuleURL2.Module module = iterator.next();
				if (module.android_version > version) {
					iterator.remove();
				}
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the banner pictures. Both a live response and, on error, the last cached response go
	 * through headPicture, which builds the dots, installs the pager adapter and starts
	 * auto-scrolling.
	 */
	private void initData() {

		// 获取头图
		OkHttpUtils.get().url(UrlConstant.MAIN_PIC + TOKEN).addHeader("Accept", "application/x.countrydoctor.v2+json").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.i("error", e.toString());
				ToastUtils.toastShow(mContext, "网络连接异常");

				// "0" is the default meaning nothing was cached. Any cached text is replayed, and
				// a failure while replaying is swallowed.
				String res = SPUtils.getString(mContext, "jcys_header", "0");
				if (!res.equals("0")) {
					try {
						headPicture(res);
					} catch (Exception ignored) {
					}
				}
			}

			@Override
			public void onResponse(String response, int id) {
				Log.i("response", response);
				headPicture(response);
			}

			private void headPicture(String response) {
				mainPicture = GsonUtil.fromJson(response, MainPicture.class);

                // The raw text is cached before its contents are checked, so the error path
                // replays the most recent response.
                SPUtils.putString(mContext, "jcys_header", response);

				// With missing or empty data the banner gets no adapter and no loop, which also
				// keeps the modulo operations in the pager and in picLoop from dividing by zero.
				if (mainPicture != null && mainPicture.data != null && mainPicture.data.size() != 0) {

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					int pad_dp = DensityUtil.dip2px(mContext, 5);
					params.setMargins(0, 0, pad_dp, 0);

					for (int i = 0; i < mainPicture.data.size(); i++) {
						ImageView iv = new ImageView(mContext);
						iv.setLayoutParams(params);
						iv.setBackgroundResource(R.drawable.banner_dot_d);

						// 把点添加到界面上
						ll_main_dot.addView(iv);
					}

					// 默认选中第一个点
					ll_main_dot.getChildAt(0).setBackgroundResource(R.drawable.banner_dot_a);

					vp_main.setAdapter(new MyViewPagerAdapter());

					// 实现轮播
					picLoop();
				}
			}
		});
	}

	/**
	 * This Handler is created with the activity, so it runs on the main thread, where the
	 * ViewPager may be changed. Each message advances the banner one page. On the last page,
	 * LOOP_TIMES - 1 = 499, it jumps back to the middle position aligned to picture 0. For
	 * example, with 3 pictures: 250 % 3 = 1, so the target is 249, and 249 % 3 = 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (vp_main != null && isLoop) {
				if (vp_main.getCurrentItem() + 1 == LOOP_TIMES) {
					int n = LOOP_TIMES / 2 % mainPicture.data.size();
					int current_position = LOOP_TIMES / 2 - n;
					vp_main.setCurrentItem(current_position);
				} else {
					vp_main.setCurrentItem(vp_main.getCurrentItem() + 1);
				}
			}
		}
	};

	/**
	 * 模块数据为空时,使用缓存的数据进行跳转
	 */
	private void skip2Other(int position) {
		// Acts only when no module list is loaded. It then reads the cached JSON as the older
		// ModuleURL shape and routes by a fixed position table.
		if (modules == null || modules.data == null) {
			String mainJson = getSharedPreferences("main_data", Context.MODE_PRIVATE).getString("main_json", "");
			if (!TextUtils.isEmpty(mainJson)) {
				try {
					ModuleURL moduleURL = GsonUtil.fromJson(mainJson, ModuleURL.class);
					skip2Column(position, moduleURL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fixed position-to-screen table over the ModuleURL fields for positions 0 to 10; any other
	 * position does nothing. Every branch except position 4 also reports the click using the
	 * module_name from moduleURL.
	 */
	private void skip2Column(int position, ModuleURL moduleURL) {

		Bundle bundle = new Bundle();

		if (position == 0) {// 从此开始
			readyGo(DoctorGuideActivity.class);
			columnClick(moduleURL.data.module_guide.module_name);
		} else if (position == 1) {// 本地新闻
			Bundle b = new Bundle();
			b.putString("url", UrlConstant.NEWS_TAB + "?type=3");
			b.putString("tab", "area_tab");
			readyGo(AreaNewsActivity.class, b);
			columnClick(moduleURL.data.module_news.module_name);
		} else if (position == 2) {// 健康资讯
			Bundle b = new Bundle();
			b.putString("url", UrlConstant.NEWS_TAB + "?type=2");
			b.putString("tab", "news_tab");
			readyGo(AreaNewsActivity.class, b);
			columnClick(moduleURL.data.module_health.module_name);
		} else if (position == 3) {// 视频课程
			bundle.putString("module", moduleURL.data.module_train.url);
			readyGo(WebViewActivity.class, bundle);
			columnClick(moduleURL.data.module_train.module_name);
		} else if (position == 4) {// 微积管察
			readyGo(HomeActivity.class);
		} else if (position == 5) {// 易致贫
			bundle.putString("module", moduleURL.data.module_alleviation.url);
			readyGo(WebViewActivity.class, bundle);
			columnClick(moduleURL.data.module_alleviation.module_name);
		} else if (position == 6) {// 调查量化
			bundle.putString("module", moduleURL.data.module_investigation.url);
			readyGo(WebViewActivity.class, bundle);
			columnClick(moduleURL.data.module_investigation.module_name);
		} else if (position == 7) {// 临床导航
			bundle.putString("module", moduleURL.data.module_triage.url);
			readyGo(WebViewActivity.class, bundle);
			columnClick(moduleURL.data.module_triage.module_name);
		} else if (position == 8) {// 合理用药
			bundle.putString("module", moduleURL.data.module_drug.url);
			readyGo(MedicineUsedActivity.class, bundle);
			columnClick(moduleURL.data.module_drug.module_name);
		} else if (position == 9) {// 电子期刊
			readyGo(BookListActivity.class);
			columnClick(moduleURL.data.module_ejournal.module_name);
		} else if (position == 10) {// 11de1
			bundle.putString("module", moduleURL.data.module_11de1.url);
			readyGo(WebViewActivity.class, bundle);
			columnClick(moduleURL.data.module_11de1.module_name);
		}
	}

	public void getColumnUrl() {
		// 获取栏目数据
		OkHttpUtils.get().url(UrlConstant.COLUMN_API + TOKEN).addHeader("Accept", "application/x.countrydoctor.v2+json").build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.i("error", e.toString());
				ToastUtils.toastShow(mContext, "网络连接异常");
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtils.i("response", response);
				// modules is replaced by every parsed response, including ones with empty data, so
				// the grid's next redraw reads the new object.
				modules = GsonUtil.fromJson(response, ModuleURL2.class);
				if (modules != null) {
					if (modules.status_code == 403 || modules.status_code == 404) {
						ToastUtils.toastShow(mContext, "登录已过期,请重新登录");
						SPUtils.setToken("0", mContext);
						readyGo(LoginActivity.class);
						MainActivity.this.finish();
					} else {
						if (modules.data != null && !modules.data.isEmpty()) {

							LogUtils.i("content", "content");
							// 存储数据到sp
							SharedPreferences sp = getSharedPreferences("main_data", Context.MODE_PRIVATE);
							// The raw response is stored, not the filtered list; initView filters
							// it again on the next launch.
							sp.edit().putString("main_json", response).apply();

							// 隐藏不应显示的模块
							hideUnopenedModule(modules.data);

							// If the adapter already exists from the cache it is only refreshed;
							// otherwise it is created here.
							if (myGridViewAdapter == null) {
								myGridViewAdapter = new MyGridViewAdapter();
								gv_main.setAdapter(myGridViewAdapter);
								LogUtils.i("constant", "实时");
							} else {
								myGridViewAdapter.notifyDataSetChanged();
								LogUtils.i("refresh", "刷新");
							}

						}
					}
				}
			}
		});
	}

	public void columnClick(String module_name) {
		// Posts the module name to the click endpoint with the token appended. The result is only
		// logged, and a failure does not affect navigation.
		OkHttpUtils.post().url(UrlConstant.COLUMN_CLICK + TOKEN).addParams("module_name", module_name).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtils.i("error", e.toString());
			}

			@Override
			public void onResponse(String response, int id) {
				LogUtils.i("response", response);
			}
		});
	}

	/**
	 * Grid adapter over modules.data; getItem returns the position itself. getView inflates a new
	 * cell on every call and fills in the name, the icon from getModule(position, iv), and the dot
	 * from updateList.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return modules != null && modules.data != null ? modules.data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_main, parent, false);
			TextView tv = (TextView) view.findViewById(R.id.tv_item_gv_main);
			tv.setText(modules.data.get(position).name);
			ImageView iv = (ImageView) view.findViewById(R.id.iv_item_gv_main);
			getModule(position, iv);
			final ImageView iv_item_gv_dot = (ImageView) view.findViewById(R.id.iv_item_gv_dot);
			try {
				// 与该格模块名比较
				if (updateList.contains(modules.data.get(position).module_name)) {
					iv_item_gv_dot.setVisibility(View.VISIBLE);
				} else {
					iv_item_gv_dot.setVisibility(View.GONE);
				}
			} catch (Exception ignored) {

			}

			return view;
		}
	}

	/**
	 * 处理图片
	 */
	private void getModule(int position, ImageView iv) {
		// Chooses a cell icon. Native modules with a known name use bundled drawables; an unknown
		// native name leaves the layout's default image. Non-native modules with a known name also
		// use bundled drawables. Any other module uses a local module_name.jpg if one exists; if
		// not, it loads image_url and starts downloadAndSave so later draws load from disk.
		if (modules != null && modules.data != null && !modules.data.isEmpty()) {
			String module_name = modules.data.get(position).module_name;

			if ("native".equals(modules.data.get(position).type)) {
				if ("module_guide".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_1);
				} else if ("module_health".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_3);
				} else if ("module_news".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_2);
				} else if ("module_lianghui".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_21);
				} else if ("module_drug".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_6);
				} else if ("module_ejournal".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_8);
				} else if ("module_observation".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_9);
				} else if ("module_tools".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_11);
				} else if ("module_contract".equals(module_name)) {
					iv.setImageResource(R.drawable.index_20);
				} else if ("module_applications".equals(module_name)) {
					iv.setImageResource(R.drawable.index_19);
				} else if ("module_heart".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_14);
				} else if ("module_photo".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_16);
				} else if ("module_original".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_15);
				}
			} else {
				if ("module_triage".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_11);
				} else if ("module_investigation".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_7);
				} else if ("module_11de1".equals(module_name)) {
					iv.setImageResource(R.drawable.index_13);
				} else if ("module_activity".equals(module_name)) {
					iv.setImageResource(R.drawable.index_16);
				} else if ("module_ebmsz".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_17);
				} else if ("module_alleviation".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_18);
				} else if ("module_train".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_4);
				} else if ("module_contract".equals(module_name)) {
					iv.setImageResource(R.drawable.index_20);
				} else if ("module_yingteng".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_12);
				} else if ("module_symptom".equals(module_name)) {
					iv.setImageResource(R.drawable.ico_new_year_10);
				} else {
					// This is the same name that downloadAndSave renames the finished download to.
					File pic_file = new File(getFilesDir().getAbsolutePath(), modules.data.get(position).module_name.concat(".jpg"));

					if (pic_file.exists()) {
						LogUtils.i("图片已下载", "");
						Glide.with(this).load(pic_file).dontAnimate().into(iv);
					} else {
						// 加载
						Glide.with(this).load(modules.data.get(position).image_url).dontAnimate().into(iv);
						// 下载图片保存到本地
						downloadAndSave(modules.data.get(position).image_url, modules.data.get(position).module_name);
					}
				}
			}
		}
	}

	/**
	 * 跳转页面
	 */
	private void getModule(int position) {

		// Routes a grid tap. Native modules go to fixed screens by name; several news modules
		// share AreaNewsActivity with a different NEWS_TAB type and tab key. Most branches report
		// the click, but module_observation, module_tools and module_contract do not, and an
		// unknown native name does nothing. Non-native modules pass their url as the "module"
		// extra to WebView2Activity for module_alleviation and to WebViewActivity otherwise.
		if (modules != null && modules.data != null && !modules.data.isEmpty()) {
			String module_name = modules.data.get(position).module_name;
			String url = modules.data.get(position).url;
			Bundle bundle = new Bundle();

			if ("native".equals(modules.data.get(position).type)) {
				if ("module_guide".equals(module_name)) {
					readyGo(DoctorGuideActivity.class);
					columnClick(module_name);
				} else if ("module_health".equals(module_name)) {
					Bundle b = new Bundle();
					b.putString("url", UrlConstant.NEWS_TAB + "?type=2");
					b.putString("tab", "news_tab");
					readyGo(AreaNewsActivity.class, b);
					columnClick(module_name);
				} else if ("module_news".equals(module_name)) {
					Bundle b = new Bundle();
					b.putString("url", UrlConstant.NEWS_TAB + "?type=3");
					b.putString("tab", "area_tab");
					readyGo(AreaNewsActivity.class, b);
					columnClick(module_name);
				} else if ("module_lianghui".equals(module_name)) {
					Bundle b = new Bundle();
					b.putString("url", UrlConstant.NEWS_TAB + "?type=6");
					b.putString("tab", "lianghui_tab");
					readyGo(AreaNewsActivity.class, b);
					columnClick(module_name);
				} else if ("module_drug".equals(module_name)) {
					bundle.putString("module", url);
					readyGo(MedicineUsedActivity.class, bundle);
					columnClick(module_name);
				} else if ("module_ejournal".equals(module_name)) {
					readyGo(BookListActivity.class);
					columnClick(module_name);
				} else if ("module_observation".equals(module_name)) {
					readyGo(HomeActivity.class);
				} else if ("module_tools".equals(module_name)) {
					readyGo(IntelligentGuideActivity.class);
				} else if ("module_contract".equals(module_name)) {
					readyGo(FamilyDoctorActivity.class);
				} else if ("module_applications".equals(module_name)) {
					readyGo(BasicHeathNetWorkActivity.class);
					columnClick(module_name);
				} else if ("module_heart".equals(module_name)) {
					readyGo(ShipingActivity.class);
					columnClick(module_name);
				} else if ("module_photo".equals(module_name)) {
					readyGo(OldPhotoActivity.class);
					columnClick(module_name);
				} else if ("module_original".equals(module_name)) {
					Bundle b = new Bundle();
					b.putString("url", UrlConstant.NEWS_TAB + "?type=5");
					b.putString("tab", "news_tab");
					readyGo(AreaNewsActivity.class, b);
					columnClick(module_name);
				}
			} else {
				bundle.putString("module", url);
				if ("module_alleviation".equals(module_name)) {
					readyGo(WebView2Activity.class, bundle);
					columnClick(module_name);
				} else {
					readyGo(WebViewActivity.class, bundle);
					columnClick(module_name);
				}

			}
		}

	}

	/**
	 * Banner adapter reporting LOOP_TIMES virtual pages. The inflated view is both the page and
	 * its key object, so isViewFromObject compares them directly and destroyItem removes it.
	 */
	class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return LOOP_TIMES;

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Real picture index for the virtual page. For example, with 5 pictures page 247 shows
			// picture 247 % 5 = 2.
			final int p = position % mainPicture.data.size();

			View content = LayoutInflater.from(mContext).inflate(R.layout.item_vp_main, container, false);
			final ImageView iv_item_vp = (ImageView) content.findViewById(R.id.iv_item_vp);

			Glide.with(mContext).load(mainPicture.data.get(p).image_url).into(iv_item_vp);

			iv_item_vp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-empty url opens in WebViewActivity. Otherwise an article_id opens the
					// article detail screen. With neither, the tap does nothing.
					if (mainPicture.data.get(p).url != null && !"".equals(mainPicture.data.get(p).url)) {
						Bundle bundle = new Bundle();
						bundle.putString("module", mainPicture.data.get(p).url);
						readyGo(WebViewActivity.class, bundle);
					} else if (mainPicture.data.get(p).article_id != null) {
						Bundle bundle = new Bundle();
						bundle.putString("id", mainPicture.data.get(p).article_id);
						bundle.putString("text", "文章详情");
						readyGo(AreaNewsDetialActivity.class, bundle);
					}
				}
			});

			container.addView(content);
			return content;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	private void picLoop() {
		// Picks the start page as the largest multiple of the picture count not above LOOP_TIMES /
		// 2, so picture 0 and dot 0 line up. For example, with 4 pictures: 250 % 4 = 2, giving
		// page 248.
		int n = LOOP_TIMES / 2 % mainPicture.data.size();
		int current_position = LOOP_TIMES / 2 - n;
		if (vp_main != null) {
			vp_main.setCurrentItem(current_position);
		}

		// The thread only sleeps and posts messages; the page changes happen in the handler on the
		// main thread. It runs until isLoop turns false, checked after each five-second wait.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isLoop) {
					SystemClock.sleep(5000);
					handler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Shared by the loop thread and the handler; onDestroy sets it false to end both.
	 */
	private boolean isLoop = true;

	@Override
	protected void onDestroy() {
		// Clears the global reference, stops the banner loop, and pauses every YellowBean loader
		// that was started.
		super.onDestroy();
		PrimaryApplication.getApplication().mainActivity = null;
		isLoop = false;
		for (int i = 0; i < PrimaryApplication.getApplication().yellowBeanList.size(); i++) {
			if (PrimaryApplication.getApplication().yellowBeanList.get(i).loader != null) {
				PrimaryApplication.getApplication().yellowBeanList.get(i).loader.pause();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshes the update dots each time the screen returns.
		initDot();

		// "0" is the token value written when a login expires in getColumnUrl. Seeing it here
		// sends the user to login and closes this screen.
		if ("0".equals(SPUtils.getToken(mContext))) {
			readyGo(LoginActivity.class);
			finish();
		}
	}

	/**
	 * 主界面检查更新操作
	 */
	private void showUpdatePopupWindow() {

		// Shows a full-screen popup with Config.FEATURES. Cancel records Config.serverVersion as
		// "lastVersion", clears needInstall, deletes the downloaded package if present, and resets
		// "is_finish". Ensure passes the package path to CommonUtils.install. Either button
		// dismisses the popup.
		View popView = View.inflate(mContext, R.layout.pop_update, null);

		final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// 设置popWindow弹出窗体可点击
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		// 设置popWindow的显示和消失动画
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		// showAtLocation needs the anchor's window to be attached, which is the case once it has
		// focus; that is why the popup is triggered from onWindowFocusChanged.
		popupWindow.showAtLocation(vp_main, Gravity.CENTER, 0, 0);

		TextView tv_pop_update_feature = (TextView) popView.findViewById(R.id.tv_pop_update_feature);
		tv_pop_update_feature.setText(Config.FEATURES);

		TextView tv_pop_update_cancel = (TextView) popView.findViewById(R.id.tv_pop_update_cancel);
		tv_pop_update_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 记录最后一次不需要更新的版本
				SPUtils.commonSetting(mContext).edit().putInt("lastVersion", Config.serverVersion).apply();

				Config.needInstall = false;
				File file = new File(Config.FILE_PATH.concat(Config.FILE_NAME));
				if (file.exists()) {
					file.delete();
					SPUtils.commonSetting(mContext).edit().putBoolean("is_finish", false).apply();
				}
				popupWindow.dismiss();
			}
		});

		TextView tv_pop_update_ensure = (TextView) popView.findViewById(R.id.tv_pop_update_ensure);
		tv_pop_update_ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.install(Config.FILE_PATH.concat(Config.FILE_NAME), mContext);
				popupWindow.dismiss();
			}
		});

		// Set after showing, so later focus changes skip the popup even if the user dismissed it
		// another way.
		is_show = true;
	}

	@Override
	public void onBackPressed() {
		// A press more than 2000 ms after the last hint shows the hint and restarts the timer; a
		// press within that window exits. For example, presses at 10000 and 11500 exit, while a
		// second press at 12500 shows the hint again.
		if (System.currentTimeMillis() - exitTime > 2000) {
			ToastUtils.toastShow(MainActivity.this, "再按一次退出程序");
			exitTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	/**
	 * Downloads the image at the given url and saves it as name.jpg in the
	 * files directory.
	 */
	private void downloadAndSave(final String url, final String name) {

		// Downloads to the files directory under the bare name and, on success, renames the file
		// to name.jpg, which is the path getModule checks. A null url starts no request, and
		// errors are only logged.
		if (url != null) {

			RequestCall call = OkHttpUtils.get().url(url).build();
			call.execute(new FileCallBack(mContext.getFilesDir().getAbsolutePath(), name) {

				@Override
				public void onError(Call call, Exception e, int id) {
					LogUtils.i("error", e.toString());
				}

				@Override
				public void onResponse(File response, int id) {
					LogUtils.i("response", response.getAbsolutePath());
					response.renameTo(new File(getFilesDir().getAbsolutePath(), name.concat(".jpg")));
				}
			});
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Forwards the result to the superclass, with no handling of its own.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
