/*
 * Lists finished downloads read from the download database (rows where complete is true) and plays
 * a tapped item's local file in the video activity. The parent fragment switches it in and out of
 * edit mode through edit and cancle. In edit mode each row shows a checkbox, and the adapter's
 * mCBFlag map and list_position list record which positions are ticked. The bottom bar's
 * select-all and delete actions work on those positions. A delete removes the rows from listall,
 * deletes their local files and database rows, and reports the remaining list back to the parent
 * fragment.
 */
package com.ixnotix.weijiguancha.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.MyVideoCenterActivity;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.weijiguancha.activity.VideoViewActivity;
import com.ixnotix.weijiguancha.base.BaseFragment;
import com.ixnotix.weijiguancha.bean.DB_Download;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已下载Fragment
 */
public class LoadFinishFragment extends BaseFragment implements
		MyLoadFragment.EditMethod, View.OnClickListener {

	private RelativeLayout emptyView, ll_record_edit;
	private TextView tv_record_all, tv_record_delete;
	private MyAdapter adapter;
	/**
	 * Rows loaded from the database; it stays null if the query throws.
	 */
	private List<DB_Download> listall;
	private boolean is_edit = false;
	/**
	 * Toggled by the select-all button, which also switches its label between select all and
	 * cancel.
	 */
	private boolean all_choose = false;
	private DbUtils db;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_load, null);
		initView(view);
		return view;
	}

	// 初始化View
	private void initView(View view) {
		ll_record_edit = (RelativeLayout) view
				.findViewById(R.id.ll_record_edit);
		tv_record_all = (TextView) view.findViewById(R.id.tv_record_all);
		tv_record_all.setOnClickListener(this);
		tv_record_delete = (TextView) view.findViewById(R.id.tv_record_delete);
		tv_record_delete.setOnClickListener(this);// ------------------------下载完成编辑界面全选、删除
		listView = (ListView) view.findViewById(R.id.listView_load);
		emptyView = (RelativeLayout) view.findViewById(R.id.emptyView);
		listView.setEmptyView(emptyView);
		//初始绑定db表中已完成的数据
		try {
			// Uses the database object held by the application's download service rather than
			// opening another one.
			db = PrimaryApplication.getApplication().loadService.db;
			listall = db.findAll(Selector.from(DB_Download.class).where(
					"complete", "=", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter = new MyAdapter(listall);
		((MyVideoCenterActivity)getActivity()).myVideoCenterFragment.myLoadFragment.editShow(listall);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				DB_Download db_Download = listall.get(position);
				// 播放本地文件
				Intent intent = new Intent(getActivity(),
						VideoViewActivity.class);
				intent.putExtra("local", db_Download.local);
				intent.putExtra("title", db_Download.title);
				startActivity(intent);
			}
		});

	}
	
	@Override
	public void onClick(View v) {//-----------------------------------------------------------下载完成编辑界面全选、删除
		switch (v.getId()) {
		case R.id.tv_record_all:
			if (!all_choose) {
				if (listall != null) {
					// Clears before filling so list_position holds each index exactly once, from 0
					// to size - 1.
					adapter.mCBFlag.clear();
					adapter.list_position.clear();
					for (int i = 0; i < listall.size(); i++) {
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
			List<DB_Download> list_temp = new ArrayList<DB_Download>();
			if (listall != null) {
				for (int i = 0; i < adapter.list_position.size(); i++) {
					// Collects the objects first because removing by index one at a time would
					// shift the later indexes.
					list_temp.add(listall.get(adapter.list_position.get(i)));
				}
				listall.removeAll(list_temp);
			}
			((MyVideoCenterActivity)getActivity()).myVideoCenterFragment.myLoadFragment.editShow(listall);
			// The no-argument editShow is called only when rows remain after the delete.
			if (listall.size()>0) {
				((MyVideoCenterActivity)getActivity()).myVideoCenterFragment.myLoadFragment.editShow();
			}
			
			// Leaves edit mode after every delete, hiding the checkboxes and the bottom bar.
			cancle();
			if (listall.size() == 0) {
				ll_record_edit.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			try {
				for (int i = 0; i < list_temp.size(); i++) {
					// Each deleted row's local file is removed from storage before its database
					// rows are deleted.
					File file=new File(list_temp.get(i).local);
					if (file.exists()) {
						file.delete();
					}
				}
				db.deleteAll(list_temp);
				// Selection is cleared after a delete because the stored positions no longer match
				// the shortened list.
				adapter.mCBFlag.clear();
				adapter.list_position.clear();
			} catch (DbException e) {
				e.printStackTrace();
			}

			break;
		}

	}

	/**
	 * 编辑
	 */
	@Override
	public void edit() {
		ll_record_edit.setVisibility(View.VISIBLE);
		is_edit = true;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Adds 50dp of bottom padding while the edit bar is shown; cancle sets it back to 0.
		listView.setPadding(0, 0, 0, DensityUtil.dip2px(getActivity(), 50));
	}

	/**
	 * 取消编辑
	 */
	@Override
	public void cancle() {
		ll_record_edit.setVisibility(View.GONE);
		is_edit = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.setPadding(0, 0, 0, 0);
	}

	/**
	 * 适配器
	 */
	class MyAdapter extends SuperAdapter<DB_Download> {

		public MyAdapter(List<DB_Download> l) {
			super(l);
		}

		/**
		 * Keyed by list position; entries stay until select-all, deselect-all or a delete clears
		 * them.
		 */
		public Map<Integer, Boolean> mCBFlag = new HashMap<Integer, Boolean>(); // 用于记录每个CheckBox的选中状态
		/**
		 * Selected positions in click order; its size is the count shown on the delete button.
		 */
		public List<Integer> list_position = new ArrayList<Integer>();

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.item_lv_loadfinish, null);
				holder = new ViewHolder();
				holder.cb_record_item = (CheckBox) convertView
						.findViewById(R.id.cb_record_item);
				holder.iv_record_item = (ImageView) convertView
						.findViewById(R.id.iv_record_item);
				holder.tv_item_title = (TextView) convertView
						.findViewById(R.id.tv_item_title);
				holder.tv_record_date = (TextView) convertView
						.findViewById(R.id.tv_record_date);
				holder.tv_record_time = (TextView) convertView
						.findViewById(R.id.tv_record_time);
				holder.tv_record_times = (TextView) convertView
						.findViewById(R.id.tv_record_times);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (is_edit) {
				holder.cb_record_item.setVisibility(View.VISIBLE);
				// A new listener is set on each bind because a recycled checkbox must write to the
				// position it now shows.
				holder.cb_record_item
						.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CheckBox cb = (CheckBox) v;
								if (cb.isChecked()) {
									mCBFlag.put(position, true);
									list_position.add(position);
								} else {
									mCBFlag.put(position, false);
									// Boxing the position makes List.remove remove that value
									// rather than the element at that index.
									list_position.remove(new Integer(position));
								}
								adapter.notifyDataSetChanged();
							}
						});

				// Refreshed on every row bind: red with the count while something is selected,
				// grey and plain when the count is 0.
				tv_record_delete.setTextColor(0xfffe4946);
				tv_record_delete.setText("删除(" + list_position.size() + ")");
				if (list_position.size() == 0) {
					tv_record_delete.setTextColor(0xff999999);
					tv_record_delete.setText("删除");
				}
				if (mCBFlag != null && mCBFlag.get(position) != null
						&& mCBFlag.get(position)) {
					holder.cb_record_item.setChecked(true);
				} else {
					holder.cb_record_item.setChecked(false);
				}
			} else {
				holder.cb_record_item.setVisibility(View.GONE);
			}
			System.out.println(list.get(position).local_image);
			// Software layer for the thumbnail on API 14 and later.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {// 使用软件绘制
				holder.iv_record_item.setLayerType(View.LAYER_TYPE_SOFTWARE,
						null);
			}
			// 加载失败时的默认图片
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.img);
			// 设置本地图片路径
			bitmapUtils.display(holder.iv_record_item,
					"file://" + list.get(position).local_image);

			holder.tv_item_title.setText(list.get(position).title);
			holder.tv_record_time.setText(list.get(position).time);
			holder.tv_record_times.setText(list.get(position).times);
			holder.tv_record_date.setText(list.get(position).date);
			return convertView;
		}
	}

	/**
	 * viewholder
	 */
	class ViewHolder {
		TextView tv_item_title, tv_record_date, tv_record_times,
				tv_record_time;
		ImageView iv_record_item;
		CheckBox cb_record_item;
	}
}
