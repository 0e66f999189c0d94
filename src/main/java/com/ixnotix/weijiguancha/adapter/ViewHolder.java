/*
 * Caches one list row's image and four text views so each is looked up only once.
 */
package com.ixnotix.weijiguancha.adapter;

import android.widget.ImageView;
import android.widget.TextView;

// item控件集合
class ViewHolder {
    TextView tv_item_title;
    TextView tv_record_date;
    TextView tv_record_time;
    TextView tv_record_times;
    ImageView iv_record_item;
}
