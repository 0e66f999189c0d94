/*
 * Shows a phone-and-password sign-in screen and routes its links to registration, password
 * recovery and an agreement screen. With a valid phone number and a password of at least five
 * characters, it posts the credentials. On a 200 status it stores the returned token and an MD5 of
 * the password, registers the phone number as a JPush alias, syncs favorites and opens
 * MainActivity. The alias callback and mHandler share MSG_SET_ALIAS, so a timeout re-queues the
 * same alias a minute later. The favorites sync replaces the local DB_Collection table with the
 * server list, opening the database through saveToDB for each write.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.Result;
import com.ixnotix.jicengyisheng.bean.CollectionList;
import com.ixnotix.jicengyisheng.utils.GetMD5;
import com.ixnotix.jicengyisheng.utils.GsonUtil;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.MatchUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.ixnotix.weijiguancha.bean.DB_Collection;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_login_register;
    private TextView tv_login;
    private EditText et_login_phone;
    private EditText et_login_password;
    private TextView tv_login_foget;
    private TextView tv_auth;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        tv_login_register = (TextView) findViewById(R.id.tv_login_register);
        tv_login_register.setOnClickListener(this);

        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);

        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_password = (EditText) findViewById(R.id.et_login_password);

        tv_login_foget = (TextView) findViewById(R.id.tv_login_foget);
        tv_login_foget.setOnClickListener(this);

        tv_auth = (TextView) findViewById(R.id.tv_auth);
        tv_auth.setOnClickListener(this);

        initAuth();
    }

    /**
     * Colors the first ten characters of the agreement text grey and turns the rest into a colored
     * link that opens AuthActivity. The text must be at least ten characters long, because setSpan
     * rejects a range past the end of the text.
     */
    private void initAuth() {
        ForegroundColorSpan fcsHint = new ForegroundColorSpan(Color.parseColor("#666666"));
        ForegroundColorSpan fcsAuth = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.bg_line));
        CharSequence auth = tv_auth.getText();
        SpannableString ssText = new SpannableString(auth);
        //设置超链接
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                readyGo(AuthActivity.class);
            }

            // Left empty without calling super so the span adds no underline or link color, and
            // the color from fcsAuth shows instead.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };
        ssText.setSpan(fcsHint, 0, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssText.setSpan(fcsAuth, 10, auth.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssText.setSpan(clickableSpan, 10, auth.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The ClickableSpan only receives taps with LinkMovementMethod set; the transparent
        // highlight hides the press background on the link.
        tv_auth.setMovementMethod(LinkMovementMethod.getInstance());
        tv_auth.setHighlightColor(Color.TRANSPARENT);
        tv_auth.setText(ssText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_foget:
                readyGo(ForgetPasswordActivity.class);
                break;
            case R.id.tv_login:
                // The phone format is checked before the password length, so a bad number shows
                // its toast even when the password is also too short.
                if(MatchUtils.isMobileNO(et_login_phone.getText().toString())){
                    // The length check counts the untrimmed text, while the request sends the
                    // trimmed value.
                    if(et_login_password.getText().length()<5) {
                        ToastUtils.toastShow(this,"密码至少5位");
                    }else{
                        // The progress dialog is closed in both onError and onResponse.
                        showDialog();
                        OkHttpUtils.post().url(UrlConstant.LOGIN).addParams("username",et_login_phone.getText().toString().trim())
                                .addParams("password",et_login_password.getText().toString().trim()).build()
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        hideDialog();
                                        ToastUtils.toastShow(LoginActivity.this,"网络连接异常");
                                    }

                                    @Override
                                    public void onResponse(String response, int id) {
                                        hideDialog();
                                        // Result is parsed only to read status_code; the token is
                                        // then read separately from data.token. If either is
                                        // missing, the JSONException is printed and the user stays
                                        // on this screen with no message.
                                        Result result = GsonUtil.fromJson(response, Result.class);
                                        if(result != null && result.status_code == 200) {
                                            try {
                                                JSONObject object = new JSONObject(response);
                                                String token = object.getJSONObject("data").getString("token");
                                                ToastUtils.toastShow(LoginActivity.this, "登录成功");
                                                // The token must be stored before initCollectionData
                                                // runs, because that method reads it back from
                                                // SPUtils and does nothing when it is one character
                                                // or shorter.
                                                SPUtils.setToken(token, LoginActivity.this);
                                                // The hash is taken of the untrimmed field text, not
                                                // the trimmed value that was sent.
                                                SPUtils.setPassword(GetMD5.getMD5(et_login_password.getText().toString()),LoginActivity.this);
                                                setAlias();
                                                //同步收藏
                                                initCollectionData();
                                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                                finish();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }else if(response.contains("401")){
                                            ToastUtils.toastShow(LoginActivity.this, "手机号或密码输入有误");
                                        }else if(response.contains("404")){
                                            ToastUtils.toastShow(LoginActivity.this, "用户不存在");
                                        }
                                    }
                                });
                    }
                }else{
                    ToastUtils.toastShow(this,"手机号格式有误");
                }
                break;
            case R.id.tv_login_register:

                // The login screen is finished, so going back from registration does not return
                // here.
                readyGo(RegisterActivity.class);
                finish();
                break;
            case R.id.tv_auth:
                readyGo(AuthActivity.class);
                break;
        }
    }

    String TAG = "测试";

    /**
     * The message code shared by setAlias, the timeout retry and mHandler.
     */
    private static final int MSG_SET_ALIAS = 1001;

    /**
     * Code 0 only logs success. Code 6002 (timeout) re-queues the same alias after 1000 * 60 =
     * 60,000 ms. Any other code is logged as an error with no retry, so a timeout can retry
     * repeatedly while other failures stop.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i(TAG, logs);
                    break;

                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Bound to the looper of the thread that constructs the activity. Every alias attempt, first
     * or retried, reaches JPush only through this handler.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Reads the phone field again and trims it. An empty value shows a toast and sets no alias;
     * otherwise the alias goes through mHandler, like the retries do.
     */
    private void setAlias() {
        EditText aliasEdit = (EditText) findViewById(R.id.et_login_phone);
        String alias = aliasEdit.getText().toString().trim();
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(this, "没有别名", Toast.LENGTH_SHORT).show();
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
        }
    }

    /**
     * Runs only when the stored token is longer than one character. It requests up to 300
     * favorites, passing the token and the stored user id as query parameters.
     */
    private void initCollectionData(){
        if(SPUtils.getToken(getApplicationContext()).length()>1) {
            HttpUtils httpUtils = new HttpUtils();
            httpUtils.send(HttpRequest.HttpMethod.GET, UrlConstant.OBSERVATION_FAVORITES_LIST + "?token=" + SPUtils.getToken(getApplicationContext()) + "&user_id=" + SPUtils.getId(getApplicationContext()) + "&size=300", null, new RequestCallBack<Object>() {
                @Override
                public void onSuccess(ResponseInfo<Object> responseInfo) {
                    LogUtils.i("response", responseInfo.result.toString());
                    // Responses containing status_code 402 are ignored and local favorites are
                    // left unchanged; any other body is parsed as a CollectionList.
                    if (!responseInfo.result.toString().contains("\"status_code\":402")) {
                        Gson gson = new Gson();
                        CollectionList info = gson.fromJson(responseInfo.result.toString(), CollectionList.class);
                        final List<CollectionList.CollectionInfo> list = info.data;

                        //先清空本地收藏再添加
                        new Handler().post(new Runnable() {
                            public void run() {
                                try {
                                    saveToDB(DB_Collection.class).deleteAll(DB_Collection.class);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                                for(int i=0;i<list.size();i++){
                                    // article_id fills the id, article_id and collection_id
                                    // fields. duration goes to time, browse_count to times, url to
                                    // video_url and created_at to date.
                                    addFavorite(list.get(i).article_id,list.get(i).article_id,list.get(i).thumbnail,list.get(i).title,list.get(i).duration,list.get(i).browse_count,list.get(i).url,list.get(i).created_at,list.get(i).article_id);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(HttpException e, String msg) {
                    LogUtils.i("collection", msg);
                }
            });
        }
    }

    /**
     * 添加收藏
     */
    public void addFavorite(String id,String article_id,String thumbnail,String title,String  duration, String  browse_count,String url,String date,String collection_id){
        DB_Collection collection_info = new DB_Collection();
        collection_info.setId(id);
        collection_info.setArticle_id(article_id);
        collection_info.setImg_url(thumbnail);
        collection_info.setTitle(title);
        collection_info.setTime(duration);
        collection_info.setTimes(browse_count);
        collection_info.setVideo_url(url);
        collection_info.setDate(date);
        collection_info.setCollection_id(collection_id);
        try {
            // A DbException is printed and the record is skipped; the caller is not told.
            saveToDB(DB_Collection.class).saveOrUpdate(collection_info);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数据保存
     */
    public DbUtils saveToDB(Class cl) {
        DbUtils db;
        DbUtils.DaoConfig config = new DbUtils.DaoConfig(mContext);
        config.setDbName("MineInfo_DB");
        config.setDbVersion(1);
        db = DbUtils.create(config);
        try {
            db.createTableIfNotExist(cl);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return db;
    }
}
