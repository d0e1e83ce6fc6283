/*
 * Holds a centred label and a centred small spinner in one frame and swaps them: showProgress for
 * while a location is fetched, hideProgress afterwards. It starts showing the label.
 */
package com.zalmevex.yb.hhxy.view.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 定位按钮
 * <p>Shows the label "定位", or a small spinner while a location is being fetched. Clicks are set on
 * the button itself; its children are not clickable.
 */
public class LocationButton extends FrameLayout {

    private TextView tvLocation;
    private ProgressBar progressBar;

    public LocationButton(Context context) {
        this(context, null);
    }

    public LocationButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors pass null attrs and style 0 through to this one, so all build the
     * same children.
     */
    public LocationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;

        tvLocation = new TextView(context);
        tvLocation.setText("定位");
        tvLocation.setTextSize(12);
        tvLocation.setTextColor(Color.DKGRAY);
        tvLocation.setGravity(Gravity.CENTER);
        addView(tvLocation, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        int size = (int) (20 * density);
        addView(progressBar, new LayoutParams(size, size, Gravity.CENTER));

        // The frame takes the touches, and its unclickable children pass them on to it.
        setClickable(true);
    }

    /**
     * Spinner on, label off.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the label's space, so the button does not shrink while the spinner
        // shows.
        tvLocation.setVisibility(View.INVISIBLE);
    }

    /**
     * Label on, spinner off.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        tvLocation.setVisibility(View.VISIBLE);
    }
}
