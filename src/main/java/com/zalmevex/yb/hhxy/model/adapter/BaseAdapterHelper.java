package com.zalmevex.yb.hhxy.model.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevex.yb.hhxy.model.utils.XutilsImageLoader;

/**
 * Holds one row of a QuickAdapter; child views are looked up once by id and cached. The row view
 * carries its helper as tag, so a recycled row reuses it.
 */
public class BaseAdapterHelper {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The tag lets get() find this helper again when the row is recycled.
        convertView.setTag(this);
    }

    /**
     * Reuses the helper of a recycled row, or inflates a new row when there is none.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // layoutId is used only for new rows; a recycled row keeps its layout, so every row passed
        // in must come from the same layout.
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId);
        }
        // A row not made by this class has no helper tag, which gives null or throws
        // ClassCastException.
        return (BaseAdapterHelper) convertView.getTag();
    }

    public View getView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T retrieveView(int viewId) {
        // Each id is looked up once per row. An id missing from the row gives null, and the
        // setters then throw NullPointerException. A view of the wrong type throws
        // ClassCastException in the setter.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = retrieveView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = retrieveView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /**
     * false hides the view completely (GONE), so it takes no room in the row.
     */
    public BaseAdapterHelper setVisible(int viewId, boolean visible) {
        View view = retrieveView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseAdapterHelper setChecked(int viewId, boolean checked) {
        View view = retrieveView(viewId);
        ((Checkable) view).setChecked(checked);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int textColor) {
        TextView view = retrieveView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public BaseAdapterHelper setBackgroundRes(int viewId, int backgroundRes) {
        View view = retrieveView(viewId);
        view.setBackgroundResource(backgroundRes);
        return this;
    }

    /**
     * 网络图片, loaded through xUtils with the default picture while loading and on failure.
     */
    public BaseAdapterHelper setImageUrl(int viewId, String imageUrl) {
        ImageView view = retrieveView(viewId);
        // Runs again on every bind, so a recycled ImageView starts a new load each time.
        XutilsImageLoader.getInstance().setIamageLoader(view, imageUrl);
        return this;
    }
}
