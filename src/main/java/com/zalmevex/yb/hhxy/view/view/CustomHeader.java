/*
 * Shows the pull state as a spinner beside a grey label, built in code, not from XML.
 * PullToRefreshLayout calls onStart when loading begins and onFinish when it ends; the which
 * argument selects refresh or load-more wording, and result selects success or failure.
 */
package com.zalmevex.yb.hhxy.view.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

/**
 * 下拉刷新 / 上拉加载的提示头
 * <p>The same view serves as refresh header and load-more footer; PullToRefreshLayout tells it
 * which one through the which argument.
 */
public class CustomHeader extends LinearLayout implements PullToRefreshLayout.OnPullProcessListener {

    private TextView tvState;
    private ProgressBar progressBar;

    public CustomHeader(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Height is at least 50dp, e.g. 100px at density 2.
        setMinimumHeight((int) (50 * density));

        // The small spinner stays hidden until onStart; the label starts empty.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        int size = (int) (20 * density);
        LayoutParams barParams = new LayoutParams(size, size);
        barParams.rightMargin = (int) (8 * density);
        addView(progressBar, barParams);

        tvState = new TextView(context);
        tvState.setTextSize(14);
        tvState.setTextColor(Color.GRAY);
        addView(tvState, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onStart(View v, int which) {
        progressBar.setVisibility(View.VISIBLE);
        // Any which other than REFRESH gets the load-more text.
        if (which == PullToRefreshLayout.REFRESH) {
            tvState.setText("正在刷新...");
        } else {
            tvState.setText("正在加载...");
        }
    }

    @Override
    public void onFinish(View v, int which, int result) {
        progressBar.setVisibility(View.GONE);
        boolean refresh = which == PullToRefreshLayout.REFRESH;
        // Every result other than SUCCEED counts as a failure.
        if (result == PullToRefreshLayout.SUCCEED) {
            tvState.setText(refresh ? "刷新成功" : "加载成功");
        } else {
            tvState.setText(refresh ? "刷新失败" : "加载失败");
        }
    }

}
