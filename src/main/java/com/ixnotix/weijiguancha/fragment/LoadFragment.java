/*
 * Shows the download queue held in the application's shared handlerList and refreshes it every two
 * seconds. A Runnable on a main-thread Handler works out each item's speed from how much its size
 * grew since the last tick, then redraws the list. Edit mode, entered and left through the
 * EditMethod callbacks edit and cancle, stops running downloads and pauses the refresh. It also
 * shows checkboxes and a bar for select-all and delete. Delete removes each selected item's local
 * file, its id in idList, its entry in the shared list and its DB_Download row.
 */
package com.ixnotix.weijiguancha.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.MyVideoCenterActivity;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.weijiguancha.base.BaseFragment;
import com.ixnotix.weijiguancha.base.SuperAdapter;
import com.ixnotix.weijiguancha.bean.DB_Download;
import com.ixnotix.weijiguancha.bean.HandlerItem;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadFragment extends BaseFragment implements
		MyLoadFragment.EditMethod, OnClickListener {
	private RelativeLayout emptyView;
	private TextView tv_record_all;
	private TextView tv_record_delete;
	private RelativeLayout ll_record_edit;
	private ListView listView;
	private boolean is_edit = false;
	private boolean all_choose = false;
	private List<HandlerItem> handlerList;
	private MyAdapter adapter;
	private DbUtils db;
	/**
	 * One value per handlerList index: bytes gained since the last tick divided by 2000. For
	 * example, a size that grows from 1,000,000 to 1,400,000 gives 400000/2000 = 200, shown as
	 * "200Kb/s"; integer division drops any fraction.
	 */
	private List<Integer> speed = new ArrayList<Integer>();
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_load, null);
		initView(inflate);

		return inflate;
	}

	@Override
	public void onDestroyView() {
		// Stops the refresh loop so the Runnable does not call getActivity() or touch views after
		// they are gone.
		handler.removeCallbacks(runnable);
		super.onDestroyView();
	}

	/**
	 * Each tick reads the shared list, rebuilds speed, updates the parent fragment, redraws, and
	 * only then copies size into sizetemp. Speed must be computed before that copy, or every
	 * difference would be zero.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handlerList = PrimaryApplication.getApplication().handlerList;
			System.out.println(PrimaryApplication.getApplication().handlerList
					.toString());
			speed.clear();
			for (int i = 0; i < handlerList.size(); i++) {
				speed.add((handlerList.get(i).db_Download.size - handlerList
						.get(i).sizetemp) / 2000);
			}

			((MyVideoCenterActivity) getActivity()).myVideoCenterFragment.myLoadFragment
					.editShow(handlerList);
			adapter.notifyDataSetChanged();
			for (int i = 0; i < handlerList.size(); i++) {
				// handlerList was just taken from the application, so this writes into the same
				// list the speed loop read.
				PrimaryApplication.getApplication().handlerList.get(i).sizetemp = handlerList
						.get(i).db_Download.size;
			}

			// Reposting itself keeps the loop going until removeCallbacks is called in edit or
			// onDestroyView.
			handler.postDelayed(this, 2000);
		}
	};

	private void initView(View inflate) {
		ll_record_edit = (RelativeLayout) inflate
				.findViewById(R.id.ll_record_edit);

		tv_record_all = (TextView) inflate.findViewById(R.id.tv_record_all);
		tv_record_all.setOnClickListener(this);
		tv_record_delete = (TextView) inflate
				.findViewById(R.id.tv_record_delete);
		tv_record_delete.setOnClickListener(this);
		listView = (ListView) inflate.findViewById(R.id.listView_load);
		emptyView = (RelativeLayout) inflate.findViewById(R.id.emptyView);
		listView.setEmptyView(emptyView);
		handlerList = PrimaryApplication.getApplication().handlerList;
		// Setting sizetemp to the current size first makes every starting speed below equal to
		// zero.
		for (int i = 0; i < handlerList.size(); i++) {
			PrimaryApplication.getApplication().handlerList.get(i).sizetemp = handlerList
					.get(i).db_Download.size;
		}

		for (int i = 0; i < handlerList.size(); i++) {
			speed.add((handlerList.get(i).db_Download.size - handlerList
					.get(i).sizetemp) / 2000);
		}
		adapter = new MyAdapter(handlerList);
		listView.setAdapter(adapter);
		// The first tick runs almost at once; after that, ticks come every 2000 ms.
		handler.postDelayed(runnable, 10);
	}

	@Override
	public void edit() {
		ll_record_edit.setVisibility(View.VISIBLE);
		is_edit = true;
		// Only downloads marked isStart are stopped, using each one's db_Download.id.
		for (int i = 0; i < handlerList.size(); i++) {
			if (handlerList.get(i).isStart) {
				PrimaryApplication.getApplication().loadService
						.stopLoad(handlerList.get(i).db_Download.id);

			}
		}
		// Polling is paused so the list is not redrawn between checkbox taps.
		handler.removeCallbacks(runnable);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// The bottom padding of 50dp keeps the last row clear of the edit bar.
		listView.setPadding(0, 0, 0, DensityUtil.dip2px(getActivity(), 50));
	}

	class MyAdapter extends SuperAdapter<HandlerItem> {
		public MyAdapter(List<HandlerItem> list) {
			super(list);
		}

		/**
		 * Both structures are keyed by row position: mCBFlag holds each row's checked state, and
		 * list_position holds the checked positions in the order they were tapped. Positions
		 * change after a delete, so both are cleared then.
		 */
		@SuppressLint("UseSparseArrays")
		public Map<Integer, Boolean> mCBFlag = new HashMap<Integer, Boolean>();
		public List<Integer> list_position = new ArrayList<Integer>();

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			if (null == convertView) {
				convertView = View.inflate(mContext, R.layout.item_lv_load,
						null);
				holder = new ViewHolder();
				holder.cb_record_item = (CheckBox) convertView
						.findViewById(R.id.cb_record_item);
				holder.iv_record_item = (ImageView) convertView
						.findViewById(R.id.iv_record_item);
				holder.iv_record_itemup = (ImageView) convertView
						.findViewById(R.id.iv_record_itemup);
				holder.tv_item_title = (TextView) convertView
						.findViewById(R.id.tv_item_title);
				holder.tv_record_size = (TextView) convertView
						.findViewById(R.id.tv_record_size);
				holder.tv_record_speed = (TextView) convertView
						.findViewById(R.id.tv_record_speed);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.textView_record_itemup = (TextView) convertView
						.findViewById(R.id.textView_record_itemup);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (is_edit) {
				holder.cb_record_item.setVisibility(View.VISIBLE);
				// In edit mode the row click is removed, so a tap cannot start or pause a
				// download.
				convertView.setOnClickListener(null);
				holder.cb_record_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (((CheckBox) v).isChecked()) {
							mCBFlag.put(position, true);
							list_position.add(position);
						} else {
							mCBFlag.put(position, false);
							// Wrapping the value as an Integer picks remove(Object), which drops
							// that value, rather than remove(int), which would drop by index.
							list_position.remove(new Integer(position));
						}
						adapter.notifyDataSetChanged();
					}
				});
				// Every checkbox tap calls notifyDataSetChanged, so this label keeps the current
				// count; with no selection it is gray and shows no number.
				tv_record_delete.setTextColor(0xFFFE4946);
				tv_record_delete.setText("删除(" + list_position.size() + ")");
				if (list_position.size() == 0) {
					tv_record_delete.setTextColor(0xFF999999);
					tv_record_delete.setText("删除");
				}
				// The null check covers rows that were never tapped, so an absent map entry is not
				// unboxed.
				if (mCBFlag != null && mCBFlag.get(position) != null
						&& mCBFlag.get(position)) {
					holder.cb_record_item.setChecked(true);
				} else {
					holder.cb_record_item.setChecked(false);
				}
			} else {
				holder.cb_record_item.setVisibility(View.GONE);
				// The icon and label show isStart. The click handler below changes only the views
				// and the service, not isStart itself; the next refresh redraws from whatever
				// isStart then holds.
				if (handlerList.get(position).isStart) {
					holder.iv_record_itemup.setImageResource(R.drawable.load_stop);
					holder.textView_record_itemup.setText("下载中");
				} else {
					holder.iv_record_itemup.setImageResource(R.drawable.load_start);
					holder.textView_record_itemup.setText("已暂停");
				}
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (handlerList.get(position).isStart) {
							((ImageView) v
									.findViewById(R.id.iv_record_itemup))
									.setImageResource(R.drawable.load_start);
							PrimaryApplication
									.getApplication().loadService
									.stopLoad(handlerList.get(position).db_Download.id);
							holder.textView_record_itemup.setText("已暂停");
						} else {
							((ImageView) v
									.findViewById(R.id.iv_record_itemup))
									.setImageResource(R.drawable.load_stop);
							PrimaryApplication
									.getApplication().loadService
									.startLoad(handlerList.get(position).db_Download.id);
							holder.textView_record_itemup.setText("下载中");
						}

					}
				});
			}
			// A software layer is set on the thumbnail view whenever the API level allows it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {//禁止硬件加速
				holder.iv_record_item.setLayerType(View.LAYER_TYPE_SOFTWARE,
						null);
			}
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.img);
			bitmapUtils.display(holder.iv_record_item,
					"file://" + list.get(position).db_Download.local_image);//该方法会自动处理
			// 自动进行任务调度，完成下载、缓存并显示图片到ImageView中。
			holder.tv_item_title
					.setText(handlerList.get(position).db_Download.title);
			DecimalFormat df = new DecimalFormat("0.00");
			// Multiplying by 0.1 and dividing by 100000 is the same as dividing bytes by
			// 1,000,000; for example, 2,500,000 shows as "2.50M".
			holder.tv_record_size
					.setText(df.format(handlerList.get(position).db_Download
							.getSize() * 0.1 / 100000)
							+ "M/"
							+ df.format(handlerList.get(position).db_Download
									.getTotalsize() * 0.1 / 100000) + "M");
			// This relies on speed having one entry per handlerList row, which holds because speed
			// is rebuilt on every tick.
			holder.tv_record_speed.setText(speed.get(position) + "Kb/s");
			holder.progressBar
					.setMax(handlerList.get(position).db_Download.totalsize);
			holder.progressBar
					.setProgress(handlerList.get(position).db_Download.size);
			return convertView;
		}
	}

	@Override
	public void cancle() {
		ll_record_edit.setVisibility(View.GONE);
		is_edit = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Leaving edit mode starts polling again after one second.
		handler.postDelayed(runnable, 1000);
		listView.setPadding(0, 0, 0, 50);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_record_all:
			// The first press checks every index; the next press clears them all and restores the
			// label.
			if (!all_choose) {
				if (handlerList != null) {
					adapter.mCBFlag.clear();
					adapter.list_position.clear();
					for (int i = 0; i < handlerList.size(); i++) {
						adapter.mCBFlag.put(i, true);
						adapter.list_position.add(i);
					}
					adapter.notifyDataSetChanged();
				}
				all_choose = true;
				((TextView) v).setText("取消全选");
			} else {
				adapter.mCBFlag.clear();
				adapter.list_position.clear();
				adapter.notifyDataSetChanged();
				all_choose = false;
				((TextView) v).setText("全选");
			}
			break;
		case R.id.tv_record_delete:
			// The items are gathered first and removed together afterward with removeAll, because
			// removing them one by one inside the loop would shift the indexes still to be read.
			List<HandlerItem> list_temp = new ArrayList<HandlerItem>();
			if (handlerList != null) {
				for (int i = 0; i < adapter.list_position.size(); i++) {
					list_temp.add(handlerList.get(adapter.list_position.get(i)));
					File file = new File(
							handlerList.get(adapter.list_position.get(i)).db_Download.local);
					if (file.exists()) {
						file.delete();
					}

					PrimaryApplication.getApplication().idList.remove(handlerList.get(adapter.list_position.get(i)).db_Download.id);

				}
				handlerList.removeAll(list_temp);
			}
			((MyVideoCenterActivity) getActivity()).myVideoCenterFragment.myLoadFragment
					.editShow(handlerList);
			// editShow without arguments is called only while items remain; when the list is
			// empty, the edit bar is also hidden after cancle.
			if (handlerList.size() > 0) {
				((MyVideoCenterActivity) getActivity()).myVideoCenterFragment.myLoadFragment
						.editShow();
			}
			cancle();
			if (handlerList.size() == 0) {
				ll_record_edit.setVisibility(View.GONE);
			}
			try {
				// Rows are deleted through the DbUtils owned by loadService. If an exception is
				// thrown, it is printed and the selection reset below is skipped.
				db =PrimaryApplication.getApplication().loadService.db;
			
				for (int i = 0; i < list_temp.size(); i++) {
					DB_Download db_Download = db.findById(DB_Download.class,
							list_temp.get(i).db_Download.id);
					db.delete(db_Download);
				}
				adapter.mCBFlag.clear();
				adapter.list_position.clear();
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Caches one row's views through setTag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		CheckBox cb_record_item;
		ImageView iv_record_item;
		ImageView iv_record_itemup;
		TextView textView_record_itemup;
		TextView tv_item_title;
		TextView tv_record_size;
		TextView tv_record_speed;
		ProgressBar progressBar;
	}
}
