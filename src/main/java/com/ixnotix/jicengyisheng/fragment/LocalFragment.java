/*
 * Shows downloaded books in a grid, read from the local database through a DAO session, and lets
 * the user open one in ReadActivity. The host must be BookListActivity, because the fragment reads
 * and writes that activity's radio group, search layout and search box directly. onCreateView
 * loads books whose Loading field is "3", newest LastTime first. onResume reloads them with the
 * search box text as a name filter and installs a fresh adapter. The adapter adds one tile after
 * the books that switches the activity to its second tab, and tapping a book stores the current
 * time as its LastTime so it sorts first on the next load.
 */
package com.ixnotix.jicengyisheng.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixnotix.jicengyisheng.R;
import com.ixnotix.jicengyisheng.activity.BookListActivity;
import com.ixnotix.jicengyisheng.activity.ReadActivity;
import com.ixnotix.jicengyisheng.base.BaseFragment;
import com.ixnotix.jicengyisheng.db.Book;
import com.ixnotix.jicengyisheng.db.BookDao;
import com.ixnotix.jicengyisheng.db.DBManager;
import com.ixnotix.jicengyisheng.db.DaoSession;
import com.ixnotix.jicengyisheng.utils.LogUtils;
import com.ixnotix.jicengyisheng.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地书籍的fragment
 */
