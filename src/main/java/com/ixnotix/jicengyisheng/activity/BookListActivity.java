/*
 * Shows a two-page book screen, local downloads and online e-books, switched by a RadioGroup that
 * is kept in step with a ViewPager. It also keeps a reading-time total in seconds. The local
 * "read_time" preference is compared with the server's read_duration, and the larger value wins:
 * the server value is saved locally and shown, or the local value is posted back. The search bar
 * either rebuilds the online list's request URL or runs a greenDAO LIKE query on downloaded books.
 * Leaving the screen pauses every app-wide download task and syncs the reading time again.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.db.BookDao;
import com.ixnotix.jicengyisheng.db.DBManager;
import com.ixnotix.jicengyisheng.db.DaoSession;
import com.ixnotix.jicengyisheng.fragment.CopyRightFragment;
import com.ixnotix.jicengyisheng.fragment.LocalFragment;
import com.ixnotix.jicengyisheng.fragment.NetFragment;
import com.ixnotix.jicengyisheng.fragment.TuShuBookFragment;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class BookListActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_booklist_time, tv_cancle;
    private ImageButton ib_booklist, ib_search;
    public RadioGroup rg_booklist;
    private ViewPager vp_book_list;
    /**
     * The order in this list is the pager's page order and must match the RadioGroup's child
     * order, since onPageSelected checks the child at the same index (0 local, 1 net).
     */
    private List<Fragment> list_fragment = new ArrayList<>();
    private LocalFragment localFragment;
    private NetFragment netFragment;
    private TuShuBookFragment tuShuBookFragment;
    private CopyRightFragment copyRightFragment;
    private FrameLayout fl_booklist;
    public TextView tv_booklist_num;
    /**
     * Reset to 0, with tv_booklist_num hidden, whenever the local tab is chosen.
     */
    public int num = 0;
    public EditText et_booklist;
    public RelativeLayout rl_search;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        initView();
        initTime();
    }

    private void initTime() {

        // Fetches the server's reading duration with the stored token. Network errors are ignored,
        // so the display keeps the local value shown by onResume.
        OkHttpUtils.get()
                .url(UrlConstant.GET_TIME + "?token=" + SPUtils.getToken(this))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status_code = jsonObject.getString("status_code");
                            // Only a 200 status is acted on; 401 and other codes leave local and
                            // server values unchanged.
                            if (status_code.equals("200")) {
                                String timeNets = jsonObject.getJSONObject("data").getString("read_duration");
                                //网络时间
                                int timeNet = Integer.parseInt(timeNets);
                                //获取本地时间
                                int timeLocal = SPUtils.userSetting(mContext).getInt("read_time", 0);
                                // The server value wins on a tie or when larger. Example: local
                                // 3000, server 7500 gives 7500 saved and displayed.
                                if (timeLocal <= timeNet) {
                                    //保存网络时间到本地
                                    SPUtils.userSetting(mContext).edit().putInt("read_time", timeNet).apply();
                                    // This reads back the value just applied, so it equals
                                    // timeNet.
                                    int time = SPUtils.userSetting(mContext).getInt("read_time", 0);
                                    // Seconds are turned into hours and minutes, and leftover
                                    // seconds are dropped. Example: 7500 gives sumMin 125, min 5,
                                    // hour 2, "2小时5分"; 3000 gives 50 min and hour 0, so only
                                    // "50分".
                                    int sumMin = time / 60;
                                    int min = sumMin % 60;
                                    int hour = sumMin / 60;
                                    String timeText;
                                    if (hour == 0) {
                                        timeText = min + "分";
                                    } else {
                                        timeText = hour + "小时" + min + "分";
                                    }
                                    // Any exception from setText is swallowed, such as when the
                                    // response lands after onDestroy started this request.
                                    try {
                                        tv_booklist_time.setText(timeText);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    //更改网络时间
                                    updateTime();

                                }


                            } else if (status_code.equals("401")) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


    }

    /**
     * Posts the local read_time as a string. The response status is parsed but nothing is done
     * with it.
     */
    private void updateTime() {

        OkHttpUtils.post()
                .url(UrlConstant.SET_TIME + "?token=" + SPUtils.getToken(this))
                .addParams("read_duration", SPUtils.userSetting(mContext).getInt("read_time", 0) + "")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status_code = jsonObject.getString("status_code");
                            if (status_code.equals("200")) {

                            } else if (status_code.equals("401")) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the locally stored time at once, without waiting for the server, using the same
        // seconds-to-hours-and-minutes split as initTime.
        int time = SPUtils.userSetting(mContext).getInt("read_time", 0);
        int sumMin = time / 60;
        int min = sumMin % 60;
        int hour = sumMin / 60;
        String timeText;
        if (hour == 0) {
            timeText = min + "分";
        } else {
            timeText = hour + "小时" + min + "分";
        }
        tv_booklist_time.setText(timeText);
    }

    private void initView() {

        ib_search = (ImageButton) findViewById(R.id.ib_search);
        ib_search.setOnClickListener(this);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        ib_booklist = (ImageButton) findViewById(R.id.ib_booklist);
        ib_booklist.setOnClickListener(this);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
        tv_cancle.setOnClickListener(this);
        tv_booklist_time = (TextView) findViewById(R.id.tv_booklist_time);
        tv_booklist_num = (TextView) findViewById(R.id.tv_booklist_num);
        tv_booklist_num.setVisibility(View.GONE);
        et_booklist = (EditText) findViewById(R.id.et_booklist);
        num = 0;
        et_booklist.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_booklist.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning true consumes it; any
                // other action falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(v.getWindowToken(),
                                    0);

                    // Child 1 is the online tab; its checked state picks whether the search goes
                    // to the server or to the local database.
                    if (((RadioButton) (rg_booklist.getChildAt(1))).isChecked()) {
                        // A new search restarts paging: pageindex goes back to 1, old results are
                        // cleared, and the URL ends with an empty page parameter before initData
                        // reloads.
                        netFragment.pageindex = 1;
                        netFragment.url = UrlConstant.EBOOK_SEARCH + "?token=" + SPUtils.getToken(BookListActivity.this) + "&keyword=" + URLEncoder.encode(et_booklist.getText().toString().trim()) + "&page=";
                        netFragment.dataBeanList.clear();
                        netFragment.initData();
                    } else {
                        DaoSession daoSession = DBManager.getInstance(BookListActivity.this).getDaoSession();
                        BookDao bookDao = daoSession.getBookDao();
                        // Local search matches names containing the keyword among books whose
                        // Loading is "3", newest id first. An empty keyword becomes "%%" and
                        // matches every such book.
                        localFragment.list = bookDao.queryBuilder().where(BookDao.Properties.Name.like("%" + et_booklist.getText().toString().trim() + "%")).where(BookDao.Properties.Loading.eq("3")).orderDesc(BookDao.Properties.Id).list();
                        // Setting the adapter again makes the grid rebind to the list just
                        // replaced.
                        localFragment.gv_book.setAdapter(localFragment.badapter);
                    }


                    return true;
                }
                return false;
            }
        });
        // Posted so that the view has been laid out and the gradient spans its real size.
        tv_booklist_time.post(new Runnable() {
            @Override
            public void run() {
                Shader shader = new LinearGradient(0, 0, tv_booklist_time.getWidth(), tv_booklist_time.getHeight(),
                        Color.WHITE, 0xFFFF9DB9, Shader.TileMode.REPEAT);
                tv_booklist_time.getPaint().setShader(shader);
            }
        });

        rg_booklist = (RadioGroup) findViewById(R.id.rg_booklist);
        // Checking a button from onPageSelected also lands here. By then the pager is already on
        // that index, so setCurrentItem does not start another page change.
        rg_booklist.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {

                    case R.id.rb_local:

                        tv_booklist_num.setVisibility(View.GONE);
                        num = 0;

                        vp_book_list.setCurrentItem(0);
                        // The local fragment's onResume is called directly so it re-runs its
                        // resume logic each time the local tab is picked.
                        list_fragment.get(0).onResume();
                        break;
                    case R.id.rb_net://跳转到网络书籍界面

                        vp_book_list.setCurrentItem(1);
                        break;
                    case R.id.rb_book://图书列表

                        vp_book_list.setCurrentItem(2);
                        break;
                    case R.id.rb_copy_right://版权声明

                        vp_book_list.setCurrentItem(3);

                        break;


                }
            }
        });

        vp_book_list = (ViewPager) findViewById(R.id.vp_book_list);
        localFragment = new LocalFragment();
        netFragment = new NetFragment();
        tuShuBookFragment = new TuShuBookFragment();
        copyRightFragment = new CopyRightFragment();
        // Only these two fragments go into the pager, so it has exactly two pages.
        list_fragment.add(localFragment);
        list_fragment.add(netFragment);
        vp_book_list.setAdapter(new MyViewPagerAdapter(getSupportFragmentManager()));
        vp_book_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) rg_booklist.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_booklist:
                finish();
                break;
            case R.id.ib_search:
                rl_search.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancle:
                // Cancel clears the keyword and restores the unfiltered lists. The online list
                // goes back to the plain e-book URL from page 1. The local list shows all books
                // with Loading "3", ordered by LastTime newest first rather than by id.
                et_booklist.setText("");
                rl_search.setVisibility(View.GONE);
                if (((RadioButton) (rg_booklist.getChildAt(1))).isChecked()) {
                    netFragment.pageindex = 1;
                    netFragment.url = UrlConstant.EBOOK_LIST + "?token=" + SPUtils.getToken(this) + "&page=";
                    netFragment.dataBeanList.clear();
                    netFragment.initData();
                } else {
                    DaoSession daoSession = DBManager.getInstance(this).getDaoSession();
                    BookDao bookDao = daoSession.getBookDao();
                    localFragment.list = bookDao.queryBuilder().where(BookDao.Properties.Loading.eq("3")).orderDesc(BookDao.Properties.LastTime).list();
                    localFragment.gv_book.setAdapter(localFragment.badapter);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                //隐藏键盘
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Every task in the application-wide download list gets its pause flag set, so downloads
        // do not keep running after this screen closes.
        if (PrimaryApplication.getApplication().downloadBeanList != null) {
            for (int i = 0; i < PrimaryApplication.getApplication().downloadBeanList.size(); i++) {
                PrimaryApplication.getApplication().downloadBeanList.get(i).task.isPause = true;
            }
        }
        // Re-runs the reading-time sync on exit, so a local total that grew while reading is
        // pushed if it is larger than the server's.
        initTime();
    }

    /**
     * Hands out the same fragment instances held in list_fragment, so search code can change their
     * fields directly.
     */
    class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list_fragment.get(position);
        }

        @Override
        public int getCount() {
            return list_fragment.size();
        }
    }

}
