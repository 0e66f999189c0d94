/*
 * Shows a book's chapter list and its saved bookmarks in one list view, switched by two radio
 * buttons, and hands the reader's pick back to the calling screen. initView reads the current
 * chapter index, book name and book id from the launching intent. It then loads that book's
 * chapters from the local database and scrolls to the current one. Bookmarks are loaded only when
 * their tab is first chosen. The is_directory flag, set by the tab listener, tells the shared item
 * click handler which list the clicked position indexes, and which result code and extras to send
 * back before finishing.
 */
package com.ixnotix.jicengyisheng.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.base.BaseActivity;
import com.ixnotix.jicengyisheng.base.SuperAdapter;
import com.ixnotix.jicengyisheng.db.BookMark;
import com.ixnotix.jicengyisheng.db.BookMarkDao;
import com.ixnotix.jicengyisheng.db.Chapter;
import com.ixnotix.jicengyisheng.db.ChapterDao;
import com.ixnotix.jicengyisheng.db.DBManager;

import java.util.List;

/**
 * @描述 目录页面
 */
public class Bookmark_DirectoryActivity extends BaseActivity{

    private ListView lv_bookmark;
    /**
     * Result code given to setResult when a chapter is picked. The caller tells the two kinds of
     * result apart by this value and BOOKMARK's.
     */
    private int DIRECTORY=110;
    /**
     * Index of the chapter the reader is on, taken from the intent extra position. It is used both
     * to scroll the list and to highlight that row in MyListAdapter.
     */
    private int directory_position;
    private int BOOKMARK=120;
    private List<Chapter> list_chapter;
    private MyListAdapter listAdapter;
    private BookmarkAdapter bookmarkAdapter;
    private int book_id;
    /**
     * Bookmarks of this book. This stays null until the bookmark tab is first chosen, and keeps
     * the same list afterwards because it is queried only while bookmarkAdapter is still null.
     */
    private List<BookMark> list_bookmark;
    /**
     * True while the chapter list is the one shown. It starts true because initView attaches the
     * chapter adapter first.
     */
    private boolean is_directory=true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark_directory);
        initView();
    }

    private void initView() {
        ImageButton ib_bookmark = (ImageButton) findViewById(R.id.ib_bookmark);
        ib_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top image button only closes the screen; no result is set, so the caller
                // gets neither result code.
                Bookmark_DirectoryActivity.this.onBackPressed();
            }
        });
//        没有数据图片
        final LinearLayout ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        RadioGroup rg_bookmark = (RadioGroup) findViewById(R.id.rg_bookmark);
        rg_bookmark.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId){
                    case R.id.rb_directory:
                        ll_no_data.setVisibility(View.GONE);

                        // listAdapter is assigned later in initView than this listener is
                        // registered, hence the null check. Once it exists, the chapter list is
                        // restored and scrolled back to the current chapter.
                        if(listAdapter!=null)
                        {
                            lv_bookmark.setAdapter(listAdapter);
                            is_directory=true;
                            lv_bookmark.setSelection(directory_position);
                        }
                        break;
                    case R.id.rb_bookmark:

                        // The query runs once. Later switches reuse the same adapter and list, so
                        // bookmarks saved while this screen is open do not appear.
                        if(bookmarkAdapter==null)
                        {
                            list_bookmark = DBManager.getInstance(mContext).getDaoSession().getBookMarkDao()
                            .queryBuilder().where(BookMarkDao.Properties.Book_id.eq(book_id)).list();
                            bookmarkAdapter = new BookmarkAdapter(list_bookmark);
                        }
                        // With no bookmarks the placeholder is shown over the empty bookmark
                        // list, so no chapter row is left to tap.
                        if(list_bookmark!=null&&list_bookmark.size()!=0)
                        {
                            ll_no_data.setVisibility(View.GONE);

                            lv_bookmark.setAdapter(bookmarkAdapter);
                        }else
                        {
                            ll_no_data.setVisibility(View.VISIBLE);
                            lv_bookmark.setAdapter(bookmarkAdapter);
                        }
                        is_directory=false;

                        break;
                }


            }
        });

        TextView tv_bookmark_title = (TextView) findViewById(R.id.tv_bookmark_title);
        lv_bookmark = (ListView) findViewById(R.id.lv_bookmark);
        RadioButton directoryButton = (RadioButton) findViewById(R.id.rb_directory);
        RadioButton bookmarkButton = (RadioButton) findViewById(R.id.rb_bookmark);



