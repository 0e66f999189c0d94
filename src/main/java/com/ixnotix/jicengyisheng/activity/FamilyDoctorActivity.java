/*
 * Shows the doctor's paged message list and the entry points of the family doctor screen. On
 * creation it loads messages directly only when the stored init_doctor flag is set and the saved
 * old_token equals the current non-empty token. Otherwise it first calls the team init endpoint,
 * which on status 200 sets the flag and then loads messages. Pull-to-refresh resets page to 1 and
 * sets isRefresh so the next response replaces the list. Load-more increments page while current
 * is below total from the response pagination. Init responses 501 and 502 open a full-screen popup
 * whose dismissal finishes the activity.
 */
package com.ixnotix.jicengyisheng.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.bean.DoctorMessageListBean;
import com.ixnotix.jicengyisheng.utils.DensityUtil;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 家庭医生
 */
public class FamilyDoctorActivity extends BaseActivity implements View.OnClickListener, SpringView.OnFreshListener {

    /**
     * Pull-to-refresh container; onFinishFreshAndLoad is called when each message request ends so
     * its header or footer stops.
     */
    private SpringView sv_family_doctor;
    private ListView lv_family_doctor;
    /**
     * Backing list shared by reference with the adapter and the row click handler; load-more
     * appends to it and a refresh clears it first.
     */
    private List<DoctorMessageListBean.DataBean> list = new ArrayList<>();
    /**
     * Built lazily on the first non-empty message response; later responses only call
     * notifyDataSetChanged on it.
     */
    private MyListViewAdapter adapter;
    /**
     * Set by onRefresh and cleared after each finished message request; it tells the response
     * handler to clear the list before appending.
     */
    private boolean isRefresh = false;
    /**
     * Kept as a field because showPopupWindow uses it as the anchor for showAtLocation.
     */
    private TextView tv_family_doctor_this;
    /**
     * Filled from the last response's pagination; while both current and total are 0, onLoadmore
     * does nothing.
     */
    private int current = 0;
    private int total = 0;
    /**
     * Page number sent with the next message request; it starts at 1, onRefresh resets it and
     * onLoadmore increments it.
     */
    private int page = 1;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_doctor);
        initView();
        // The loading view is shown before either request; the error, non-200 and message-response
        // paths later call hideErrorAndLoading.
        showLoading();
        boolean init_doctor = SPUtils.commonSetting(mContext).getBoolean("init_doctor", false);
        String old_token = SPUtils.commonSetting(mContext).getString("old_token", "");
        String token = SPUtils.getToken(mContext);
        LogUtils.i("初始化",init_doctor+"");
        // Init is skipped only for the same token it was last run with, so a login under a new
        // token runs init again even if the flag is already true.
        if(init_doctor && !TextUtils.isEmpty(token) && token.equals(old_token)){
            initMessageList();
        }else{
            initDoctor();
            // The token is stored as old_token as soon as init starts, before its response; the
            // init_doctor flag itself is only written on a 200 response.
            SPUtils.commonSetting(mContext).edit().putString("old_token",token).apply();
        }

    }

    /**
     * Calls the team init endpoint with TOKEN appended to the URL, and chains into initMessageList
     * only on status_code 200.
     */
    private void initDoctor() {
        OkHttpUtils.get()
                .url(UrlConstant.INIT_DOCTOR_TEAM+ TOKEN)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error",e.toString());
                        hideErrorAndLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response",response);
                        Result result = GsonUtil.fromJson(response,Result.class);
                        if(result != null ){
                            if(result.status_code == 200){
                                SPUtils.commonSetting(mContext).edit().putBoolean("init_doctor",true).apply();
                                initMessageList();
                            }else{
                                hideErrorAndLoading();
                                // Codes 501 and 502 open the popup with type 1 or 2, which selects
                                // where its confirm button leads; any other non-200 code only
                                // hides the loading view.
                                if(result.status_code == 501){
                                    showPopupWindow("您的资料不完整,请去个人中心上传头像",1);
                                }else if(result.status_code == 502){
                                    showPopupWindow("您的资料不完整,请去个人中心修改资料补全职称", 2);
                                }
                            }
                        }
                    }
                });
    }
    /**
     * Fetches the page held in the page field, so callers set page and isRefresh before calling;
     * the response either replaces or extends the list.
     */
    private void initMessageList() {
        OkHttpUtils.get()
                .url(UrlConstant.GET_MESSAGE_LIST + TOKEN)
                .addParams("page",String.valueOf(page))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtils.i("error", e.toString());
                        // The spring animation is ended and isRefresh cleared on failure as well,
                        // so a later pull starts from a clean state.
                        sv_family_doctor.onFinishFreshAndLoad();
                        isRefresh = false;
                        hideErrorAndLoading();

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.i("response", response);
                        hideErrorAndLoading();
                        DoctorMessageListBean dmlb = GsonUtil.fromJson(response, DoctorMessageListBean.class);
                        // Only a non-empty data array adds to the list; an empty or unparsable
                        // body shows the no-data view and empties the list on a refresh.
                        if (dmlb != null && dmlb.data != null && !dmlb.data.isEmpty()) {
                            if (isRefresh) {
                                list.clear();
                            }
                            list.addAll(dmlb.data);
                            if (adapter == null) {
                                adapter = new MyListViewAdapter(list);
                                lv_family_doctor.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // Pagination is read only when meta and pagination are both present;
                            // otherwise current and total keep their previous values.
                            if(dmlb.meta != null && dmlb.meta.pagination != null) {
                                current = dmlb.meta.pagination.current_page;
                                total = dmlb.meta.pagination.total_pages;
                            }

                            sv_family_doctor.onFinishFreshAndLoad();
                            isRefresh = false;
                        } else {
                            if (isRefresh && adapter != null) {
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }
                            sv_family_doctor.onFinishFreshAndLoad();
                            isRefresh = false;
                            showNoData();
                        }
                    }
                });
    }


    private void initView() {
        initTitle("家庭医生", "", null);
        // The retry action reloads the message list only; it does not run the init call again.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                initMessageList();
            }
        });
        tv_family_doctor_this = (TextView) findViewById(R.id.tv_family_doctor_this);
        tv_family_doctor_this.setOnClickListener(this);
        TextView tv_family_doctor_disease = (TextView) findViewById(R.id.tv_family_doctor_disease);
        tv_family_doctor_disease.setOnClickListener(this);
        TextView tv_family_doctor_order = (TextView) findViewById(R.id.tv_family_doctor_order);
        tv_family_doctor_order.setOnClickListener(this);
        TextView tv_family_doctor_pc = (TextView) findViewById(R.id.tv_family_doctor_pc);
        tv_family_doctor_pc.setOnClickListener(this);
        RelativeLayout rl_family_doctor_plan = (RelativeLayout) findViewById(R.id.rl_family_doctor_plan);
        rl_family_doctor_plan.setOnClickListener(this);
        RelativeLayout rl_family_doctor_count = (RelativeLayout) findViewById(R.id.rl_family_doctor_count);
        rl_family_doctor_count.setOnClickListener(this);
        sv_family_doctor = (SpringView) findViewById(R.id.sv_family_doctor);
        sv_family_doctor.setHeader(new AliHeader(mContext, true));
        sv_family_doctor.setFooter(new AliFooter(mContext, true));
        sv_family_doctor.setType(SpringView.Type.FOLLOW);
        // Routes the container's pulls to onRefresh and onLoadmore below.
        sv_family_doctor.setListener(this);
        lv_family_doctor = (ListView) findViewById(R.id.lv_family_doctor);
        //点击跳转到详情界面
        lv_family_doctor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only rows with a non-empty contract_id open ContractProgressActivity; the
                // contract_id and sender_name are passed in the bundle.
                if(!list.isEmpty()){
                    if(!TextUtils.isEmpty(list.get(position).contract_id)){
                        Bundle bundle = new Bundle();
                        bundle.putString("contract_id",list.get(position).contract_id);
                        bundle.putString("name",list.get(position).sender_name);
                        readyGo(ContractProgressActivity.class,bundle);
                    }
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Maps each entry view's id to the screen it starts; the disease entry only shows a toast.
        switch (v.getId()) {
            case R.id.tv_family_doctor_this:
                readyGo(SignFamilyActivity.class);
                break;
            case R.id.tv_family_doctor_disease:
                ToastUtils.toastShow(mContext,"敬请期待");
                break;
            case R.id.tv_family_doctor_order:
                readyGo(DoctorOrderManagementActivity.class);
                break;
            case R.id.tv_family_doctor_pc:
                readyGo(PersonalCenterActivity.class);
                break;
            case R.id.rl_family_doctor_plan:
                readyGo(SignServiceActivity.class);
                break;
            case R.id.rl_family_doctor_count:
                readyGo(SignCountActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The flag must be set before the request so its response clears the list instead of
        // appending page 1 again.
        isRefresh = true;
        page = 1;
        initMessageList();

    }

    @Override
    public void onLoadmore() {
        // Before any response with pagination has arrived, both values are 0 and the pull is
        // ignored.
        if(current == 0 && total == 0){
            return;
        }
        // For example, with current 2 and total 3, page becomes 3 and one more request is made;
        // with current 3 and total 3 the toast is shown and the footer is closed without a
        // request.
        if (current < total) {
            page++;
            initMessageList();
        } else {
            ToastUtils.toastShow(mContext, "已经没有更多数据了");
            sv_family_doctor.onFinishFreshAndLoad();
        }
    }

    /**
     * Rows are read from the activity's list field, which is the same object passed to the super
     * constructor in initMessageList.
     */
    private class MyListViewAdapter extends SuperAdapter<DoctorMessageListBean.DataBean> {


        MyListViewAdapter(List<DoctorMessageListBean.DataBean> l) {
            super(l);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated only when there is no recycled view; its child views are
            // cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_family_doctor, parent, false);
                holder = new ViewHolder();
                holder.civ_family_doctor = (CircleImageView) convertView.findViewById(R.id.civ_family_doctor);
                holder.tv_item_family_name = (TextView) convertView.findViewById(R.id.tv_item_family_name);
                holder.tv_item_family_content = (TextView) convertView.findViewById(R.id.tv_item_family_content);
                holder.tv_item_family_time = (TextView) convertView.findViewById(R.id.tv_item_family_time);
                holder.tv_item_family_status = (TextView) convertView.findViewById(R.id.tv_item_family_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_item_family_content.setText(list.get(position).content);
            holder.tv_item_family_status.setVisibility(View.GONE);

            // An empty sender_name marks a system message with a fixed name and avatar and no
            // status label (hidden above, as a reused row may show one); otherwise the sender's head URL is loaded, or a fallback drawable when
            // the URL is empty.
            if(TextUtils.isEmpty(list.get(position).sender_name)){
                holder.tv_item_family_name.setText("系统消息");
                Glide.with(mContext).load(R.drawable.fd_img_kf).asBitmap().into(holder.civ_family_doctor);
            }else{
                holder.tv_item_family_name.setText(list.get(position).sender_name);
                if (!TextUtils.isEmpty(list.get(position).sender_head_url)) {
                    Glide.with(mContext).load(list.get(position).sender_head_url).asBitmap().into(holder.civ_family_doctor);
                } else {
                    Glide.with(mContext).load(R.drawable.fd_img_pat).asBitmap().into(holder.civ_family_doctor);
                }
                LogUtils.i("位置",""+position);
                // Status 1, 3 and 4 each make the label visible with its own icon and text, and a
                // 4 dp icon gap converted to pixels; any other status leaves it hidden.
                if(1 == list.get(position).status){
                    holder.tv_item_family_status.setVisibility(View.VISIBLE);
                    holder.tv_item_family_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.liucheng_2_m,0,0,0);
                    holder.tv_item_family_status.setCompoundDrawablePadding(DensityUtil.dip2px(mContext,4));
                    holder.tv_item_family_status.setText("已申请");
                }else if(3 == list.get(position).status){
                    holder.tv_item_family_status.setVisibility(View.VISIBLE);
                    holder.tv_item_family_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.liucheng_3_m,0,0,0);
                    holder.tv_item_family_status.setCompoundDrawablePadding(DensityUtil.dip2px(mContext,4));
                    holder.tv_item_family_status.setText("已确认");
                }else if(4 == list.get(position).status){
                    holder.tv_item_family_status.setVisibility(View.VISIBLE);
                    holder.tv_item_family_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.liucheng_4_m,0,0,0);
                    holder.tv_item_family_status.setCompoundDrawablePadding(DensityUtil.dip2px(mContext,4));
                    holder.tv_item_family_status.setText("已签约");
                }
            }
            holder.tv_item_family_time.setText(list.get(position).human_date);
            return convertView;
        }
    }


    /**
     * Holds a row's child views so getView can reuse them from the tag without calling
     * findViewById again.
     */
    private class ViewHolder {
        CircleImageView civ_family_doctor;
        TextView tv_item_family_name;
        TextView tv_item_family_content;
        TextView tv_item_family_time;
        TextView tv_item_family_status;
    }

    /**
     * Shows a focusable, full-screen popup centred on the window with the given message; type 1
     * makes confirm open the personal center, and type 2 opens EditDataActivity with type set to
     * doctor.
     */
    private void showPopupWindow(String content, final int type) {
        // 一个自定义的布局，作为显示的内容
        View popView = View.inflate(mContext, R.layout.pop_family_doctor, null);
        final PopupWindow popupWindow = new PopupWindow(popView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(tv_family_doctor_this, Gravity.CENTER, 0, 0);
        TextView tv_pop_family_doctor = (TextView) popView.findViewById(R.id.tv_pop_family_doctor);
        tv_pop_family_doctor.setText(content);
        TextView tv_pop_family_doctor_cancel = (TextView) popView.findViewById(R.id.tv_pop_family_doctor_cancel);
        tv_pop_family_doctor_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                finish();

            }
        });
        TextView tv_pop_family_doctor_ensure = (TextView) popView.findViewById(R.id.tv_pop_family_doctor_ensure);
        tv_pop_family_doctor_ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Confirm dismisses first, which also finishes this activity through the dismiss
                // listener, then starts the chosen screen.
                if(type == 1){
                    readyGo(PersonalCenterActivity.class);
                }else if(type == 2){
                    Bundle bundle = new Bundle();
                    bundle.putString("type","doctor");
                    readyGo(EditDataActivity.class,bundle);
                }
            }
        });
        // Every dismissal, whether from cancel, confirm or otherwise, ends this activity.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }
}
