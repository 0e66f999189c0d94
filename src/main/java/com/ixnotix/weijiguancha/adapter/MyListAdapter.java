/*
 * Binds HomeVideoList.DataEntity items to rows of a list view. Each row shows a thumbnail loaded
 * with Glide plus the title, update time, duration and browse count. Rows are recycled through the
 * ViewHolder kept in each row view's tag.
 */
package com.ixnotix.weijiguancha.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.weijiguancha.base.SuperAdapter;
import com.ixnotix.weijiguancha.bean.HomeVideoList;

import java.util.List;

public class MyListAdapter extends SuperAdapter<HomeVideoList.DataEntity> {


    public MyListAdapter(Context context, List<HomeVideoList.DataEntity> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and its five child views are looked up only when no recycled view is
        // given; a recycled view already carries its ViewHolder in the tag, so findViewById is
        // skipped.
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_lv_record, null);
            holder = new ViewHolder();
            holder.iv_record_item = (ImageView) convertView.findViewById(R.id.iv_record_item);
            holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
            holder.tv_record_date = (TextView) convertView.findViewById(R.id.tv_record_date);
            holder.tv_record_time = (TextView) convertView.findViewById(R.id.tv_record_time);
            holder.tv_record_times = (TextView) convertView.findViewById(R.id.tv_record_times);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // All five views are set on every call, so a recycled row never keeps the previous item's
        // image or text.
        Glide.with(context).load(list.get(position).thumbnail)
                .into(holder.iv_record_item);
        // These fields are Strings, so setText takes the CharSequence overload; an int here would
        // be read as a resource id.
        holder.tv_item_title.setText(list.get(position).title);
        holder.tv_record_date.setText(list.get(position).update_time);
        holder.tv_record_time.setText(list.get(position).duration);
        holder.tv_record_times.setText(list.get(position).browse_count);
        return convertView;
    }
}
