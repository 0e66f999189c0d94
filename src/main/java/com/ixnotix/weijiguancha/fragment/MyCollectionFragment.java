/*
 * Shows the user's saved videos from a local DbUtils table of DB_Collection rows, or a no-data
 * page when the table is empty or the token is too short to count as logged in. The host
 * activity's right title button toggles an edit mode: while it is on, the adapter shows checkboxes
 * and records the ticked positions in mCBFlag and list_position. The select-all and delete buttons
 * also read and clear that selection. Delete removes the rows from the list at once, posts their
 * collection ids to the server, and deletes them from the database only when the request succeeds.
 * Each time the fragment starts, onStart reloads the list in reversed order and installs a fresh
 * adapter.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.squareup.picasso.Picasso;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.MyVideoCenterActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.weijiguancha.activity.PlayActivity;
import com.ixnotix.weijiguancha.base.BaseFragment;
import com.ixnotix.weijiguancha.base.SuperAdapter;
import com.ixnotix.weijiguancha.bean.DB_Collection;
import com.ixnotix.weijiguancha.bean.VideoInfo;
import com.ixnotix.jicengyisheng.utils.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏Fragment
 */
public class MyCollectionFragment extends BaseFragment implements View.OnClickListener {
    // 标记编辑状态
    private boolean is_edit = false;
    // 获取界面上的控件
    private TextView tv_record_all;
    /**
     * Shows the live selection count, which the adapter's checkbox listener sets; after each
     * delete it goes back to plain 删除.
     */
    private TextView tv_record_delete;
    /**
     * Host activity, cast in onCreateView; this fragment rewrites its shared title and
     * right-button views.
     */
    private MyVideoCenterActivity ma;
    private RelativeLayout ll_record_edit;
    // 获取整个是否有收藏和编辑
    private RelativeLayout rl_collection;
    private ListView lv_record_collection;
    // 数据源
    private List<DB_Collection> list_collection = new ArrayList<>();
    /**
     * Rows removed by the last delete; the server callback deletes them from the database and then
     * sets the field back to null.
     */
    private List<DB_Collection> list_temp;
    /**
     * Stays null on the no-data path, and that null keeps onStart from reloading there.
     */
    private MyAdapter adapter;

    private DbUtils db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 更改标题名字
        ma = (MyVideoCenterActivity) getActivity();
        ma.tv_title.setText("我的收藏");
        // 数据库
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(mContext);
        config.setDbName("MineInfo_DB");    // 设定dbName
        config.setDbVersion(1);    // 设定版本
        db = DbUtils.create(config);    // 获得DbUtils实例

