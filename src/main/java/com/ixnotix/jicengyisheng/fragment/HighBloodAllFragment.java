/*
 * Shows a list of 30 identical patient rows. onCreateView casts the host activity, inflates the
 * layout and finds the ListView, then calls initData to attach a MyHighBloodAdapter. The adapter
 * inflates each row once and keeps its TextViews in a ViewHolder stored as the row's tag. The host
 * must be DoctorSlowDiseaseManagementActivity, or the cast throws.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.DoctorSlowDiseaseManagementActivity;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.utils.LogUtils;

public class HighBloodAllFragment extends BaseFragment {

    /**
     * Host activity, which the adapter also uses as the Context for inflating rows; it is set in
     * onCreateView before the adapter exists.
     */
    private DoctorSlowDiseaseManagementActivity mContext;
    private ListView lv_high_blood_list_view;
    private MyHighBloodAdapter mAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = (DoctorSlowDiseaseManagementActivity) getActivity();
        View view = View.inflate(mContext, R.layout.fragment_high_blood_all, null);
        lv_high_blood_list_view = (ListView) view.findViewById(R.id.lv_high_blood_list_view);
        LogUtils.i("taga", "onCreateView");
        // Must run after the ListView lookup above, because initData calls setAdapter on it.
        initData();
        return view;
    }

    private void initData() {
        mAdapter = new MyHighBloodAdapter();
        lv_high_blood_list_view.setAdapter(mAdapter);
    }

    class MyHighBloodAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is fixed at 30 and does not depend on any data.
            return 30;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A null convertView means there is no recycled row, so a row is inflated and its five
            // TextViews are stored in a holder tag. Otherwise the tag from that earlier inflate is
            // reused, so findViewById runs only once per row view.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.item_high_blood_all_fragment, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_high_bian_hao = (TextView) convertView.findViewById(R.id.tv_high_bian_hao);
                viewHolder.tv_high_name = (TextView) convertView.findViewById(R.id.tv_high_name);
                viewHolder.tv_high_sex = (TextView) convertView.findViewById(R.id.tv_high_sex);
                viewHolder.tv_item_high_old = (TextView) convertView.findViewById(R.id.tv_item_high_old);
                viewHolder.tv_high_xue_ya = (TextView) convertView.findViewById(R.id.tv_high_xue_ya);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Every position gets the same texts: record number (档案编号) 123456789, the fixed name,
            // male, blood pressure (血压) 120/120 and age 10 (岁). The position is not read.
            viewHolder.tv_high_bian_hao.setText("档案编号："+123456789);
            viewHolder.tv_high_name.setText("你你你");
            viewHolder.tv_high_sex.setText("男");
            viewHolder.tv_high_xue_ya.setText("血压："+"120/120");
            viewHolder.tv_item_high_old.setText(10+"岁");
            LogUtils.i("taga", "view zou le ");
            return convertView;
        }


    }

    /**
     * Static, so it holds no reference to the fragment; it exists only as a row view's tag.
     */
    static class ViewHolder {
        TextView tv_high_bian_hao;
        TextView tv_high_name;
        TextView tv_high_sex;
        TextView tv_high_xue_ya;
        TextView tv_item_high_old;
    }
}
