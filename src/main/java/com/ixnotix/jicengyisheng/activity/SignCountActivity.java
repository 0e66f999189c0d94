/*
 * Shows a list screen titled 收费统计 whose CountAdapter reports four rows, each inflated from the
 * item_sign layout with its views cached in a Holder kept in the row's tag. Every row shows the
 * same text, 支付 20元, in the phone field, coloured with the bookmark_bg resource; the other row
 * fields keep whatever the layout defines.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.view.CircleImageView;

/**
 * 收费统计
 */

public class SignCountActivity extends BaseActivity {

    private ListView lv_count;
    private CountAdapter adapter;

    /**
     * Order matters: the layout must be set before initView looks up lv_count, and the adapter is
     * created and attached in initView before initData runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_count);
        initTitle("收费统计",null,null);
        initView();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {

            }
        });
        adapter = new CountAdapter();
        lv_count = (ListView) findViewById(R.id.lv_count);
        lv_count.setAdapter(adapter);
    }

    /**
     * The row count is fixed at four, so the list does not depend on any loaded data, and getView
     * never reads position when filling a row.
     */
    class CountAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 4;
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
            Holder holder;
            // A recycled row already carries its Holder in its tag, so the findViewById lookups
            // run only once per inflated row.
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_sign, null);
                holder.iv_sign_header = (CircleImageView) convertView.findViewById(R.id.iv_sign_header);
                holder.tv_sign_order = (TextView) convertView.findViewById(R.id.tv_sign_order);
                holder.tv_sign_name = (TextView) convertView.findViewById(R.id.tv_sign_name);
                holder.tv_sign_time = (TextView) convertView.findViewById(R.id.tv_sign_time);
                holder.tv_sign_symptom = (TextView) convertView.findViewById(R.id.tv_sign_symptom);
                holder.tv_sign_phone = (TextView) convertView.findViewById(R.id.tv_sign_phone);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Colour and text are set on every call, for new and recycled rows alike, so each row
            // looks the same.
            holder.tv_sign_phone.setTextColor(getResources().getColor(R.color.bookmark_bg));
            holder.tv_sign_phone.setText("支付 20元");
            return convertView;
        }
    }

    class Holder {
        CircleImageView iv_sign_header;
        TextView tv_sign_order;
        TextView tv_sign_name;
        TextView tv_sign_time;
        TextView tv_sign_symptom;
        TextView tv_sign_phone;
    }
}