//        当前目录位置；
        directory_position = getIntent().getExtras().getInt("position");
        String book_name = getIntent().getExtras().getString("name");
        book_id = getIntent().getExtras().getInt("book_id");

        tv_bookmark_title.setText(book_name);
        // Chapters are filtered by book id. A row's position in this list serves as the chapter
        // index compared with directory_position.
        list_chapter = DBManager.getInstance(this).getDaoSession().queryBuilder(Chapter.class)
                .where(ChapterDao.Properties.Book_id.eq(book_id)).list();
        listAdapter = new MyListAdapter(list_chapter);
        lv_bookmark.setAdapter(listAdapter);
        lv_bookmark.setSelection(directory_position);

        lv_bookmark.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // In directory mode the picked chapter's start value is returned under directory.
                // In bookmark mode the bookmark's start and end positions are returned under
                // bookmark_s and bookmark_e, each mode with its own result code.
                if(is_directory)
                {
                    intent.putExtra("directory",list_chapter.get(position).getStart());

                    setResult(DIRECTORY,intent);
                    finish();
                }else
                {
                    intent.putExtra("bookmark_s",list_bookmark.get(position).getStart_position());
                    intent.putExtra("bookmark_e",list_bookmark.get(position).getEnd_position());

                    setResult(BOOKMARK,intent);
                    finish();
                }

            }
        });
    }



    /**
     * Renders each bookmark as its chapter name plus a line holding the bookmark's relative age
     * and its progress text.
     */
    class BookmarkAdapter extends SuperAdapter<BookMark>

    {
        public BookmarkAdapter(List<BookMark> items) {
            super(items);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView==null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_bookmark,parent,false);
                holder = new ViewHolder();
                holder.tv_item_bookmark = (TextView) convertView.findViewById(R.id.tv_item_bookmark);
                holder.tv_item_chapter = (TextView) convertView.findViewById(R.id.tv_item_chapter);
                holder.tv_item_directory = (TextView) convertView.findViewById(R.id.tv_item_directory);
                convertView.setTag(holder);

            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_item_chapter.setText(list.get(position).getChapter_name());
            // INVISIBLE rather than GONE keeps the directory label's space in the row layout that
            // both adapters share.
            holder.tv_item_directory.setVisibility(View.INVISIBLE);
            holder.tv_item_bookmark.setVisibility(View.VISIBLE);

            // The age comes from calculateTime on the stored time, followed by two spaces and the
            // bookmark's progress string.
            holder.tv_item_bookmark.setText(calculateTime(list.get(position).getTime()).concat("  ").concat(list.get(position).getProgress()));
            return convertView;
        }
    }

    /**
     * Renders chapters with each chapter's progress text in the side label. The row whose position
     * equals directory_position gets the highlighted background and colours; every other row gets
     * the plain ones.
     */
    class MyListAdapter extends SuperAdapter<Chapter>{

        public MyListAdapter(List<Chapter> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bookmark_DirectoryActivity.ViewHolder holder;
            if(convertView==null)
            {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_bookmark,parent,false);
                holder = new Bookmark_DirectoryActivity.ViewHolder();
                holder.tv_item_directory = (TextView) convertView.findViewById(R.id.tv_item_directory);
                holder.tv_item_chapter = (TextView) convertView.findViewById(R.id.tv_item_chapter);
                holder.tv_item_bookmark = (TextView) convertView.findViewById(R.id.tv_item_bookmark);
                convertView.setTag(holder);

            }else {
                holder = (Bookmark_DirectoryActivity.ViewHolder) convertView.getTag();
            }
            holder.tv_item_chapter.setText(list.get(position).getChapter_name());
            holder.tv_item_directory.setVisibility(View.VISIBLE);
            holder.tv_item_bookmark.setVisibility(View.GONE);
            // Both branches set every colour and background, so a recycled row that was
            // highlighted is reset when it is reused for another chapter.
            if(position==directory_position)
            {
                holder.tv_item_directory.setTextColor(ContextCompat.getColor(mContext,R.color.white));
                holder.tv_item_directory.setBackgroundResource(R.drawable.read_bg_a);
                holder.tv_item_chapter.setTextColor(ContextCompat.getColor(mContext,R.color.text_da6));
            }else {
                holder.tv_item_directory.setTextColor(ContextCompat.getColor(mContext,R.color.text_999));
                holder.tv_item_directory.setBackgroundResource(R.drawable.read_bg_d);
                holder.tv_item_chapter.setTextColor(ContextCompat.getColor(mContext,R.color.text_222));
            }
            holder.tv_item_directory.setText(list.get(position).getProgress());
            return convertView;
        }
    }

    /**
     * Turns a past timestamp in milliseconds into a coarse relative label. It uses months (30 days
     * each) when at least a month has passed, else days, else hours, else minutes.
     */
    private String calculateTime(long markTime) {
        long elapsed = System.currentTimeMillis()-markTime;
        String time="";
//            天数
        long day=elapsed/(1000*60*60*24);
//            小时数
        long hour=(elapsed-(1000*60*60*24)*day)/(1000*60*60);
//            分钟数
        long min =(elapsed-(1000*60*60*24)*day-(1000*60*60)*hour)/(1000*60);


        if(day!=0)
        {
            if(day/30!=0)
            {
                time = String.valueOf(day/30).concat("个月前");

            }else time = String.valueOf(day).concat("天前");
        }else if(hour!=0)
        {
            time = String.valueOf(hour).concat("小时前");
        }else
        {
            // Under one minute, min is 0. It is raised to 1 so the label never shows zero minutes.
            if(min==0)min=1;
            time = String.valueOf(min).concat("分钟前");

        }

        return time;
    }

    /**
     * Holds the three labels of item_lv_bookmark. Both adapters store it as the row's tag.
     */
    class ViewHolder
    {
        TextView tv_item_directory;
        TextView tv_item_chapter;

        TextView tv_item_bookmark;
    }

}
