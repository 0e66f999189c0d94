/*
 * Loads a list of tool modules from a server and shows each one as a row with its average score,
 * its participation count and the user's own rating. It also lets the user rate a module in a
 * popup. initData parses the response into igb and binds MyListViewAdapter over igb.data, and
 * tapping a row opens WebViewActivity with that item's url. A row's rate button copies the item's
 * name, module_name and index into the activity fields, which showPopupWindow and submitScore then
 * read. The pending map keeps a per-row flag, so a row refuses a new rating while its submission
 * is in flight.
 */
package com.ixnotix.jicengyisheng.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.bean.IntelligentGuideBean;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 智能指南的Activity（村医工具箱）
 */
public class IntelligentGuideActivity extends BaseActivity {

    /**
     * Last parsed list response. The adapter renders this same igb.data list, so the item click
     * handler and submitScore index into it directly, and edits to its items appear after
     * notifyDataSetChanged.
     */
    private IntelligentGuideBean igb;
    /**
     * Set by a row's rate button just before the popup opens: title feeds the popup prompt and
     * module_name the score request.
     */
    private String title = "";
    private ListView lv_intelligent_guide;
    private String module_name = "";
    /**
     * Index of the row being rated, set by the rate button and read by the popup's confirm handler
     * and by submitScore, whose callbacks keep the value it had when it was sent.
     */
    private int position;
    /**
     * Maps a row index to a pending flag. It becomes true when the popup is confirmed, and false
     * on a network error, a refused or unparsable answer, or a successful response while data is
     * present. Rows absent from it count as not pending.
     */
    private Map<Integer, Boolean> pending = new HashMap<>();
    private MyListViewAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligent_guide);
        // initView must run before initData, because onResponse sets the adapter on the ListView
        // that initView looks up.
        initView();
        initData();
    }

    /**
     * 从网络加载数据
     */
    private void initData() {
        // The loading state stays until a response arrives; onError switches to the error view,
        // whose retry listener set in initView calls initData again.
        showLoading();
        OkHttpUtils.get().url(UrlConstant.INTELLIGENT_GUIDE + TOKEN)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                showError();
            }

            @Override
            public void onResponse(String response, int id) {
                hideErrorAndLoading();
                LogUtils.i("response", response);
                igb = GsonUtil.fromJson(response, IntelligentGuideBean.class);
                // Only a parsed body with status_code 200 is used, and a null or empty data list
                // shows the no-data state instead of an empty list.
                if (igb != null && igb.status_code == 200) {
                    if (igb.data == null || igb.data.isEmpty()) {
                        showNoData();
                    } else {
                        // A new adapter is built on every successful load, so a retry replaces the
                        // previous rows rather than appending.
                        adapter = new MyListViewAdapter(igb.data);
                        lv_intelligent_guide.setAdapter(adapter);
                    }
                }
            }
        });
    }

    private void initView() {
        initTitle("村医工具箱", "", null);
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initData();
            }
        });
        lv_intelligent_guide = (ListView) findViewById(R.id.lv_intelligent_guide);
        lv_intelligent_guide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The clicked position indexes igb.data directly, and the item's url is passed
                // under the key "module".
                bundle.putString("module", igb.data.get(position).url);
                readyGo(WebViewActivity.class,bundle);
            }
        });
    }


    /**
     * 弹出评分的PopupWindow
     */
    private void showPopupWindow() {
        View popView = View.inflate(mContext, R.layout.pop_intelligent_score, null);
        // The popup fills the screen; focusability plus a background drawable lets the back key
        // and outside touches dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popView, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(lv_intelligent_guide, Gravity.CENTER, 0, 0);
        TextView tv_pop_intelligent = (TextView) popView.findViewById(R.id.tv_pop_intelligent);
        // With an empty title the layout's default prompt is kept; otherwise the prompt is the
        // fixed question, a newline, the module name and a fixed suffix.
        if (!TextUtils.isEmpty(title)) {
            tv_pop_intelligent.setText("你觉得怎么样?\n".concat(title).concat("使用体验评分"));
        }
        final RatingBar rb_pop_intelligent = (RatingBar) popView.findViewById(R.id.rb_pop_intelligent);
        TextView tv_pop_intelligent_cancel = (TextView) popView.findViewById(R.id.tv_pop_intelligent_cancel);
        tv_pop_intelligent_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        TextView tv_pop_intelligent_ensure = (TextView) popView.findViewById(R.id.tv_pop_intelligent_ensure);
        tv_pop_intelligent_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float star = rb_pop_intelligent.getRating();
                // The row is marked pending before the request starts, and the popup closes at
                // once without waiting for the result.
                pending.put(position, true);
                submitScore(star);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 将分数提交到服务器
     *
     * @param star 当前评分
     */
    private void submitScore(final float star) {
        // The callbacks update the row rated now, even if another row is rated before they run.
        final int position = this.position;
        // Sends module_name and the rating as text; for example, a rating of three and a half
        // stars is posted as "3.5".
        OkHttpUtils.post().url(UrlConstant.INTELLIGENT_GUIDE_SCORE + TOKEN)
                .addParams("module_name", module_name)
                .addParams("score", String.valueOf(star))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error", e.toString());
                ToastUtils.toastShow(mContext, "提交失败,网络异常");
                // Clearing the flag after a network error lets the user rate the same row again.
                pending.put(position, false);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response", response);
                Result result = GsonUtil.fromJson(response, Result.class);
                if (result != null && result.status_code == 200) {
                    // On success the row is updated locally instead of reloading the list:
                    // user_score becomes the submitted star string and part_count is incremented,
                    // so "12" becomes "13".
                    if (igb != null && igb.data != null && !igb.data.isEmpty()) {
                        pending.put(position, false);
                        igb.data.get(position).user_score = String.valueOf(star);
                        igb.data.get(position).part_count = String.valueOf(Integer.valueOf(igb.data.get(position).part_count) + 1);
                        adapter.notifyDataSetChanged();
                    }
                    ToastUtils.toastShow(mContext, "提交成功");
                } else {
                    // A body that fails to parse or carries another status code shows the same
                    // failure toast as a network error, and the row may be rated again.
                    ToastUtils.toastShow(mContext, "提交失败,网络异常");
                    pending.put(position, false);
                }
            }
        });
    }

    /**
     * Binds each DataBean to a row, reusing recycled views through a ViewHolder stored as the
     * view's tag.
     */
    class MyListViewAdapter extends SuperAdapter<IntelligentGuideBean.DataBean> {
        MyListViewAdapter(List<IntelligentGuideBean.DataBean> list) {
            super(list);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Child views are looked up only when a row view is first inflated; recycled views
            // take them from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_intelligent_guide, parent, false);
                holder = new ViewHolder();
                holder.iv_intelligent_guide = (ImageView) convertView.findViewById(R.id.iv_intelligent_guide);
                holder.tv_item_intelligent_title = (TextView) convertView.findViewById(R.id.tv_item_intelligent_title);
                holder.tv_item_intelligent_count = (TextView) convertView.findViewById(R.id.tv_item_intelligent_count);
                holder.tv_item_intelligent_score = (TextView) convertView.findViewById(R.id.tv_item_intelligent_score);
                holder.tv_item_intelligent_btn = (TextView) convertView.findViewById(R.id.tv_item_intelligent_btn);
                holder.tv_item_intelligent_dec = (TextView) convertView.findViewById(R.id.tv_item_intelligent_dec);
                holder.rb_item_intelligent_small = (RatingBar) convertView.findViewById(R.id.rb_item_intelligent_small);
                holder.rb_item_intelligent_middle = (RatingBar) convertView.findViewById(R.id.rb_item_intelligent_middle);
                holder.ll_intelligent_guide = (LinearLayout) convertView.findViewById(R.id.ll_intelligent_guide);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_item_intelligent_title.setText(list.get(position).name);
            // The score string is parsed as a float for the small rating bar and also shown as
            // plain text.
            holder.rb_item_intelligent_small.setRating(Float.valueOf(list.get(position).score));
            holder.tv_item_intelligent_score.setText(list.get(position).score);
            // An empty part_count is replaced with "0" in the item itself, so a later increment in
            // submitScore starts from zero.
            if (TextUtils.isEmpty(list.get(position).part_count)) {
                list.get(position).part_count = "0";
            }
            String people_count = "人次参与";
            SpannableString ss = new SpannableString(list.get(position).part_count.concat(people_count));
            // Only the count is colored: the span runs from 0 to the total length minus the suffix
            // length, so for "13" followed by the suffix, characters 0 and 1 are colored.
            ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.text_70b)), 0, ss.length() - people_count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_item_intelligent_count.setText(ss);
            holder.tv_item_intelligent_dec.setText(list.get(position).describe);
            Glide.with(IntelligentGuideActivity.this).load(list.get(position).image_url).into(holder.iv_intelligent_guide);
            // An empty user_score means the user has not rated this module yet, so the rate button
            // shows and the own-rating row hides; otherwise user_score is shown on the middle
            // rating bar.
            if (TextUtils.isEmpty(list.get(position).user_score)) {
                holder.tv_item_intelligent_btn.setVisibility(View.VISIBLE);
                holder.ll_intelligent_guide.setVisibility(View.GONE);
            } else {
                holder.tv_item_intelligent_btn.setVisibility(View.GONE);
                holder.ll_intelligent_guide.setVisibility(View.VISIBLE);
                holder.rb_item_intelligent_middle.setRating(Float.valueOf(list.get(position).user_score));
            }
            // The listener is attached again on every bind, so a recycled view always captures the
            // position of the row it now shows.
            holder.tv_item_intelligent_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A row whose flag is true refuses a new rating with a toast. Otherwise its
                    // fields are copied into the activity before the popup opens, since
                    // showPopupWindow and submitScore read those fields instead of taking
                    // arguments.
                    if (pending.containsKey(position) && pending.get(position)) {
                        ToastUtils.toastShow(mContext, "上次结果未提交成功,请您耐心等待");
                    } else {
                        title = list.get(position).name;
                        module_name = list.get(position).module_name;
                        IntelligentGuideActivity.this.position = position;
                        showPopupWindow();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's child views, found once when the row view is inflated.
     */
    class ViewHolder {
        ImageView iv_intelligent_guide;
        TextView tv_item_intelligent_title;
        TextView tv_item_intelligent_dec;
        TextView tv_item_intelligent_count;
        TextView tv_item_intelligent_score;
        TextView tv_item_intelligent_btn;
        RatingBar rb_item_intelligent_small;
        RatingBar rb_item_intelligent_middle;
        LinearLayout ll_intelligent_guide;
    }
}
