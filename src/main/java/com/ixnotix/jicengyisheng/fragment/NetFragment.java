/*
 * Shows a paged grid of network books, lets the user add a book and download its EPUB and covers,
 * and reflects each book's download state in the grid. The first page is requested from
 * onActivityCreated. Later pages are requested when the grid stops at its bottom; each successful
 * page advances pageindex, and url is emptied after the last page, which ends paging. Download
 * state lives in the Book table and in the application's shared downloadBeanList: loading()
 * inserts or updates the Book row, registers a DownloadBean, and the download callbacks write
 * status and progress back. A background thread redraws the grid every two seconds until the view
 * is destroyed, and getView re-reads each row's Book to show current progress.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.BookListActivity;
import com.ixnotix.jicengyisheng.activity.ReadActivity;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.application.PrimaryApplication;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.bean.BookListBean;
import com.ixnotix.jicengyisheng.db.Book;
import com.ixnotix.jicengyisheng.db.BookDao;
import com.ixnotix.jicengyisheng.db.DBManager;
import com.ixnotix.jicengyisheng.db.DaoSession;
import com.ixnotix.jicengyisheng.download.DownloadBean;
import com.ixnotix.jicengyisheng.download.DownloadCallBack;
import com.ixnotix.jicengyisheng.download.DownloadTask;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//网络书籍
public class NetFragment extends BaseFragment {

    private int pagesize=6;//一页几个
    /**
     * Page number appended to url on each request; it is reset to 1 in onActivityCreated and
     * advanced only after a page parses successfully.
     */
    public int pageindex=1;//第几页
    /**
     * Request prefix ending in "&page=". It becomes the empty string after the last page, and the
     * scroll listener checks for that before asking for more.
     */
    public String url;//不同分页下载地址
    /**
     * Grows by appending each fetched page. The showAdd and showLoad flags on each entry keep
     * overlay state across redraws.
     */
    public List<BookListBean.DataBean> dataBeanList=new ArrayList<>();//列表数据集合
    private GridView gv_book;
    private BookListAdapter adapter;
    /**
     * Loop condition for the two-second refresh thread. It is set true before the thread starts
     * and false in onDestroyView, so the loop exits after its current sleep.
     */
    private boolean flag=true;//是否继续开启线程
    /**
     * Set in onScroll; true when the last adapter item is visible.
     */
    private boolean end=false;//滑动到底部
    /**
     * Set before a page request and cleared in both callbacks, so stopping a scroll while a
     * request is in flight does not send a second request for the same page.
     */
    private boolean isloading=false;//是否在请求网络
    /**
     * Folder for EPUB files and covers. Every stored path is this prefix plus a file name, so the
     * prefix ends with a slash.
     */
    public String local=Environment.getExternalStorageDirectory().getAbsolutePath()+"/Jicengyisheng/";
    /**
     * Created only by showPopupWindow, so it stays null until a guided book is opened.
     */
    PopupWindow popupWindow;//引导遮罩
    /**
     * Host activity cast to BookListActivity; the cast throws if the fragment is attached to any
     * other activity.
     */
    private BookListActivity ba;
    private View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent; the layout supplies the grid.
        view = inflater.inflate(R.layout.fragment_local_net, null);
        gv_book = (GridView) view.findViewById(R.id.gv_book);
        ba = (BookListActivity) getActivity();
        adapter = new BookListAdapter();
        gv_book.setAdapter(adapter);
        // Paging trigger: onScroll records whether the bottom is visible, and onScrollStateChanged
        // requests the next page once scrolling comes to rest there.
        gv_book.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // All three checks are needed. For example, reaching the end while page 2 is still
                // loading does nothing until isloading clears and the user scrolls to the bottom
                // again.
                if(end && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isloading){//如果滑动到底部 开始加载
                    LogUtils.i("测试","==");
                    // An empty url means the last page has already been loaded.
                    if(!url.equals("")){
                        initData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With 6 items, first visible 2 and 4 visible, 2+4 equals 6, so end becomes true.
                // An empty grid gives 0+0==0, so end is true there as well.
                end = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });
        // Reset here so a recreated view restarts the refresh loop after onDestroyView set the
        // flag to false.
        flag=true;
        // Polling is used because downloads update the Book rows from other threads. Redrawing
        // every two seconds lets getView pick up the stored progress.
        new Thread(new Runnable() {//2s刷新adapter
            @Override
            public void run() {
                while (flag){
                    SystemClock.sleep(2000);
                    // notifyDataSetChanged has to run on the UI thread, so each tick is posted to
                    // the activity.
                    ba.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            LogUtils.i("测试","--");
                        }
                    });
                }
            }
        }).start();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging restarts from page 1 with an empty list, so a recreated fragment does not append
        // to stale rows.
        pageindex=1;
        // initData appends the page number per request; for page 1 the request URL is this prefix
        // plus "1".
        url= UrlConstant.EBOOK_LIST+"?token="+ SPUtils.getToken(ba)+"&page=";//加载网络书目
        dataBeanList.clear();
        initData();//请求数据
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        flag=false;
    }

    //请求网络图书列表
    public void initData() {
        LogUtils.i("测试url",url);
        // Marked before the request goes out, so the scroll listener cannot start a duplicate.
        isloading=true;
        OkHttpUtils.get().url(url+pageindex).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // pageindex is left unchanged on failure, so the next stop at the bottom retries
                // the same page.
                ToastUtils.toastShow(ba,"网络请求超时");
                isloading=false;
            }

            @Override
            public void onResponse(String s, int i) {
                LogUtils.i("测试",s);
                // A status_code field marks an error reply. A normal list reply has no such field,
                // so getString throws and code stays null.
                String code=null;
                try {
                    JSONObject jo=new JSONObject(s);
                    code=jo.getString("status_code");//获取返回状态吗  为403时需要重新登录
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null code is treated as a list reply: it is parsed with Gson, appended and
                // redrawn.
                if(code==null){
                    Gson gson=new Gson();
                    BookListBean bookListBean=gson.fromJson(s,BookListBean.class);
                    dataBeanList.addAll(bookListBean.data);//将返回的数据集合装入  展示的集合
                    adapter.notifyDataSetChanged();
                    // Advanced only on success, so the next request fetches the following page.
                    pageindex++;//页码++ 用于加载下一页或第几页
                    // For example, with total_pages 3 the reply for page 3 empties url, and later
                    // stops at the bottom send nothing.
                    if(bookListBean.meta.pagination.current_page==bookListBean.meta.pagination.total_pages){//当前页码等于总页数 停止加载
                        url="";
                    }
                }else if(code.equals("403")){
                    ToastUtils.toastShow(ba,"登录超时，请重新登录");
                }
                // Cleared on every reply path so paging can resume.
                isloading=false;

            }
        });
    }


    @Override
    public void onStop() {
        super.onStop();
        try {
            // popupWindow is null when no guide was ever shown, and calling dismiss on it throws;
            // the empty catch absorbs that.
            popupWindow.dismiss();
        }catch (Exception e){

        }
    }

    //这个方法控制着是否有网络的存在
    public boolean isNetworkAvailable(Activity activity)
    {
        // The application context is used for the system service lookup.
        Context context = activity.getApplicationContext();
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
        {
            return false;
        }
        else
        {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();

            // Returns true at the first network in CONNECTED state. A null array, or no connected
            // entry, falls through to false.
            if (info != null)
            {
                for (int i = 0; i < info.length; i++)
                {
                    System.out.println(i+"===状态==="+info[i].getState());
                    System.out.println(i+"===类型==="+info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    //下载
    public void loading(final String url, final String name, final String bookId, final String cnName,
                        final String coverurl, final String coverName, final String author, final String publish,
                        final String largeCover){
        // Database work and the download setup run on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DownloadBean bean=new DownloadBean();
                DaoSession daoSession=DBManager.getInstance(ba.getApplicationContext()).getDaoSession();
                final BookDao bookDao=daoSession.getBookDao();
                //新书入库
                Book b=bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).build().unique();
                if(b==null){
                    // Cover downloads are fire-and-forget with empty callbacks. The row stores the
                    // expected cover paths whether or not the downloads succeed.
                    OkHttpUtils.get().url(coverurl).build().execute(new FileCallBack(local,coverName) {//小封面下载
                        @Override
                        public void onError(Call call, Exception e, int i) {
                        }

                        @Override
                        public void onResponse(File file, int i) {
                        }
                    });
                    OkHttpUtils.get().url(largeCover).build().execute(new FileCallBack(local,"large"+coverName) {//大封面下载
                        @Override
                        public void onError(Call call, Exception e, int i) {
                        }

                        @Override
                        public void onResponse(File file, int i) {
                        }
                    });

                    // part is the amount already downloaded and mend the total size, so a new
                    // download runs from 0 to the size returned by getSize.
                    bean.task=new DownloadTask();
                    long size=bean.task.getSize(url,name);//这本书的大小
                    bean.bookId=bookId;
                    bean.fileName=name;
                    bean.urlPath=url;
                    bean.part=0L;
                    bean.mend=size;
                    Book book=new Book(null,cnName,author,0,0,1,"",bookId,
                            url, name,0L, size,1,coverName,local+name,local+coverName,publish,
                            local+"large"+coverName,System.currentTimeMillis()+"","",true);
                    // Inserted before the download starts, because every download callback looks
                    // the row up by bookId.
                    bookDao.insert(book);
                }else{
                    // Marks the existing row as downloading (loading 1) and builds the bean from
                    // the stored URL, file name, part and mend.
                    Book book=bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).build().unique();
                    if(book!=null){
                        book.setLoading(1);
                        bookDao.update(book);
                        bean=new DownloadBean(book.bookId,book.urlPath,book.fileName,book.part,book.mend,null);//将要下载的数据写入封装对象
                    }

                    bean.task=new DownloadTask();

                    // If the EPUB file is missing, covers are fetched again under the new name and
                    // part is set to 0 in both the row and the bean, so the transfer begins from
                    // offset 0.
                    if(!new File(book.localPath).exists()){
                        book.setCoverPath(local+coverName);
                        book.setLargeCoverPath(local+"large"+coverName);
                        OkHttpUtils.get().url(coverurl).build().execute(new FileCallBack(local,coverName) {//小封面下载
                            @Override
                            public void onError(Call call, Exception e, int i) {

                            }

                            @Override
                            public void onResponse(File file, int i) {

                            }
                        });
                        OkHttpUtils.get().url(largeCover).build().execute(new FileCallBack(local,"large"+coverName) {//大封面下载
                            @Override
                            public void onError(Call call, Exception e, int i) {

                            }

                            @Override
                            public void onResponse(File file, int i) {

                            }
                        });
                        book.setPart(0L);
                        bookDao.update(book);
                        bean.part=0L;
                        // The returned size is discarded here, so the bean keeps the mend stored
                        // in the row.
                        bean.task.getSize(url,book.fileName);//通过URL与文件名获取大小
                    }
                }
                // Registered in the shared list so a tap in getView can find this bean by bookId
                // and set its task's isPause.
                PrimaryApplication.getApplication().downloadBeanList.add(bean);
                bean.task.down(bean, new DownloadCallBack() {
                    @Override
                    public void loading(long part, long mend) {
                        Log.i("测试", " "+part+"  "+mend);
                        // Each progress report writes part to the row; the periodic redraw turns
                        // it into the bar percentage.
                        DaoSession daoSession=DBManager.getInstance(ba.getApplicationContext()).getDaoSession();
                        BookDao bookDao=daoSession.getBookDao();
                        Book book=bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).build().unique();
                        if(book!=null){
                            book.part=part;
                            bookDao.update(book);
                        }
                    }

                    @Override
                    public void finish(long part) {
                        Log.i("测试", " 完成");
                        DaoSession daoSession=DBManager.getInstance(ba.getApplicationContext()).getDaoSession();
                        BookDao bookDao=daoSession.getBookDao();
                        Book book=bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).build().unique();
                        if(book!=null){
                            // Status 3 marks a finished download. The activity's counter is
                            // incremented, and the visible count is updated on the UI thread.
                            book.setLoading(3);
                            book.part=part;
                            bookDao.update(book);
                            ba.num++;
                            ba.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.notifyDataSetChanged();
                                    ba.tv_booklist_num.setVisibility(View.VISIBLE);
                                    ba.tv_booklist_num.setText(ba.num+"");
                                }
                            });
                        }
                        // Scans the shared list for this bookId; if there are duplicates, the last
                        // match wins. The finished bean is then dropped from the list.
                        int p=-1;
                        for(int i=0;i<PrimaryApplication.getApplication().downloadBeanList.size();i++){
                            if(PrimaryApplication.getApplication().downloadBeanList.get(i).bookId.equals(bookId)){
                                p=i;
                            }
                        }
                        PrimaryApplication.getApplication().downloadBeanList.remove(p);
                    }

                    @Override
                    public void pause(long part) {
                        Log.i("测试", " 暂停");
                        DaoSession daoSession=DBManager.getInstance(ba.getApplicationContext()).getDaoSession();
                        BookDao bookDao=daoSession.getBookDao();
                        Book book=bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(bookId)).build().unique();
                        if(book!=null){
                            // Status 2 marks a paused download. The stored part is what a later
                            // resume carries into a new bean.
                            book.setLoading(2);
                            book.part=part;
                            bookDao.update(book);
                        }
                        // Same lookup as in finish: the paused bean leaves the shared list, and
                        // resuming builds a new one through loading().
                        int p=-1;
                        for(int i=0;i<PrimaryApplication.getApplication().downloadBeanList.size();i++){
                            if(PrimaryApplication.getApplication().downloadBeanList.get(i).bookId.equals(bookId)){
                                p=i;
                            }
                        }
                        PrimaryApplication.getApplication().downloadBeanList.remove(p);
                    }
                });
            }
        }).start();

    }

    //引导动画
    private void showPopupWindow() {
        View popView = View.inflate(getActivity(), R.layout.pop_loading, null);
        // Full-screen guide overlay.
        popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        //动画效果
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);

        // Anchored at the centre of the fragment's root view, so this needs onCreateView to have
        // run.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }


    /**
     * Rows combine server data with the local Book row that has the same id. getItem and getItemId
     * return fixed values, so rows are addressed only by position.
     */
    class BookListAdapter extends BaseAdapter {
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
        class Holder{
            ImageView iv_item_booklist_cover,iv_item_booklist_pause;
            RelativeLayout rl_item_booklist_shade,rl_item_booklist_load;
            TextView tv_item_booklist_shade,tv_item_booklist_pause,tv_item_booklist_read;
            ProgressBar pb_item_booklist;
            TextView tv_booklist_isread;
            TextView tv_booklist_name;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The holder comes back from the view tag on reuse, but its child views are still
            // looked up again on every call.
            Holder holder;
            if(convertView==null){
                convertView=View.inflate(ba,R.layout.item_booklist,null);
                holder=new Holder();
                convertView.setTag(holder);
            }else{
                holder=(Holder)convertView.getTag();
            }
            holder.iv_item_booklist_cover=(ImageView) convertView.findViewById(R.id.iv_item_booklist_cover);
            holder.rl_item_booklist_shade=(RelativeLayout) convertView.findViewById(R.id.rl_item_booklist_shade);
            holder.rl_item_booklist_load=(RelativeLayout) convertView.findViewById(R.id.rl_item_booklist_load);
            holder.tv_item_booklist_pause=(TextView)convertView.findViewById(R.id.tv_item_booklist_pause);
            holder.pb_item_booklist=(ProgressBar) convertView.findViewById(R.id.pb_item_booklist);
            holder.tv_booklist_isread=(TextView) convertView.findViewById(R.id.tv_booklist_isread);
            holder.iv_item_booklist_pause=(ImageView) convertView.findViewById(R.id.iv_item_booklist_pause);
            holder.tv_booklist_name=(TextView) convertView.findViewById(R.id.tv_booklist_name);
            holder.tv_item_booklist_shade=(TextView) convertView.findViewById(R.id.tv_item_booklist_shade);
            holder.tv_item_booklist_read=(TextView) convertView.findViewById(R.id.tv_item_booklist_read);
            // Glide loads the small cover for this position into the possibly recycled image view.
            Glide.with(ba).load(dataBeanList.get(position).cover_image_small).into(holder.iv_item_booklist_cover);//加载书籍封面
            // Overlays and the read button are hidden first, because a recycled view may still
            // show another book's state.
            holder.rl_item_booklist_shade.setVisibility(View.GONE);
            holder.rl_item_booklist_load.setVisibility(View.GONE);
            DaoSession daoSession=DBManager.getInstance(ba.getApplicationContext()).getDaoSession();
            BookDao bookDao=daoSession.getBookDao();
            // The local row decides the state: no row means the book has not been added; otherwise
            // loading picks downloading, paused or finished.
            Book book1= bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(dataBeanList.get(position).id)).build().unique();//查询单条数据
            holder.tv_booklist_isread.setText("未读");
            holder.tv_item_booklist_read.setVisibility(View.GONE);
            holder.tv_booklist_name.setText(dataBeanList.get(position).name);
            if(book1==null){//如果没有此书  则是添加状态 book1=null；
                holder.rl_item_booklist_load.setVisibility(View.GONE);
                // With no row, the add and download overlays follow the per-item flags, so the
                // result of a tap survives the periodic redraw.
                if(dataBeanList.get(position).showAdd){//添加状态 页面再变化时 此状态需要记住  故设条件 重复调用变化  刷新时也不会在刷新
                    holder.rl_item_booklist_shade.setVisibility(View.VISIBLE);
                }else{
                    holder.rl_item_booklist_shade.setVisibility(View.GONE);
                }
                if(dataBeanList.get(position).showLoad){
                    holder.rl_item_booklist_load.setVisibility(View.VISIBLE);
                }else{
                    holder.rl_item_booklist_load.setVisibility(View.GONE);
                }
            }else{
                if(book1.loading==1){//下载中
                    holder.rl_item_booklist_load.setVisibility(View.VISIBLE);
                    holder.rl_item_booklist_load.setVisibility(View.VISIBLE);
                    holder.tv_item_booklist_pause.setText("下载中");
                    holder.iv_item_booklist_pause.setImageResource(R.drawable.downing);
                    // Progress is part*100/mend in long arithmetic before the int cast; for
                    // example, part 250000 of mend 1000000 gives 25.
                    holder.pb_item_booklist.setProgress((int)(book1.part*100/book1.mend));
                }else if(book1.loading==2){//暂停
                    holder.rl_item_booklist_load.setVisibility(View.VISIBLE);
                    holder.rl_item_booklist_load.setVisibility(View.VISIBLE);
                    holder.tv_item_booklist_pause.setText("已暂停");
                    holder.iv_item_booklist_pause.setImageResource(R.drawable.pause);
                    holder.pb_item_booklist.setProgress((int)(book1.part*100/book1.mend));
                }else if(book1.loading==3){//下载完打开文件 如果再次点击 判断若有文件则直接打开 若无则重下
                    holder.rl_item_booklist_load.setVisibility(View.GONE);
                    File file=new File(book1.localPath);
                    if(file.exists()){
                        holder.tv_item_booklist_read.setVisibility(View.VISIBLE);
                        holder.tv_item_booklist_read.setBackgroundColor(0xff8CC34B);
                        holder.tv_item_booklist_read.setText("直接阅读");
                    }else{
                        holder.tv_item_booklist_read.setVisibility(View.VISIBLE);
                        holder.tv_item_booklist_read.setBackgroundColor(0xffFF6091);
                        holder.tv_item_booklist_read.setText("重新下载");
                    }
                    // Reading progress is appended to the label only when it is non-empty.
                    if(book1.book_progress!=null&&!book1.book_progress.equals("")){
                        holder.tv_booklist_isread.setText("已阅读"+book1.book_progress);
                    }else{
                        holder.tv_booklist_isread.setText("未读");
                    }

                }
            }
            // Final copy so the click listeners below can use this holder.
            final Holder holder1=holder;
            // The row is queried again at tap time instead of reusing book1, because a download
            // may have changed its state since the row was drawn.
            holder.iv_item_booklist_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DaoSession daoSession=DBManager.getInstance(ba.getApplicationContext()).getDaoSession();
                    final BookDao bookDao=daoSession.getBookDao();
                    Book book= bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(dataBeanList.get(position).id)).build().unique();//查询单条数据
                    if(book==null){//添加
                        // Toggles the add overlay and copies the result into showAdd so redraws
                        // keep it.
                        if(holder1.rl_item_booklist_shade.getVisibility()==View.GONE){
                            holder1.rl_item_booklist_shade.setVisibility(View.VISIBLE);
                            dataBeanList.get(position).showAdd=true;
                        }else{
                            holder1.rl_item_booklist_shade.setVisibility(View.GONE);
                            dataBeanList.get(position).showAdd=false;
                        }
                    }else if(book.loading==1){//下载中 点击则暂停
                        // Sets isPause on every registered task for this book, then switches the
                        // row to the paused look at once, drawing the bar from the stored part.
                        for (int i=0;i<PrimaryApplication.getApplication().downloadBeanList.size();i++){
                            if(PrimaryApplication.getApplication().downloadBeanList.get(i).bookId.equals(dataBeanList.get(position).id)){
                                PrimaryApplication.getApplication().downloadBeanList.get(i).task.isPause=true;
                            }
                        }
                        holder1.rl_item_booklist_load.setVisibility(View.VISIBLE);
                        holder1.tv_item_booklist_pause.setText("已暂停");
                        holder1.iv_item_booklist_pause.setImageResource(R.drawable.pause);
                        Book book2=bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(dataBeanList.get(position).id)).build().unique();
                        holder1.pb_item_booklist.setProgress((int)(book2.part*100/book2.mend));
                    }else if(book.loading==2){//已暂停  点击则开始
                        // Resume goes through loading(). Because a row exists, it takes the update
                        // branch and reuses the stored file name and part; the new names passed
                        // here matter only if the local file is missing.
                        if(isNetworkAvailable(ba)){
                            holder1.rl_item_booklist_load.setVisibility(View.VISIBLE);
                            holder1.tv_item_booklist_pause.setText("下载中");
                            holder1.iv_item_booklist_pause.setImageResource(R.drawable.downing);
                            // Cover file names are the current time in milliseconds plus .png when
                            // the small cover URL ends in png, and .jpg otherwise.
                            String coverName=System.currentTimeMillis()+"";
                            if(dataBeanList.get(position).cover_image_small.endsWith("png")){
                                coverName+=".png";
                            }else{
                                coverName+=".jpg";
                            }
                            loading(dataBeanList.get(position).epub_url, System.currentTimeMillis()+".epub",
                                    dataBeanList.get(position).id,dataBeanList.get(position).name,
                                    dataBeanList.get(position).cover_image_small,coverName,dataBeanList.get(position).author,
                                    dataBeanList.get(position).publisher,dataBeanList.get(position).cover_image_large);
                        }else{
                            ToastUtils.toastShow(ba,"当前没有网络");
                        }

                    }else if(book.loading==3){
                        // Opens the reader when the file exists; otherwise the book is downloaded
                        // again through loading().
                        File file=new File(book.localPath);
                        if(file.exists()){//阅读
                            // Hides and clears the activity's search bar before the reader opens.
                            ba.rl_search.setVisibility(View.GONE);
                            ba.et_booklist.setText("");
                            // is_first controls whether the guide popup is shown over the
                            // fragment.
                            if (book.is_first) {
                                showPopupWindow();//首次打开epub文件时 引导滑动翻页
                            }
                            Intent it = new Intent(ba, ReadActivity.class);
                            // ReadActivity receives the local row id, not the server book id.
                            it.putExtra("bookId", book.getId());
                            ba.startActivity(it);
                        }else{
                            if(isNetworkAvailable(ba)){//下载
                                holder1.rl_item_booklist_shade.setVisibility(View.GONE);
                                holder1.rl_item_booklist_load.setVisibility(View.VISIBLE);
                                holder1.tv_item_booklist_pause.setText("下载中");
                                holder1.iv_item_booklist_pause.setImageResource(R.drawable.downing);
                                dataBeanList.get(position).showAdd=false;
                                dataBeanList.get(position).showLoad=true;
                                String coverName=System.currentTimeMillis()+"";
                                if(dataBeanList.get(position).cover_image_small.endsWith("png")){
                                    coverName+=".png";
                                }else{
                                    coverName+=".jpg";
                                }
                                loading(dataBeanList.get(position).epub_url, System.currentTimeMillis()+".epub",
                                        dataBeanList.get(position).id,dataBeanList.get(position).name,
                                        dataBeanList.get(position).cover_image_small,coverName,dataBeanList.get(position).author,
                                        dataBeanList.get(position).publisher,dataBeanList.get(position).cover_image_large);
                            }else{
                                ToastUtils.toastShow(ba,"当前没有网络");
                            }
                        }
                    }

                }
            });
            // Tapping the add overlay starts the first download. It records showAdd false and
            // showLoad true, so a redraw before the row exists still shows the download bar.
            holder.tv_item_booklist_shade.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isNetworkAvailable(ba)){
                        holder1.rl_item_booklist_shade.setVisibility(View.GONE);
                        holder1.rl_item_booklist_load.setVisibility(View.VISIBLE);
                        holder1.tv_item_booklist_pause.setText("下载中");
                        holder1.iv_item_booklist_pause.setImageResource(R.drawable.downing);
                        dataBeanList.get(position).showAdd=false;
                        dataBeanList.get(position).showLoad=true;
                        String coverName=System.currentTimeMillis()+"";
                        if(dataBeanList.get(position).cover_image_small.endsWith("png")){
                            coverName+=".png";
                        }else{
                            coverName+=".jpg";
                        }
                        loading(dataBeanList.get(position).epub_url, System.currentTimeMillis()+".epub",
                                dataBeanList.get(position).id,dataBeanList.get(position).name,
                                dataBeanList.get(position).cover_image_small,coverName,dataBeanList.get(position).author,
                                dataBeanList.get(position).publisher,dataBeanList.get(position).cover_image_large);
                    }else{
                        ToastUtils.toastShow(ba,"当前没有网络");
                    }
                }
            });
            return convertView;
        }
    }
}