public class LocalFragment extends BaseFragment {
    private TextView tv_booklist_add;
    private View view;
    public GridView gv_book;
    /**
     * Host activity. Its rg_booklist, rl_search and et_booklist fields are shared UI that both the
     * fragment and the adapter change.
     */
    private BookListActivity ba;
    private RelativeLayout empty;
    /**
     * Null until showPopupWindow first runs; onStop dismisses it.
     */
    PopupWindow popupWindow;
    /**
     * The adapter reads this field on every call, so reassigning it changes what the grid shows
     * once the adapter is notified or replaced.
     */
    public List<Book> list = new ArrayList<>();
    public BookListAdapter badapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ba = (BookListActivity) getActivity();
        view = inflater.inflate(R.layout.fragment_local_net, null);
        empty = (RelativeLayout) view.findViewById(R.id.empty);
        // The empty layout starts out visible. setEmptyView below then lets the grid show or hide
        // it based on the adapter's count.
        empty.setVisibility(View.VISIBLE);
        gv_book = (GridView) view.findViewById(R.id.gv_book);
        tv_booklist_add = (TextView) view.findViewById(R.id.tv_booklist_add);
        tv_booklist_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳到搜索界面
                RadioButton childAt = (RadioButton) ba.rg_booklist.getChildAt(1);
                // Checking child index 1 of the activity's radio group, hiding the search row and
                // clearing its text is the same action as the adapter's add tile.
                childAt.setChecked(true);
                ba.rl_search.setVisibility(View.GONE);
                ba.et_booklist.setText("");
            }
        });
        gv_book.setEmptyView(empty);
        DaoSession daoSession = DBManager.getInstance(getActivity()).getDaoSession();
        BookDao bookDao = daoSession.getBookDao();
        // Lists only rows whose Loading equals the string "3", sorted by LastTime in descending
        // order.
        list = bookDao.queryBuilder().where(BookDao.Properties.Loading.eq("3")).orderDesc(BookDao.Properties.LastTime).list();
        badapter = new BookListAdapter();
        gv_book.setAdapter(badapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DaoSession daoSession = DBManager.getInstance(getActivity()).getDaoSession();
        BookDao bookDao = daoSession.getBookDao();
        list.clear();
        // Unlike onCreateView, this adds a contains-match on the trimmed search text. With "abc"
        // the pattern is "%abc%", and with an empty box "%%" matches every name.
        list = bookDao.queryBuilder().where(BookDao.Properties.Name.like(("%"+ba.et_booklist.getText().toString().trim()+"%"))).where(BookDao.Properties.Loading.eq("3")).orderDesc(BookDao.Properties.LastTime).list();
        // A new adapter is set on each resume, so every grid cell is rebuilt.
        badapter = new BookListAdapter();
        gv_book.setAdapter(badapter);
        badapter.notifyDataSetChanged();

    }

    @Override
    public void onStop() {
        super.onStop();
        // popupWindow stays null unless a book with is_first set was opened, so this call can
        // throw. The catch ignores that failure and any other.
        try {
            popupWindow.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Covers the whole screen with the pop_loading layout, centered over this fragment's view.
     * Each call creates a new PopupWindow and overwrites the field.
     */
    private void showPopupWindow() {

        View popView = View.inflate(getActivity(), R.layout.pop_loading, null);

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //设置PopupWindow可获得焦点
        popupWindow.setFocusable(true);
        //设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        //设置popWindow的动画
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }


    public class BookListAdapter extends BaseAdapter {

        BookListAdapter() {
        }

        @Override
        public int getCount() {
            // Adds one cell for the add tile when there is at least one book. With 3 books the
            // count is 4: positions 0 to 2 are books and position 3 is the tile. An empty list
            // gives 0 cells, so the empty view shows and no tile appears.
            return list.size() == 0 ? 0 : list.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            Holder holder;
            // A Holder is created once per inflated cell, but its views are looked up again on
            // every call below.
            if (view == null) {
                holder = new Holder();
                view = View.inflate(ba, R.layout.item_booklist, null);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            holder.iv_item_booklist_cover = (ImageView) view.findViewById(R.id.iv_item_booklist_cover);
            holder.tv_booklist_name = (TextView) view.findViewById(R.id.tv_booklist_name);
            holder.tv_booklist_isread = (TextView) view.findViewById(R.id.tv_booklist_isread);

            // The last cell is the add tile. Its name and read texts are blanked because a
            // recycled cell may still show a book's texts.
            if (position == getCount() - 1) {
                holder.iv_item_booklist_cover.setBackgroundColor(Color.WHITE);
                holder.iv_item_booklist_cover.setImageResource(R.drawable.addbook);
                holder.tv_booklist_name.setText("");
                holder.tv_booklist_isread.setText("");
                // The text is compared without trimming. A search box holding only spaces
                // therefore hides the tile, while onResume's trimmed filter still lists every
                // book.
                if (ba.et_booklist.getText().toString().equals("")) {
                    //搜索框为空时显示添加按钮
                    holder.iv_item_booklist_cover.setVisibility(View.VISIBLE);
                    holder.iv_item_booklist_cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RadioButton childAt = (RadioButton) ba.rg_booklist.getChildAt(1);
                            childAt.setChecked(true);
                            ba.rl_search.setVisibility(View.GONE);
                            ba.et_booklist.setText("");
                        }
                    });
                } else {
                    holder.iv_item_booklist_cover.setVisibility(View.GONE);
                }

            } else {
                // Set visible again because a recycled cell may have been the hidden add tile.
                holder.iv_item_booklist_cover.setVisibility(View.VISIBLE);
                holder.iv_item_booklist_cover.setBackgroundResource(R.color.cycle_line);
                // Null or empty progress shows 未读 (unread). Otherwise 已阅读 (read) is followed by
                // the stored progress.
                if (list.get(position).book_progress == null || list.get(position).book_progress.equals("")) {
                    holder.tv_booklist_isread.setText("未读");
                } else {
                    holder.tv_booklist_isread.setText("已阅读" + list.get(position).book_progress);
                }
                // The cover depends on whether the book file at localPath exists. If it is
                // missing, the default sf_b image shows; if it exists, Glide loads the separate
                // coverPath file.
                File file = new File(list.get(position).localPath);
                if (!file.exists()) {
                    holder.iv_item_booklist_cover.setImageResource(R.drawable.sf_b);
                } else {
                    Glide.with(getActivity()).load(new File(list.get(position).coverPath)).into(holder.iv_item_booklist_cover);
                }
                holder.tv_booklist_name.setText(list.get(position).getName());
                holder.iv_item_booklist_cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Existence is checked again at tap time, since the file may have been
                        // removed after the cell was drawn. A missing file only shows a toast
                        // asking the user to download the book again from the book store.
                        File file = new File(list.get(position).localPath);
                        boolean exists = file.exists();
                        if (!exists) {
                            ToastUtils.toastShow(ba, "文件不存在，请从书城重新下载");
                        } else {
                            // The loading popup appears only for books flagged is_first.
                            if (list.get(position).is_first) {
                                showPopupWindow();
                            }
                            ba.rl_search.setVisibility(View.GONE);
                            ba.et_booklist.setText("");
                            Intent intent = new Intent(ba, ReadActivity.class);
                            // ReadActivity receives the row's getId() as "bookId", while the
                            // LastTime update below looks the book up by its bookId field.
                            intent.putExtra("bookId", list.get(position).getId());
                            LogUtils.i("bookid", "" + list.get(position).getId());
                            ba.startActivity(intent);
                            DaoSession daoSession = DBManager.getInstance(ba.getApplicationContext()).getDaoSession();
                            BookDao bookDao = daoSession.getBookDao();
                            // A fresh lookup by bookId. If a book is found, lastTime becomes the
                            // current epoch milliseconds as text, which the grid reflects on the
                            // next onResume query ordered by LastTime.
                            Book book = bookDao.queryBuilder().where(BookDao.Properties.BookId.eq(list.get(position).bookId)).build().unique();
                            if (book != null) {
                                book.lastTime = "" + System.currentTimeMillis();
                                bookDao.update(book);
                            }
                        }
                    }
                });
            }
            return view;
        }

        class Holder {
            ImageView iv_item_booklist_cover;
            TextView tv_booklist_name;
            TextView tv_booklist_isread;
        }
    }
}