        try {
            db.createTableIfNotExist(DB_Collection.class);    // 判断表是否存在，以创建表
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            // If the query throws, list_collection keeps its initial empty list, so the no-data
            // page is shown.
            list_collection = db.findAll(DB_Collection.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // 判断收藏的list和token
        if (list_collection == null || list_collection.size() == 0 || SPUtils.getToken(mContext).length() <= 1) {
            // A token of one character or less counts as not logged in, and initNoDataView picks
            // its message from the same test.
            return initNoDataView();
        }

        // 初始化的View
        return initView();
    }

    /**
     * 无数据时显示的View
     * @return
     */
    private View initNoDataView() {
        View inflate = View.inflate(mContext, R.layout.page_no_data, null);
        TextView tv_nodata = (TextView) inflate.findViewById(R.id.tv_page_nodata);
        tv_nodata.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.collection_nodata), null, null);
        if (SPUtils.getToken(mContext).length() <= 1) {
            tv_nodata.setText("您还没有登录，无法查看收藏视频");
        } else {
            tv_nodata.setText("您还没有收藏任何视频");
        }
        return inflate;
    }


    /**
     * 初始化的View
     *
     * @return
     */
    private View initView() {

        View view = View.inflate(mContext, R.layout.fragment_collection, null);
        // The right title button is wired up only here, so on the no-data path it never reaches
        // onClick.
        ma.tv_right.setText("编辑");
        ma.tv_right.setVisibility(View.VISIBLE);
        ma.tv_right.setOnClickListener(this);
        // 获取整个界面显示的View
        rl_collection = (RelativeLayout) view.findViewById(R.id.rl_collection);
        // 编辑的View同样的处理方式
        ll_record_edit = (RelativeLayout) view.findViewById(R.id.ll_record_edit);
        tv_record_all = (TextView) view.findViewById(R.id.tv_record_all);
        tv_record_all.setOnClickListener(this);
        tv_record_delete = (TextView) view.findViewById(R.id.tv_record_delete);
        tv_record_delete.setOnClickListener(this);
        // 收藏的listView
        lv_record_collection = (ListView) view.findViewById(R.id.lv_record_collection);
        // 设置adapter
        adapter = new MyAdapter(list_collection);
        lv_record_collection.setAdapter(adapter);
        // ListView Item的点击事件
        lv_record_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取本地存储的信息,利用VideoInfo.Info来进行页面传值
                VideoInfo.Info info = new VideoInfo.Info();
                // Reads the field list_collection, so after onStart swaps in a reversed list,
                // position indexes the same list the new adapter displays.
                info.setCreated_at(list_collection.get(position).getDate());
                info.setArticle_id(list_collection.get(position).getArticle_id());
                info.setBrowse_count(list_collection.get(position).getTimes());
                info.setDuration(list_collection.get(position).getTime());
                info.setThumbnail(list_collection.get(position).getImg_url());
                info.setTitle(list_collection.get(position).getTitle());
                info.setUrl(list_collection.get(position).getVideo_url());
                info.setId(list_collection.get(position).getId());
                Bundle b = new Bundle();
                // PlayActivity gets the collection row repackaged as the parcelable "video" extra.
                b.putParcelable("video", info);
                Intent in = new Intent(getActivity(), PlayActivity.class);
                in.putExtras(b);
                startActivity(in);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_base_title_right:
                // The button text doubles as the edit-mode state: 取消 means edit mode is on, and
                // leaving it clears the selection so the checkboxes come back unticked.
                if ("取消".equals(ma.tv_right.getText())) {
                    ma.tv_right.setText("编辑");
                    ll_record_edit.setVisibility(View.GONE);
                    lv_record_collection.setPadding(0, 0, 0, 0);
                    is_edit = false;
                    if (adapter != null) {
                        adapter.mCBFlag.clear();
                        adapter.list_position.clear();
                    }
                } else {
                    ma.tv_right.setText("取消");
                    ll_record_edit.setVisibility(View.VISIBLE);
                    // Leaves 50dp below the list for the edit bar that appears at the same time.
                    lv_record_collection.setPadding(0, 0, 0, DensityUtil.dip2px(getActivity(), 50));
                    is_edit = true;
                }
                if (adapter != null) {
                    // Redrawing is what makes getView show or hide the checkboxes according to
                    // is_edit.
                    adapter.notifyDataSetChanged();
                }
                break;

            case R.id.tv_record_all:
                if ("全选".equals(tv_record_all.getText())) {
                    tv_record_all.setText("取消全选");
                    if (list_collection != null) {
                        for (int i = 0; i < list_collection.size(); i++) {
                            // Marks every position, not only the visible rows; the delete counter
                            // changes only when redrawn checkboxes fire the adapter's listener.
                            adapter.mCBFlag.put(i, true);
                            adapter.list_position.add(i);
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    tv_record_all.setText("全选");
                    if (adapter != null) {
                        adapter.mCBFlag.clear();
                        adapter.list_position.clear();
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_record_delete:
                StringBuilder id = new StringBuilder();
                // Taken before the selection is cleared, because it later decides whether to send
                // the request.
                int count = adapter.list_position.size();
                list_temp = new ArrayList<>();
                if (list_collection != null && adapter != null) {
                    // 处理所选点击item，数据的删除和临时数据的存储
                    for (int i = 0; i < adapter.list_position.size(); i++) {
                        // Selected rows are collected first and removed afterwards in one
                        // removeAll, since removing them inside the loop would shift the stored
                        // positions; for example, positions 0 and 2 of [A,B,C] give list_temp
                        // [A,C] and leave [B].
                        list_temp.add(list_collection.get(adapter.list_position.get(i)));
                        // Ids are joined with a trailing comma, for example 12 and 7 give "12,7,".
                        id.append(list_collection.get(adapter.list_position.get(i)).collection_id + ",");
                    }
                    // 排除选中的Item，重新定义数据源
                    list_collection.removeAll(list_temp);
                    // The stored positions refer to the old, longer list, so the selection is
                    // dropped.
                    adapter.mCBFlag.clear();
                    adapter.list_position.clear();
                }

                // 删除的字样
                tv_record_delete.setText("删除");
                tv_record_delete.setTextColor(this.getResources().getColor(R.color.color_hint));

                if ("取消全选".equals(tv_record_all.getText())) {
                    tv_record_all.setText("全选");
                }
                // A delete always leaves edit mode, the same way pressing 取消 does.
                if ("取消".equals(ma.tv_right.getText())) {
                    ma.tv_right.setText("编辑");
                    ll_record_edit.setVisibility(View.GONE);
                    lv_record_collection.setPadding(0, 0, 0, 0);
                    is_edit = false;
                    if (adapter != null) {
                        adapter.mCBFlag.clear();
                    }
                }
                // 删除所选的的网络请求
                if (count != 0) {
                    // Strips the trailing comma, so "12,7," becomes "12,7".
                    String ids = id.toString().substring(0, id.toString().length() - 1);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // 传递请求参数
                    RequestParams params = new RequestParams();
                    // The ids go in the POST body as "id", and the token goes in the query string.
                    params.addBodyParameter("id", ids);
                    // 网络请求成功后删除本地数据
                    httpUtils.send(HttpRequest.HttpMethod.POST,
                            UrlConstant.OBSERVATION_DEL_FAVORITES + "?token=" + SPUtils.getToken(mContext), params, new RequestCallBack<Object>() {
                                @Override
                                public void onFailure(HttpException arg0, String arg1) {
                                }

                                @Override
                                public void onSuccess(ResponseInfo<Object> arg0) {

                                    try {
                                        // Reads list_temp when the response arrives, not when the
                                        // request was sent.
                                        db.deleteAll(list_temp);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    list_temp = null;
                                }
                            });
                }
                // 如果list为空或者token为空，则在页面上添加无收藏的提示页面
                if (rl_collection != null) {
                    if (list_collection == null || list_collection.size() == 0 || SPUtils.getToken(mContext).length() <= 1) {
                        // The no-data page is added inside rl_collection, over the existing list,
                        // and the edit button is hidden so it can't be toggled again.
                        rl_collection.addView(initNoDataView());
                        ma.tv_right.setVisibility(View.GONE);
                    }
                }

                break;
        }
    }

    /**
     * 收藏列表ListView的适配器
     */
    class MyAdapter extends SuperAdapter<DB_Collection> {
        /**
         * Maps position to checked state; getView restores each checkbox from it when rows are
         * recycled.
         */
        public Map<Integer, Boolean> mCBFlag = new HashMap<Integer, Boolean>();
        /**
         * Ticked positions in the order they were ticked; this list drives both the delete counter
         * and the delete itself.
         */
        public List<Integer> list_position = new ArrayList<Integer>();


        public MyAdapter(List<DB_Collection> list) {
            super(list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ViewHolder is stored as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_lv_record, null);
                holder = new ViewHolder();
                // 初始化View
                holder.cb_record_item = (CheckBox) convertView.findViewById(R.id.cb_record_item);
                holder.iv_record_item = (ImageView) convertView.findViewById(R.id.iv_record_item);
                holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
                holder.tv_record_date = (TextView) convertView.findViewById(R.id.tv_record_date);
                holder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
                holder.tv_record_times = (TextView) convertView.findViewById(R.id.tv_record_times);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 当点击编辑的时候显示选择框
            if (is_edit) {
                holder.cb_record_item.setVisibility(View.VISIBLE);
                // The listener is replaced before setChecked below, so a recycled checkbox records
                // its change under this row's position, not the row it showed before. Because
                // setChecked fires it too, select-all refreshes the counter for visible rows.
                holder.cb_record_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            mCBFlag.put(position, true);
                            // The contains check keeps the list free of repeats when a redraw
                            // fires setChecked(true) again on an already ticked row.
                            if (!list_position.contains(position)) {
                                list_position.add(position);
                            }
                        } else {
                            mCBFlag.put(position, false);
                            // The Integer cast removes the value rather than the element at that
                            // index; with [5,2], removing (Integer) 2 leaves [5], while remove(2)
                            // would index past the end.
                            list_position.remove((Integer) position);
                        }
                        // 删除按钮显示选中的数量
                        if (is_edit) {
                            if (list_position.size() != 0) {
                                tv_record_delete.setText("删除(" + list_position.size() + ")");
                                tv_record_delete.setTextColor(MyCollectionFragment.this.getResources().getColor(R.color.text_record_delete));
                            } else {
                                tv_record_delete.setText("删除");
                                tv_record_delete.setTextColor(MyCollectionFragment.this.getResources().getColor(R.color.color_hint));
                            }
                        }
                    }
                });
                // A position with no entry counts as unticked.
                if (mCBFlag != null && mCBFlag.get(position) != null && mCBFlag.get(position)) {
                    holder.cb_record_item.setChecked(true);
                } else {
                    holder.cb_record_item.setChecked(false);
                }
            } else {
                holder.cb_record_item.setVisibility(View.GONE);
            }

            // 显示图片
            Picasso.with(mContext).load(list.get(position).img_url).into(holder.iv_record_item);
            // 显示标题
            holder.tv_item_title.setText(list.get(position).title);
            // 显示日期
            holder.tv_record_date.setText(list.get(position).date);
            // 显示时间
            holder.tv_record_time.setText(list.get(position).time);
            // 显示次数
            holder.tv_record_times.setText(list.get(position).times);
            return convertView;
        }
    }

    /**
     * Caches the six child views of one row layout.
     */
    class ViewHolder {
        CheckBox cb_record_item;
        ImageView iv_record_item;
        TextView tv_item_title;
        TextView tv_record_date;
        TextView tv_record_time;
        TextView tv_record_times;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on resume.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only when initView built the list; on the no-data path adapter is null, so nothing
        // reloads.
        if (adapter != null && db != null) {
            try {
                list_collection = db.findAll(DB_Collection.class);
                if (list_collection != null) {
                    // Shows rows in the reverse of the order findAll returns.
                    Collections.reverse(list_collection);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
            // A fresh adapter starts with an empty selection, while is_edit keeps its value.
            adapter = new MyAdapter(list_collection);
            lv_record_collection.setAdapter(adapter);
        }
    }
}
