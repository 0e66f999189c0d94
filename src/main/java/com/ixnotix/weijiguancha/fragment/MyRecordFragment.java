/*
 * Shows the user's viewing history for today and yesterday. onCreateView opens a local SQLite
 * database through xUtils DbUtils, loads the records whose play_date equals each of the two dates,
 * and returns either an empty-state page or a page with two lists. Tapping the host activity's
 * right-hand title text toggles an edit mode held in is_edit. While in edit mode, each MyAdapter
 * records its own checked row positions, and the select-all and delete handlers read those
 * positions. Deleting removes the chosen records from the in-memory lists and from the database,
 * leaves edit mode and hides any section that is now empty. onStart reloads today's records
 * whenever the today adapter exists, so the list stays current each time the fragment becomes
 * visible.
 */
package com.ixnotix.weijiguancha.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.squareup.picasso.Picasso;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.MyVideoCenterActivity;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.weijiguancha.activity.PlayActivity;
import com.ixnotix.weijiguancha.base.BaseFragment;
import com.ixnotix.weijiguancha.base.SuperAdapter;
import com.ixnotix.weijiguancha.bean.DB_Record;
import com.ixnotix.weijiguancha.bean.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 观看记录
 */
public class MyRecordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Opened in onCreateView. onStart skips its reload while this is still null.
     */
    private DbUtils db;

    private MyVideoCenterActivity ma;

    private ListView lv_record_today;

    /**
     * Today's records. The field is replaced by the findAll result, which the code treats as
     * possibly null, so every read checks for null first.
     */
    private List<DB_Record> list_today = new ArrayList<DB_Record>();

    /**
     * Yesterday's records. The list is reversed after loading, so rows appear in the opposite
     * order to the query result.
     */
    private List<DB_Record> list_ago = new ArrayList<DB_Record>();

    private LinearLayout ll_record_today;

    private LinearLayout ll_record_ago;

    private RelativeLayout rl_record;

    private RelativeLayout ll_record_edit;

    private TextView tv_record_all;

    private TextView tv_record_delete;

    /**
     * Stays null when today had no records at build time. The click handlers and onStart test for
     * null before using it.
     */
    private MyAdapter adapter_today;

    /**
     * Stays null when yesterday had no records at build time. Every handler tests it before use.
     */
    private MyAdapter adapter_ago;

    private ScrollView sv_record;

    // 是否处于编辑模式
    private boolean is_edit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The cast throws ClassCastException if this fragment is attached to any other activity
        // type.
        ma = (MyVideoCenterActivity) getActivity();
        ma.tv_title.setText("观看记录");

        DbUtils.DaoConfig config = new DbUtils.DaoConfig(mContext);
        config.setDbName("MineInfo_DB");
        config.setDbVersion(1);
        // createTableIfNotExist lets the first queries succeed on a fresh database. Failures are
        // only printed, so the fragment carries on with the empty lists it was initialised with.
        db = DbUtils.create(config);
        try {
            db.createTableIfNotExist(DB_Record.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 当前时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The query compares strings for equality, so only rows whose play_date uses exactly this
        // yyyy-MM-dd form will match.
        String current_date = sdf.format(new Date());

        try {
            list_today = db.findAll(Selector.from(DB_Record.class).where(
                    "play_date", "=", current_date));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 昨天日期
        Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
        ca.setTime(new Date()); // 设置时间为当前时间
        // Calendar.add rolls over month and year boundaries. On the first day of a month, this
        // gives the last day of the previous month.
        ca.add(Calendar.DATE, -1);
        Date yesterday = ca.getTime(); // 结果
        String ago_date = sdf.format(yesterday);

        try {
            list_ago = db.findAll(Selector.from(DB_Record.class).where(
                    "play_date", "=", ago_date));
        } catch (DbException e) {
            e.printStackTrace();
        }

        View view = null;
        // The empty-state page is chosen only when both lists are null or empty. One non-empty day
        // is enough to build the full view.
        if ((list_ago == null || list_ago.size() == 0)
                && (list_today == null || list_today.size() == 0)) {
            view = initNoDataView();
        } else {

            // 反向显示该listview
            if (list_ago != null) {
                // Only yesterday's list is reversed here. Today's list is reversed when onStart
                // reloads it, and onStart runs after this method.
                Collections.reverse(list_ago);
            }
            view = initView();
        }
        return view;
    }

    /**
     * 无数据页面
     */
    private View initNoDataView() {

        // Inflated without a parent. It serves as the whole fragment view on an empty start, and
        // it is also added into rl_record after the last records are deleted.
        View view = View.inflate(mContext, R.layout.page_no_data, null);
        TextView tv_nodata = (TextView) view
                .findViewById(R.id.tv_page_nodata);
        tv_nodata.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
                .getDrawable(R.drawable.record_nodata),
                null, null);
        tv_nodata.setText("您还没有看过任何视频");
        return view;
    }

    /**
     * 初始化布局
     */
    private View initView() {

        View view = View.inflate(mContext, R.layout.fragment_myrecord, null);

        // The text of this view doubles as the edit-mode state. onClick compares it with "取消" to
        // decide which way to toggle, so the text and is_edit must always change together.
        ma.tv_right.setText("编辑");
        ma.tv_right.setVisibility(View.VISIBLE);
        ma.tv_right.setOnClickListener(this);

        sv_record = (ScrollView) view.findViewById(R.id.sv_record);
        rl_record = (RelativeLayout) view.findViewById(R.id.rl_record);

        ll_record_today = (LinearLayout) view.findViewById(R.id.ll_record_today);

        // An empty today section is hidden, and lv_record_today and adapter_today are left null.
        // onStart depends on this to skip its reload, because it would otherwise call setAdapter
        // on a null ListView.
        if (list_today == null || list_today.size() == 0) {
            ll_record_today.setVisibility(View.GONE);
        } else {
            lv_record_today = (ListView) view.findViewById(R.id.lv_record_today);
            adapter_today = new MyAdapter(list_today);
            lv_record_today.setAdapter(adapter_today);
            lv_record_today.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                        int position, long id) {

                    // The adapter shares the list_today instance, so the clicked position indexes
                    // the same record the row shows.
                    skip(list_today, position);
                }
            });
        }

        ll_record_ago = (LinearLayout) view.findViewById(R.id.ll_record_ago);

        if (list_ago == null || list_ago.size() == 0) {
            ll_record_ago.setVisibility(View.GONE);
        } else {
            adapter_ago = new MyAdapter(list_ago);
            // Only the adapter is kept in a field. The yesterday ListView itself is never needed
            // again after setup.
            ListView lv_record_ago = (ListView) view
                    .findViewById(R.id.lv_record_ago);
            lv_record_ago.setAdapter(adapter_ago);
            lv_record_ago.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                        int position, long id) {

                    skip(list_ago, position);
                }
            });
        }

        // The edit bar holds the select-all and delete buttons. It is shown and hidden by the edit
        // toggle.
        ll_record_edit = (RelativeLayout) view.findViewById(R.id.ll_record_edit);
        tv_record_all = (TextView) view.findViewById(R.id.tv_record_all);
        tv_record_all.setOnClickListener(this);
        tv_record_delete = (TextView) view.findViewById(R.id.tv_record_delete);
        tv_record_delete.setOnClickListener(this);

        return view;
    }

    /**
     * Caches a row's subviews in the row's tag, so recycled rows avoid repeated findViewById
     * calls.
     */
    class ViewHolder {
        CheckBox cb_record_item;

        ImageView iv_record_item;

        TextView tv_item_title;

        TextView tv_record_date;

        TextView tv_record_time;

        TextView tv_record_times;
    }

    /**
     * Row adapter for one day's records. Selection is keyed by row position rather than by record,
     * so it is cleared whenever the list contents change.
     */
    class MyAdapter extends SuperAdapter<DB_Record> {

        public MyAdapter(List<DB_Record> l) {
            super(l);
        }

        // 状态的存储集合
        public Map<Integer, Boolean> mCBFlag = new HashMap<Integer, Boolean>();

        /**
         * Checked positions in the order they were checked. The contains check keeps duplicates
         * out, and the delete handler turns these positions into records.
         */
        public List<Integer> list_position = new ArrayList<Integer>();

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {

            ViewHolder holder;
            // When a recycled row is passed in, its holder comes from the tag instead of inflating
            // a new layout.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_lv_record, null);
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
                // A new listener is attached on every bind, so it captures this row's current
                // position. Because it is set before setChecked below, restoring the saved state
                // also fires it, and it simply records the same state again.
                holder.cb_record_item
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                    boolean isChecked) {

                                if (isChecked) {
                                    mCBFlag.put(position, true);
                                    if (!list_position.contains(position)) {
                                        list_position.add(position);
                                    }

                                } else {
                                    mCBFlag.put(position, false);
                                    list_position.remove((Integer) position);
                                }

                                // The count covers both adapters. For example, two checked rows
                                // yesterday and one today give the label "删除(3)". With zero
                                // checked rows, the label falls back to "删除" in the hint colour.
                                int count = 0;
                                if (adapter_ago != null) {
                                    count = adapter_ago.list_position.size();
                                }
                                if (adapter_today != null) {
                                    count = count + adapter_today.list_position.size();
                                }

                                if (is_edit) {
                                    if (count != 0) {
                                        tv_record_delete.setText("删除("
                                                + count + ")");
                                        tv_record_delete.setTextColor(getResources()
                                                .getColor(R.color.text_record_delete));
                                    } else {
                                        tv_record_delete.setText("删除");
                                        tv_record_delete.setTextColor(getResources()
                                                .getColor(R.color.color_hint));
                                    }
                                }
                            }
                        });
                // 如果状态保存在map中
                if (mCBFlag != null && mCBFlag.get(position) != null
                        && mCBFlag.get(position)) {
                    holder.cb_record_item.setChecked(true);
                } else {
                    holder.cb_record_item.setChecked(false);
                }
            } else {
                // Outside edit mode, the checkbox is only hidden. Its listener and checked state
                // stay attached to the recycled view.
                holder.cb_record_item.setVisibility(View.GONE);
            }

            // 填充数据
            Picasso.with(mContext)
                    .load(list.get(position).img_url)
                    .into(holder.iv_record_item);
            // Title, date, duration and view-count texts are copied straight from the record at
            // this position.
            holder.tv_item_title.setText(list.get(position).title);
            holder.tv_record_date.setText(list.get(position).date);
            holder.tv_record_time.setText(list.get(position).time);
            holder.tv_record_times.setText(list.get(position).times);

            return convertView;
        }
    }

    /**
     * 跳到相应播放页面
     * 
     * @param position
     */
    private void skip(List<DB_Record> list, int position) {

        // Copies the record's fields into a VideoInfo.Info and passes it to PlayActivity as a
        // parcelable under the key "video".
        VideoInfo.Info info = new VideoInfo.Info();
        info.setCreated_at(list.get(position).getDate());
        info.setArticle_id(list.get(position).getArticle_id());
        info.setBrowse_count(list.get(position).getTimes());
        info.setDuration(list.get(position).getTime());
        info.setThumbnail(list.get(position).getImg_url());
        info.setTitle(list.get(position).getTitle());
        info.setUrl(list.get(position).getVideo_url());
        info.setId(list.get(position).getId());

        Bundle bundle = new Bundle();
        bundle.putParcelable("video", info);
        Intent intent = new Intent(getActivity(), PlayActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Handles three views: the activity's right title text (edit toggle), select-all and delete.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_base_title_right:

                // "取消" showing means edit mode is on, so this branch leaves it: hide the bar,
                // remove the bottom padding and clear both adapters' selections.
                if ("取消".equals(ma.tv_right.getText())) {

                    ma.tv_right.setText("编辑");
                    ll_record_edit.setVisibility(View.GONE);
                    sv_record.setPadding(0, 0, 0, 0);
                    is_edit = false;

                    if (adapter_ago != null) {
                        adapter_ago.mCBFlag.clear();
                        adapter_ago.list_position.clear();
                    }

                    if (adapter_today != null) {
                        adapter_today.mCBFlag.clear();
                        adapter_today.list_position.clear();
                    }

                } else {
                    ma.tv_right.setText("取消");
                    ll_record_edit.setVisibility(View.VISIBLE);
                    // Converts 50dp to pixels for the bottom padding, leaving room under the list
                    // while the edit bar is visible.
                    sv_record.setPadding(0, 0, 0,
                            DensityUtil.dip2px(getActivity(), 50));
                    is_edit = true;
                }

                // Redrawing the rows makes getView show or hide the checkboxes to match the new
                // is_edit.
                if (adapter_ago != null) {
                    adapter_ago.notifyDataSetChanged();
                }

                if (adapter_today != null) {
                    adapter_today.notifyDataSetChanged();
                }

                break;

            case R.id.tv_record_all:
                // The button text carries the select-all state. list_position is cleared before
                // positions 0 to size-1 are added, so repeated presses do not duplicate entries.
                if ("全选".equals(tv_record_all.getText())) {
                    tv_record_all.setText("取消全选");

                    if (list_today != null && adapter_today != null) {
                        adapter_today.list_position.clear();
                        for (int i = 0; i < list_today.size(); i++) {
                            adapter_today.mCBFlag.put(i, true);
                            adapter_today.list_position.add(i);
                        }
                        if (adapter_today != null) {
                            adapter_today.notifyDataSetChanged();
                        }
                    }

                    if (list_ago != null && adapter_ago != null) {
                        adapter_ago.list_position.clear();
                        for (int i = 0; i < list_ago.size(); i++) {
                            adapter_ago.mCBFlag.put(i, true);
                            adapter_ago.list_position.add(i);
                        }
                        if (adapter_ago != null) {
                            adapter_ago.notifyDataSetChanged();
                        }
                    }

                } else {
                    // Deselect-all empties both selection structures, so getView draws every
                    // checkbox unchecked.
                    tv_record_all.setText("全选");

                    if (adapter_today != null) {
                        adapter_today.mCBFlag.clear();
                        adapter_today.list_position.clear();
                        adapter_today.notifyDataSetChanged();
                    }
                    if (adapter_ago != null) {
                        adapter_ago.mCBFlag.clear();
                        adapter_ago.list_position.clear();
                        adapter_ago.notifyDataSetChanged();
                    }
                }

                break;

            case R.id.tv_record_delete:

                // Records are collected first and removed in one removeAll call, because removing
                // by index one at a time would shift later indices. For example, positions [0, 2]
                // of a three-item list select the first and third records, and the middle one
                // remains.
                List<DB_Record> list_temp_today = new ArrayList<DB_Record>();
                if (list_today != null && adapter_today != null) {
                    for (int i = 0; i < adapter_today.list_position.size(); i++) {
                        list_temp_today.add(list_today.get(adapter_today.list_position.get(i)));
                    }
                    list_today.removeAll(list_temp_today);
                    adapter_today.mCBFlag.clear();
                    adapter_today.list_position.clear();
                    adapter_today.notifyDataSetChanged();
                }

                // Same collect-then-remove step for yesterday's list. The selection is cleared
                // afterwards, so stale positions cannot point into the shortened list.
                List<DB_Record> list_temp_ago = new ArrayList<DB_Record>();
                if (list_ago != null && adapter_ago != null) {
                    for (int i = 0; i < adapter_ago.list_position.size(); i++) {
                        list_temp_ago.add(list_ago.get(adapter_ago.list_position.get(i)));
                    }
                    list_ago.removeAll(list_temp_ago);
                    adapter_ago.notifyDataSetChanged();
                    adapter_ago.list_position.clear();
                    adapter_ago.mCBFlag.clear();
                }

                try {
                    // Both collections are passed even when nothing was selected in that section.
                    // Failures are only printed, and the records are already gone from the screen.
                    db.deleteAll(list_temp_ago);
                    db.deleteAll(list_temp_today);
                } catch (DbException e) {
                    e.printStackTrace();
                }

                tv_record_delete.setText("删除");
                tv_record_delete.setTextColor(getResources()
                        .getColor(R.color.color_hint));

                // After a delete, edit mode is left in the same way as the cancel branch, with the
                // title text reset to "编辑".
                if ("取消".equals(ma.tv_right.getText())) {
                    ma.tv_right.setText("编辑");
                    ll_record_edit.setVisibility(View.GONE);
                    sv_record.setPadding(0, 0, 0, 0);
                    is_edit = false;

                    if (adapter_ago != null) {
                        adapter_ago.mCBFlag.clear();
                    }
                    if (adapter_today != null) {
                        adapter_today.mCBFlag.clear();
                    }
                }

                // Resets the select-all label so the next press selects again.
                if ("取消全选".equals(tv_record_all.getText())) {
                    tv_record_all.setText("全选");
                }

                // Hides a section that the delete has emptied, so no empty list header remains.
                if (list_today == null || list_today.size() == 0) {
                    ll_record_today.setVisibility(View.GONE);
                }

                if (list_ago == null || list_ago.size() == 0) {
                    ll_record_ago.setVisibility(View.GONE);
                }

                // Once both lists are empty, the no-data page is added inside rl_record and the
                // right-hand text is hidden, so edit mode cannot be entered with nothing to edit.
                if (rl_record != null
                        && (list_ago == null || list_ago.size() == 0)
                        && (list_today == null || list_today.size() == 0)) {

                    rl_record.addView(initNoDataView());
                    ma.tv_right.setVisibility(View.GONE);
                }

                break;

            default:
                break;
        }
    }

    // 更新该界面，已达到刷新最近播放的数据
    @Override
    public void onStart() {
        // Runs after onCreateView as well, so today's list is reloaded and reversed on first
        // display too, not only on return from PlayActivity.
        super.onStart();
        if (adapter_today != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String current_date = sdf.format(new Date());

            try {
                if (db != null) {
                    list_today = db.findAll(Selector.from(DB_Record.class).where(
                            "play_date", "=", current_date));
                    if (list_today != null) {
                        Collections.reverse(list_today);
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // A fresh adapter starts with empty selection maps, so no stale checked positions
            // carry over to the reloaded list.
            adapter_today = new MyAdapter(list_today);
            lv_record_today.setAdapter(adapter_today);
            adapter_today.notifyDataSetChanged();
        }
    }
}
