/*
 * Shows the signing progress of one contract: the applicant family's photo, name and address, a
 * fixed three-step timeline, and a confirm button for the doctor. onCreate reads contract_id and
 * the title name from the intent. initData then fetches the progress with a GET and stores the
 * parsed bean in cpb, which the adapter and the click handler both read. Pressing confirm posts a
 * confirmation and disables the button; on status 200 the progress is reloaded so the timeline
 * redraws. The button is only ever enabled inside the adapter, when binding the second step finds
 * status equal to 2.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.bean.ContractProgressBean;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.jicengyisheng.view.CircleImageView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ContractProgressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays empty when the intent has no extras, and the requests then send an empty contract_id.
     */
    private String contract_id="";
    /**
     * Latest parsed progress response, replaced on every load that carries data. It is null before
     * the first such response, which the click handler checks for.
     */
    private ContractProgressBean cpb;
    private MyListViewAdapter adapter;
    private CircleImageView civ_contract_progress;
    private TextView tv_contract_progress_name;
    private TextView tv_contract_progress_content;
    private TextView tv_contract_progress_ensure;
    private ListView lv_contract_progress;
    private String name ="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_progress);
        if(getIntent()!=null&&getIntent().getExtras()!=null)
        {
            contract_id = getIntent().getExtras().getString("contract_id");
            LogUtils.i("订单id",contract_id);
            name = getIntent().getExtras().getString("name");
        }
        initView();
        initData();
    }

    private void initData() {
        showDialog();
        // TOKEN comes from BaseActivity and is appended to the endpoint. The dialog shown here is
        // hidden in both callbacks.
        String url= UrlConstant.GET_CONTRACT_PROGRESS+TOKEN;
        OkHttpUtils.get().url(url).addParams("contract_id",contract_id).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error",e.toString());
                ToastUtils.toastShow(mContext,"网络连接异常");
                hideDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response",response);
                ContractProgressBean bean = GsonUtil.fromJson(response, ContractProgressBean.class);
                hideDialog();
                if(bean!=null&&bean.data!=null)
                {
                    cpb = bean;
                    // The adapter ignores its list and always draws three rows from cpb, so an
                    // empty list is enough on first load. On later loads cpb has already been
                    // replaced, so the adapter is only told to redraw.
                    if(adapter==null)
                    {
                        adapter = new MyListViewAdapter(new ArrayList<ContractProgressBean>());
                        lv_contract_progress.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                    // The head image is loaded only when a URL is present; otherwise the circle
                    // view keeps whatever it showed before.
                    if(cpb.data.family_info!=null&&!TextUtils.isEmpty(cpb.data.family_info.head_url))
                    {

                        Glide.with(mContext).load(cpb.data.family_info.head_url).asBitmap()
                                .into(civ_contract_progress);
                    }
                    if(cpb.data.family_info!=null)
                    {
                        tv_contract_progress_name.setText(cpb.data.family_info.householder_name);
                    }
                    String content ="";
                    if(cpb.data.family_info!=null)
                    {
                        // When province and city are equal, the province is dropped so the name
                        // does not appear twice. Otherwise all four parts are joined without
                        // separators.
                        if(cpb.data.family_info.province.equals(cpb.data.family_info.city)){
                            content = cpb.data.family_info.city+cpb.data.family_info.region+cpb.data.family_info.address;
                        }else {
                            content = cpb.data.family_info.province+cpb.data.family_info.city+cpb.data.family_info.region+cpb.data.family_info.address;

                        }
                    }
                    // If family_info is null, the address label is set to the empty string.
                    tv_contract_progress_content.setText(content);
                }else {
                    ToastUtils.toastShow(mContext,"网络连接异常");
                }
            }
        });

    }

    private void initView() {
        initTitle(name,"",null);
        RelativeLayout rl_contract_progress_patient = (RelativeLayout) findViewById(R.id.rl_contract_progress_patient);
        rl_contract_progress_patient.setOnClickListener(this);
        civ_contract_progress = (CircleImageView) findViewById(R.id.civ_contract_progress);
        tv_contract_progress_name = (TextView) findViewById(R.id.tv_contract_progress_name);
        tv_contract_progress_content = (TextView) findViewById(R.id.tv_contract_progress_content);
        tv_contract_progress_ensure = (TextView) findViewById(R.id.tv_contract_progress_ensure);
        tv_contract_progress_ensure.setOnClickListener(this);
        lv_contract_progress = (ListView) findViewById(R.id.lv_contract_progress);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.rl_contract_progress_patient:

                // Opens the householder's homepage with their user id and the contract status, but
                // only once a response with family info has arrived.
                if(cpb!=null&&cpb.data!=null&&cpb.data.family_info!=null)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("householder_user_id",cpb.data.family_info.householder_user_id);
//                    签约状态信息
                    bundle.putInt("contract_status",cpb.data.status);
                    readyGo(PatientHomepageActivity.class,bundle);
                }
                break;
            case R.id.tv_contract_progress_ensure:
                // Disabling right after the call keeps a second tap from posting again while the
                // first request is pending; onError enables it again for a retry.
                if(tv_contract_progress_ensure.isEnabled())
                {
                    ensureContract();
                    tv_contract_progress_ensure.setEnabled(false);
                }
                break;
        }

    }

    /**
     * 签约确认
     */
    private void ensureContract() {
        String url = UrlConstant.DOCTOR_ENSURE_CONTRACT+TOKEN;
        OkHttpUtils.post().url(url).addParams("contract_id",contract_id).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.i("error",e.toString());
                ToastUtils.toastShow(mContext,"网络连接异常");
                tv_contract_progress_ensure.setEnabled(true);
            }

            @Override
            public void onResponse(String response, int id) {
                LogUtils.i("response",response);
                Result result = GsonUtil.fromJson(response, Result.class);
                if(result!=null)
                {
                    // The server message, if any, is shown whatever the status code is.
                    if(!TextUtils.isEmpty(result.message))
                    {
                        ToastUtils.toastShow(mContext,result.message);
                    }
                    //重新拉取数据
                    if(result.status_code==200)
                    {
//                        确认按钮设置为不可点击状态
                            tv_contract_progress_ensure.setBackgroundResource(R.drawable.button_all_corner_999);
                            tv_contract_progress_ensure.setEnabled(false);

                        initData();
                    }

                }
            }
        });
    }

    /**
     * Raw-typed adapter whose item list is unused. It always reports three rows and builds each
     * from cpb, so it must be attached only after cpb holds data, as initData does.
     */
    private class MyListViewAdapter extends SuperAdapter{

        private MyListViewAdapter(List items) {
            super(items);
        }

        @Override
        public int getCount() {
            // Fixed steps: applied, doctor team confirmation, and signing.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_contract_progress,parent,false);
                holder =new ViewHolder();
                holder.iv_item_contract_circle = (ImageView) convertView.findViewById(R.id.iv_item_contract_circle);
                holder.iv_item_contract_line = (ImageView) convertView.findViewById(R.id.iv_item_contract_line);
                holder.tv_item_contract_status = (TextView) convertView.findViewById(R.id.tv_item_contract_status);
                holder.tv_item_contract_time = (TextView) convertView.findViewById(R.id.tv_item_contract_time);
                convertView.setTag(holder);

            }else {
                holder = (ViewHolder) convertView.getTag();
            }
//            签约状态
            int status = cpb.data.status;
            switch (position)
            {
                case 0:
                    holder.iv_item_contract_circle.setBackgroundResource(R.drawable.liucheng_2);
                    // The first step shows its label and submit time only when family info exists;
                    // otherwise the row keeps the text it already had.
                    if(cpb.data.family_info!=null)
                    {
                        holder.tv_item_contract_status.setText("已申请");
                        holder.tv_item_contract_time.setText(cpb.data.submit_time);
                    }
                    break;
                case 1:
                    holder.tv_item_contract_status.setText("医生团队待确认");
                    // Binding row 1 also changes the activity's button: status 2 turns it on with
                    // the active background. Example: with status 3 the button is left as it is,
                    // and the row shows the doctor confirm time with the confirmed label.
                    if(status==2)
                    {
//                        确认按钮设置为可点击状态
                        tv_contract_progress_ensure.setBackgroundResource(R.drawable.button_all_corner);
                        tv_contract_progress_ensure.setEnabled(true);
                    }else if(status>2)
                    {
                        holder.tv_item_contract_time.setText(cpb.data.doctor_confirm_time);
                        holder.tv_item_contract_status.setText("医生团队已确认");
                    }
                    holder.iv_item_contract_circle.setBackgroundResource(R.drawable.liucheng_3);
                    break;
                case 2:
                    // The last step has no connecting line after it.
                    holder.iv_item_contract_line.setVisibility(View.GONE);
                    if(status>3)
                    {
                        holder.iv_item_contract_circle.setBackgroundResource(R.drawable.liucheng_4);
                    }else {
                        holder.iv_item_contract_circle.setBackgroundResource(R.drawable.fd_jindu_3);
                    }
                    // Any other status, such as 2 or 3, shows the waiting label.
                    if(status==4)
                    {
                        holder.tv_item_contract_status.setText("已签约");
                        holder.tv_item_contract_time.setText(cpb.data.audit_time);
                    }else if (status==5)
                    {
                        holder.tv_item_contract_status.setText("发起人撤销");
                    }else if(status==6)
                    {
                        holder.tv_item_contract_status.setText("合约过期");
                    }else {
                        holder.tv_item_contract_status.setText("等待签约生效");

                    }

                    break;
                default:
                    break;
            }


            return convertView;
        }
    }
    /**
     * Views of one timeline row, cached as the row's tag.
     */
    private class ViewHolder
    {
        //        圆心
        ImageView iv_item_contract_circle;
        //        线条
        ImageView iv_item_contract_line;
        //        状态
        TextView tv_item_contract_status;
//        时间
        TextView tv_item_contract_time;

    }
}
