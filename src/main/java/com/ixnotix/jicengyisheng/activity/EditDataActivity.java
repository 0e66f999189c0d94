/*
 * Chooses which profile-edit fragment fills the container. With a type extra it shows the fragment
 * at once. Without one it fetches PC_ME, keeps the raw JSON in response and takes the identity
 * from it. showFragment hands the identity to the chosen fragment as an argument. The public view
 * and response fields and initTitleBar let the fragments reach the container, the fetched data and
 * the title bar.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.MineInfo;
import com.ixnotix.jicengyisheng.fragment.EditDataFragment;
import com.ixnotix.jicengyisheng.fragment.EditDataNormalFragment;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 我的资料：按身份放入医务人员资料页（EditDataFragment）或普通用户资料页（EditDataNormalFragment）。
 * 身份取自 extra type（如 "doctor"），没有时取自服务器上的资料（profile.identity）。
 */
public class EditDataActivity extends BaseActivity {
    /** 资料容器 */
    public View view;
    /** 已取得的 PC_ME 应答，Fragment 直接解析；没有时为空 */
    public String response;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_data);
        view = findViewById(R.id.ll_edit_data_container_formal);
        initTitle("我的资料", null, null);
        String type = getIntent().getStringExtra("type");
        // isEmpty treats null and the empty string alike, so both take the network path.
        if (TextUtils.isEmpty(type)) {
            initData();
        } else {
            showFragment(type);
        }
    }

    /**
     * Lets a fragment set the title, the right-hand text and its click handler.
     */
    public void initTitleBar(String title, String right, View.OnClickListener listener) {
        initTitle(title, right, listener);
    }

    private void initData() {
        showDialog();
        OkHttpUtils.get().url(UrlConstant.PC_ME + TOKEN).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideDialog();
                ToastUtils.toastShow(mContext, "网络出现异常");
            }

            @Override
            public void onResponse(String json, int id) {
                hideDialog();
                MineInfo mineInfo = GsonUtil.fromJson(json, MineInfo.class);
                // A missing level anywhere in the reply is reported as an expired login, and no
                // fragment is shown.
                if (mineInfo == null || mineInfo.data == null || mineInfo.data.profile == null) {
                    ToastUtils.toastShow(mContext, "登录已过期,请重新登录");
                    return;
                }
                // Stored before the fragment is added so the fragment finds the JSON when it
                // starts; on the type-extra path this field stays null.
                response = json;
                showFragment(mineInfo.data.profile.identity);
            }
        });
    }

    /** patient 用普通用户资料页，其余身份用医务人员资料页；Fragment 读参数 identity */
    private void showFragment(String identity) {
        // Only the exact string patient picks the normal-user page; null or any other identity
        // gets the medical-staff page.
        Fragment fragment = "patient".equals(identity) ? new EditDataNormalFragment() : new EditDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("identity", identity);
        fragment.setArguments(bundle);
        skip2FragmentWithoutBS(R.id.ll_edit_data_container_formal, fragment);
    }
}
