/*
 * Shows a pull-to-refresh photo wall: initData posts category 4 and the current page to the
 * news-list endpoint, and each response either replaces or extends the shared list that
 * CreditAdapter renders. SpringView's refresh resets page to 1, while load-more sets isLoadMore so
 * the next response appends instead of clearing. Each row scales its cover image to screen width
 * and offers favorite, like and share buttons. Favorite and like flip the icon at once, then add
 * or del posts the change and, on success, updates the row's flags and like count before
 * redrawing.
 */
package com.ixnotix.jicengyisheng.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.api.UrlConstant;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.bean.NewsList;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.SPUtils;
import com.ixnotix.jicengyisheng.utils.ShareUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class OldPhotoActivity extends BaseActivity implements SpringView.OnFreshListener {

    private SpringView sv_credit;
    private ListView lv_credit;
    /**
     * Next page to request; starts at 1 and is incremented after every successful response, so it
     * always points one past the last page loaded.
     */
    private int page =1;
    private List<NewsList.DataBean> list;
    private CreditAdapter adapter;
    /**
     * total_pages from the latest response; onLoadmore stops requesting once page exceeds it.
     */
    private int totalPage = 1;
    /**
     * Set only by onLoadmore and cleared by the response that consumes it, telling onResponse to
     * append rather than replace.
     */
    private boolean isLoadMore = false;
    /**
     * True until the first successful response; only while it is true does a network error show
     * the error view.
     */
    private boolean isFirst  =true;

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_photo_activity);


        initView();
        initTitle("照片墙",null,null);

        // Retry from the error view repeats the request with the current page value.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick () {
                initData();
            }
        });
        showLoading();
        initData();
    }

    private void initData() {
        String category = "4";
        //老照片墙类型是category=4
        OkHttpUtils.post().url(UrlConstant.NEWS_LIST + "?token=" + SPUtils.getToken(mContext)).addParams("category", category).addParams("page", page + "").build().execute(new StringCallback() {
            @Override
            public void onError (Call call,Exception e,int id) {
                ToastUtils.toastShow(mContext, "网络连接异常");
                isLoadMore = false;
                // Stops the header or footer animation of whichever gesture started the request,
                // so another pull can be made.
                sv_credit.onFinishFreshAndLoad();
                hideErrorAndLoading();

                if (isFirst){
                    showError();
                }
            }

            @Override
            public void onResponse (String response,int id) {
                LogUtils.i("excep", response);
                hideErrorAndLoading();
                sv_credit.onFinishFreshAndLoad();

                Gson gson = new Gson();
                // Load-more keeps the existing rows; a refresh or the first load drops them before
                // the new page is added.
                if (isLoadMore) {
                    isLoadMore = false;
                } else {
                    list.clear();
                }

                NewsList newsList = gson.fromJson(response, NewsList.class);
                isFirst = false;
                // Example: total_pages 3 after loading page 1 leaves page at 2, so onLoadmore may
                // fetch pages 2 and 3; after that page is 4, exceeds 3, and loading stops.
                totalPage = newsList.meta.pagination.total_pages;
                page++;
                list.addAll(newsList.data);

                // Reached with an empty list when a replacing load returns no rows; an append onto
                // existing rows never gets here.
                if (list.size() == 0) {
                    showNoData();
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        sv_credit = (SpringView) findViewById(R.id.sv_credit);
        sv_credit.setHeader(new AliHeader(this,true));
        sv_credit.setFooter(new AliFooter(this,true));
        sv_credit.setType(SpringView.Type.FOLLOW);
        sv_credit.setListener(this);
        lv_credit = (ListView) findViewById(R.id.lv_credit);
        list = new ArrayList<>();
        adapter = new CreditAdapter();
        lv_credit.setAdapter(adapter);
    }

    @Override
    public void onRefresh () {
        // Restart at page 1; isLoadMore stays false, so the response clears the list before
        // adding.
        page = 1;
        initData();
    }

    @Override
    public void onLoadmore () {
        // page already names the next page to fetch, so equality with totalPage still means one
        // page remains.
        if (page <= totalPage) {
            isLoadMore = true;
            initData();
        } else {
            ToastUtils.toastShow(mContext, "已经没有更多数据了");
            // No request is made on this path, so the footer animation must be ended here.
            sv_credit.onFinishFreshAndLoad();
        }
    }

    /**
     * Binds each row by indexing list with position directly rather than through getItem or
     * getItemId.
     */
    class CreditAdapter extends BaseAdapter {

        @Override
        public int getCount () {
            return list.size();
        }

        @Override
        public Object getItem (int position) {
            return null;
        }

        @Override
        public long getItemId (int position) {
            return 0;
        }

        @Override
        public View getView (final int position,View convertView,ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(mContext, R.layout.item_photo, null);
                holder.iv_photo_photo = (ImageView) convertView.findViewById(R.id.iv_photo_photo);
                holder.iv_photo_like = (ImageView) convertView.findViewById(R.id.iv_photo_like);
                holder.tv_photo_num = (TextView) convertView.findViewById(R.id.tv_photo_num);
                holder.iv_photo_star = (ImageView) convertView.findViewById(R.id.iv_photo_star);
                holder.iv_photo_share = (ImageView) convertView.findViewById(R.id.iv_photo_share);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.tv_author = (TextView) convertView.findViewById(R.id.tv_author);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // praise_count is kept as a numeric string; null is shown as zero.
            if (list.get(position).praise_count != null) {
                holder.tv_photo_num.setText(list.get(position).praise_count + "次");
            } else {
                holder.tv_photo_num.setText("0次");
            }
            holder.title.setText(list.get(position).title);
            if (!TextUtils.isEmpty(list.get(position).author)) {
                holder.tv_author.setText(list.get(position).author);
            }

            // width is parsed from cover_width and height from cover_height, each falling back to
            // "100" when empty; a non-numeric string makes parseInt throw.
            int width = Integer.parseInt(TextUtils.isEmpty(list.get(position).cover_width)?"100":list.get(position).cover_width);
            int height = Integer.parseInt(TextUtils.isEmpty(list.get(position).cover_height)?"100":list.get(position).cover_height);
            LogUtils.i("excep", width + "--" + height);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mWidth = dm.widthPixels;
            // Keeps the image ratio at full screen width with integer math, e.g. screen 1080 px,
            // width 400, height 300 gives 1080*300/400 = 810 px tall.
            int mHeight = mWidth * height / width;
            LogUtils.i("excep", mWidth + "--" + mHeight);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mWidth,mHeight);
            holder.iv_photo_photo.setLayoutParams(params);
            // The placeholder drawable is shown until Glide finishes loading cover_url.
            Glide.with(mContext).load(list.get(position).cover_url).placeholder(R.drawable.jcys).into(holder.iv_photo_photo);

            // Only the value "1" shows the filled star; empty or any other value shows the empty
            // one.
            if(!TextUtils.isEmpty(list.get(position).is_favorite) && list.get(position).is_favorite.equals("1")){
                holder.iv_photo_star.setImageResource(R.drawable.ico_star1_a);
            }else{
                holder.iv_photo_star.setImageResource(R.drawable.ico_star1_d);
            }
            // The icon flips before the request so the tap answers at once; an empty flag means
            // the feature is off and only a toast is shown.
            holder.iv_photo_star.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(list.get(position).is_favorite)){
                        ToastUtils.toastShow(mContext, "功能暂未开放");
                    }else if(list.get(position).is_favorite.equals("1")){
                        holder.iv_photo_star.setImageResource(R.drawable.ico_star1_d);
                        del(list.get(position).id,"f",position);
                    }else{
                        holder.iv_photo_star.setImageResource(R.drawable.ico_star1_a);
                        add(list.get(position).id,"f",position);
                    }

                }
            });
            // Same scheme as the star, using is_prise and request type "p".
            if(!TextUtils.isEmpty(list.get(position).is_prise) && list.get(position).is_prise.equals("1")){
                holder.iv_photo_like.setImageResource(R.drawable.ico_like_a);
            }else{
                holder.iv_photo_like.setImageResource(R.drawable.ico_like_d);
            }
            holder.iv_photo_like.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(list.get(position).is_prise)){
                        ToastUtils.toastShow(mContext, "功能暂未开放");
                    }else if(list.get(position).is_prise.equals("1")){
                        holder.iv_photo_like.setImageResource(R.drawable.ico_like_d);
                        del(list.get(position).id,"p",position);
                    }else{
                        holder.iv_photo_like.setImageResource(R.drawable.ico_like_a);
                        add(list.get(position).id,"p",position);
                    }

                }
            });

            // Builds the share link from the item id and passes the title, title plus link, link
            // and cover image to ShareUtils.
            holder.iv_photo_share.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    String url = "http://share-h5.example/lzp/share.html?id=" + list.get(position).id;
                    ShareUtils.share(OldPhotoActivity.this,list.get(position).title,list.get(position).title+url,url,list.get(position).cover_url);
                }
            });

            return convertView;
        }
    }


    /**
     * Caches a row's views in its tag so getView skips findViewById on recycled rows.
     */
    class Holder {
        ImageView iv_photo_photo;
        ImageView iv_photo_like;
        TextView tv_photo_num;
        ImageView iv_photo_star;
        ImageView iv_photo_share;
        TextView title;
        TextView tv_author;
    }

    /**
     * Adds a favorite ("f") or like ("p") for article_id; on success it writes the new flag into
     * the model at position so later redraws keep it.
     */
    private void add(String article_id,final String type,final int position){
        OkHttpUtils.post().url(UrlConstant.LIKE_ADD+TOKEN)
                .addParams("article_id", article_id)
                .addParams("type", type)  // f是收藏 p是点赞
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call,Exception e,int id) {
                        ToastUtils.toastShow(mContext, "网络连接异常");
                        // Redraws from the unchanged model, which puts back the icon that was
                        // flipped before the request.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        if (type.equals("f")){
                            list.get(position).is_favorite = "1";
                            ToastUtils.toastShow(mContext, "收藏成功");
                        }else{
                            list.get(position).is_prise = "1";
                            ToastUtils.toastShow(mContext, "点赞成功");
                            if(list.get(position).praise_count != null){
                                // Like count grows by one, e.g. "5" becomes "6"; a null count
                                // becomes "1".
                                list.get(position).praise_count = ((Integer.parseInt(list.get(position).praise_count)+1))+ "";
                            }else{
                                list.get(position).praise_count = "1";
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Reverse of add: on success sets the flag to "0" and, for likes, lowers a non-null
     * praise_count by one, e.g. "6" becomes "5".
     */
    private void del(String article_id,final String type,final int position){
        OkHttpUtils.post().url(UrlConstant.LIKE_DEL+TOKEN)
                .addParams("article_id", article_id)
                .addParams("type", type)  // f是收藏 p是点赞
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call,Exception e,int id) {
                        ToastUtils.toastShow(mContext, "网络连接异常");
                        // Redraws from the unchanged model, which puts back the icon flipped
                        // before the request.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onResponse(String response,int id) {
                        if (type.equals("f")){
                            list.get(position).is_favorite = "0";
                            ToastUtils.toastShow(mContext, "取消收藏成功");
                        }else{
                            ToastUtils.toastShow(mContext, "取消点赞成功");
                            list.get(position).is_prise = "0";
                            if(list.get(position).praise_count != null){
                                list.get(position).praise_count = ((Integer.parseInt(list.get(position).praise_count)-1))+ "";
                            }
                            adapter.notifyDataSetChanged();
                        }


                    }
                });
    }
}
