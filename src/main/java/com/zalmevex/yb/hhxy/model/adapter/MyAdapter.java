/*
 * Serves a fixed list of ImageViews as ViewPager pages. Each page shows the ImageView at its
 * position, and that view itself is the key that identifies the page.
 */
package com.zalmevex.yb.hhxy.model.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 顶部广告 ViewPager 的适配器: one page per banner picture.
 */
public class MyAdapter extends PagerAdapter {

    private Context context;
    private List<ImageView> imageViews;

    public MyAdapter(Context context, List<ImageView> imageViews) {
        this.context = context;
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position);
        // The same ImageView instances are added again when a page is recreated. Removing them in
        // destroyItem keeps each view without a parent before it is re-added.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
