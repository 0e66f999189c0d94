/*
 * Base list adapter over a caller-supplied List: the count, items and ids all come from that list,
 * and subclasses write only getView.
 */
package com.ixnotix.jicengyisheng.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器父类：子类只写 getView
 */
public abstract class SuperAdapter<T> extends BaseAdapter {
    protected List<T> list;
    protected Context context;

    /**
     * The list is kept by reference, not copied, so changes made by the caller show up after
     * notifyDataSetChanged.
     */
    public SuperAdapter(List<T> list) {
        this.list = list;
    }

    public SuperAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty view instead of an exception; getItem has no such check.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so an item's id changes when items are inserted or removed.
        return position;
    }
}
