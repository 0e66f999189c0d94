/*
 * Shows one drug's detail by posting the drug id from the launching intent, with the saved token,
 * and rendering the HTML string in the reply inside a WebView. The title also comes from the
 * intent. A loading view is shown before the first request, and the error view's retry handler
 * reruns the same request.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.MedicineUsedDetailBean;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 详情界面
 */
public class MedicineUsedDetailActivity extends BaseActivity {
	private WebView wv_medicine_used_detail;
	private TextView tv_detail_title;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine_used_detail);
		initView();
		// Retry from the error view calls initData again, so the title is set again and the same
		// request is sent again.
		initErrorAndLoading(new OnErrorListener() {
			@Override
			public void onClick() {
				initData();
			}
		});
		showLoading();
		initData();
	}

	private void initData() {
		String id = getIntent().getExtras().getString("id");
		tv_detail_title.setText(getIntent().getExtras().getString("title"));
		OkHttpUtils.post().url(UrlConstant.MEDICINE_DETAIL)
				.addParams("token", SPUtils.getToken(mContext))
				.addParams("drugId", id)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtils.toastShow(mContext, "网络连接异常");
				showError();
			}

			@Override
			public void onResponse(String response, int id) {
				hideErrorAndLoading();
				Gson gson = new Gson();
				MedicineUsedDetailBean bean = gson.fromJson(response, MedicineUsedDetailBean.class);
				// bean.data is loaded as an HTML page in UTF-8, with no base URL and no history
				// URL.
				wv_medicine_used_detail.loadDataWithBaseURL(null, bean.data, "text/html", "utf-8", null);
			}
		});
	}

	private void initView() {
		initTitle("详情", "", null);
		wv_medicine_used_detail = (WebView) findViewById(R.id.wv_medicine_used_detail);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
	}
}
