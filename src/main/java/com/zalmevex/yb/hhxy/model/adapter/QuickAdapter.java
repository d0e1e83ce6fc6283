package com.zalmevex.yb.hhxy.model.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout list adapter: every row is inflated from layoutResId and filled by convert.
 * The adapter keeps its own copy of the list, so replaceAll and addAll do not touch the caller's
 * list (the items themselves are shared).
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int layoutResId;
    protected final List<T> data;

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        // A copy of the caller's list; null gives an empty adapter.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row uses layoutResId, so a recycled row's helper always fits.
        BaseAdapterHelper helper = BaseAdapterHelper.get(context, convertView, parent, layoutResId);
        convert(helper, getItem(position));
        return helper.getView();
    }

    /**
     * 用item的数据填充helper持有的一行
     */
    protected abstract void convert(BaseAdapterHelper helper, T item);

    /**
     * Drops the current rows and shows the given ones.
     */
    public void replaceAll(List<T> elem) {
        // elem must not be null.
        data.clear();
        data.addAll(elem);
        notifyDataSetChanged();
    }

    /**
     * Appends rows after the current ones (next page).
     */
    public void addAll(List<T> elem) {
        // elem must not be null.
        data.addAll(elem);
        notifyDataSetChanged();
    }
}
