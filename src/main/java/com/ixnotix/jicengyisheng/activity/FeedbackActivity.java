/*
 * Lets the user send a text suggestion and lists earlier suggestions together with any replies. On
 * creation it reads an optional jpush extra, sets up the title's submit action and the list view,
 * then calls initData. initData posts the token to a read endpoint whose result is only logged,
 * and it separately fetches the feedback list, which replaces dataBeanList and refreshes the
 * adapter. A completed submit clears the input and calls initData again so the new entry appears.
 * When the activity was opened with jpush true, going back also starts MainActivity.
 */
package com.ixnotix.jicengyisheng.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.FeedBackBean;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的建议
 */
public class FeedbackActivity extends BaseActivity {
    private ListView lv_feedback;
    private EditText et_feedback;
    /**
     * Created when the field is initialised so initView can attach it before any data arrives; it
     * reads dataBeanList directly.
     */
    private FeedBackAdapter feedBackAdapter = new FeedBackAdapter();
    private List<FeedBackBean.DataBean> dataBeanList = new ArrayList<>();
    /**
     * True only when the launching extras carry jpush set to true; it decides whether back also
     * opens MainActivity.
     */
    private boolean jpush = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        if (getIntent().getExtras() != null) {
            jpush = getIntent().getExtras().getBoolean("jpush");
        }
        initTitle("我的建议", "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only shows a toast; otherwise the token and text are posted while a
                // progress dialog stays up until either callback runs.
                if (!TextUtils.isEmpty(et_feedback.getText())) {
                    showDialog();
                    OkHttpUtils.post().url(UrlConstant.ADD_FEED_BACK)
                            .addParams("token", SPUtils.getToken(FeedbackActivity.this))
                            .addParams("text", et_feedback.getText().toString())
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int i) {
                                    hideDialog();
                                    ToastUtils.toastShow(FeedbackActivity.this, "网络连接异常");
                                }

                                @Override
                                public void onResponse(String s, int i) {
                                    // Any response, whatever its body, counts as success here: the
                                    // input is cleared and the list is loaded again.
                                    et_feedback.setText("");
                                    ToastUtils.toastShow(FeedbackActivity.this, "提交成功");
                                    hideDialog();
                                    initData();
                                }
                            });
                } else {
                    ToastUtils.toastShow(FeedbackActivity.this, "提交内容不能为空");
                }
            }
        });
        initView();
        initData();
    }

    private void initData() {
        // The read request is sent with the token and only logged; the list request below is sent
        // without waiting for it.
        OkHttpUtils.post().url(UrlConstant.FEED_BOOK_ISREAD).addParams("token", SPUtils.getToken(mContext)).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        LogUtils.i("测试", e + "");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        LogUtils.i("测试", response + "");
                    }
                });
        OkHttpUtils.post().url(UrlConstant.FEED_BACK)
                .addParams("token", SPUtils.getToken(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        ToastUtils.toastShow(FeedbackActivity.this, "网络连接异常");
                    }

                    @Override
                    public void onResponse(String response, int i) {
                        Gson gson = new Gson();
                        FeedBackBean feedBackBean = gson.fromJson(response, FeedBackBean.class);
                        // The list is replaced rather than appended, so repeated calls to initData
                        // never duplicate entries.
                        dataBeanList.clear();
                        dataBeanList.addAll(feedBackBean.data);
                        feedBackAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void initView() {
        et_feedback = (EditText) findViewById(R.id.et_feedback);
        lv_feedback = (ListView) findViewById(R.id.lv_feedback);
        lv_feedback.setAdapter(feedBackAdapter);
        // Hides the soft keyboard for the input's window when the screen opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_feedback.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first as usual; when opened with jpush, MainActivity is then
        // started as well.
        if (jpush) {
            readyGo(MainActivity.class);
        }
    }

    class Holder {
        TextView tv_feedback_question;
        TextView tv_feedback_answer;
        TextView tv_feedback_time;
        LinearLayout ll_feedback;

    }

    /**
     * The count comes from dataBeanList, and getView reads rows from it by position; getItem and
     * getItemId return fixed values.
     */
    class FeedBackAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * TargetApi is there because View.setBackground, used below, needs API 16.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(FeedbackActivity.this, R.layout.item_feedback, null);
                holder.tv_feedback_question = (TextView) convertView.findViewById(R.id.tv_feedback_question);
                holder.tv_feedback_answer = (TextView) convertView.findViewById(R.id.tv_feedback_answer);
                holder.tv_feedback_time = (TextView) convertView.findViewById(R.id.tv_feedback_time);
                holder.ll_feedback = (LinearLayout) convertView.findViewById(R.id.ll_feedback);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // An empty createdAt shows a fixed placeholder text instead of a time.
            if (!TextUtils.isEmpty(dataBeanList.get(position).createdAt)) {
                holder.tv_feedback_time.setText("" + dataBeanList.get(position).createdAt);
            } else {
                holder.tv_feedback_time.setText("很久以前");
            }
            holder.tv_feedback_question.setText("问：" + dataBeanList.get(position).text);
            // A non-empty reply switches the row to the red background with white question text
            // and shows the answer; without a reply, the answer is hidden and the white background
            // with dark text is set, so recycled rows never keep the other look.
            if (!TextUtils.isEmpty(dataBeanList.get(position).reply)) {
                holder.ll_feedback.setBackground(getResources().getDrawable(R.drawable.background_feedback_red));
                holder.tv_feedback_answer.setVisibility(View.VISIBLE);
                holder.tv_feedback_answer.setText("答：" + dataBeanList.get(position).reply);
                holder.tv_feedback_question.setTextColor(Color.WHITE);
            } else {
                holder.tv_feedback_question.setTextColor(0xFF1A1A1A);
                holder.tv_feedback_answer.setVisibility(View.GONE);
                holder.ll_feedback.setBackground(getResources().getDrawable(R.drawable.background_feedback_white));
            }
            return convertView;
        }
    }
}
