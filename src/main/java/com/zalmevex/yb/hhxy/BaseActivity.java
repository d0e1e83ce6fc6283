/*
 * Base screen that wraps each subclass in a shared title bar. onCreate installs the common_title
 * layout, tints the status bar, looks up the title text, the left and right buttons and the
 * content container, and makes the left button finish the screen. Subclasses then call one of the
 * setContentLayout overloads to add their own view into that container, and use the title and
 * button helpers to adjust the bar. onResume and onPause forward to the push and analytics SDKs
 * before the superclass call, and catch any exception so a failing SDK does not stop the
 * lifecycle.
 */
package com.zalmevex.yb.hhxy;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.zalmevex.yb.hhxy.model.utils.ToastUtil;
import com.zalmevex.yb.hhxy.view.view.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    /**
     * Last view inflated by a setContentLayout resource overload; null until one runs, and not set
     * by the View overload.
     */
    private View contentView;
    private LinearLayout ly_content;
    private TextView tv_title;
    private TextView btn_left, btn_right;
    private RelativeLayout titleView;

    @Override
    protected void onResume() {
        // If the push call throws, the analytics call is skipped and the exception is only
        // printed, so super.onResume below is still reached.
        try {
            JPushInterface.onResume(this);
            MobclickAgent.onResume(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        try {
            JPushInterface.onPause(this);
            MobclickAgent.onPause(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView below, since Android only accepts window features before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        overridePendingTransition(R.anim.zoomin, R.anim.zoomou);
        super.onCreate(savedInstanceState);

        // 设置布局内容
        setContentView(R.layout.common_title);

        //修改系统状态栏
        StatusBarCompat.compat(this, getResources().getColor(R.color.base_color));

        // These lookups need the common_title layout set above; before onCreate has run the fields
        // are null, and the null-checking helpers below silently do nothing.
        titleView = (RelativeLayout) findViewById(R.id.titleView);
        tv_title = (TextView) titleView.findViewById(R.id.tv_title);
        btn_left = (TextView) titleView.findViewById(R.id.btn_left);
        btn_right = (TextView) titleView.findViewById(R.id.btn_right);
        ly_content = (LinearLayout) findViewById(R.id.ly_content);
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Inflates without a parent, so the root's own layout params are replaced by MATCH_PARENT in
     * both directions, clears its background and appends it to the container. Each call adds
     * another child; nothing already there is removed.
     */
    public void setContentLayout(int resId) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(resId, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.contentView.setLayoutParams(layoutParams);
        this.contentView.setBackgroundDrawable(null);
        if (this.ly_content != null)
            this.ly_content.addView(contentView);
    }

    /**
     * Same as the one-argument overload, but paints the inflated view with a colour instead of
     * clearing it; color is a resource id resolved through getResources().
     */
    public void setContentLayout(int resId, int color) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(resId, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.contentView.setLayoutParams(layoutParams);
        this.contentView.setBackgroundColor(getResources().getColor(color));
        if (this.ly_content != null) {
            this.ly_content.addView(contentView);
        }
    }

    /**
     * Colours the container itself, behind any content added to it; needs onCreate to have run.
     */
    public void setContentBg(int color) {
        this.ly_content.setBackgroundColor(getResources().getColor(color));
    }

    /**
     * Adds the caller's view with its own layout params and leaves contentView untouched, so
     * getLyContentView still returns the last inflated view.
     */
    public void setContentLayout(View view) {
        if (this.ly_content != null)
            this.ly_content.addView(view);
    }

    public View getLyContentView() {
        return contentView;
    }

    public TextView getbtn_left() {
        return btn_left;
    }

    public TextView getbtn_right() {
        return btn_right;
    }

    /**
     * Takes a plain string; the int overload below resolves a string resource first.
     */
    public void setTitle(String text) {
        if (tv_title != null)
            tv_title.setText(text);
    }

    @Override
    public void setTitle(int id) {
        tv_title.setText(getString(id));
    }

    public void setbtn_leftRes(int id) {
        if (btn_left != null)
            btn_left.setBackgroundResource(id);
    }

    public void setbtn_leftRes(Drawable drawable) {
        if (btn_left != null)
            btn_left.setBackgroundDrawable(drawable);
    }

    public void setbtn_rightRes(int id) {
        if (btn_right != null)
            btn_right.setBackgroundResource(id);
    }

    public void setbtn_rightRes(Drawable drawable) {
        if (btn_right != null)
            btn_right.setBackgroundDrawable(drawable);
    }

    /**
     * GONE takes the bar out of the layout, not just out of sight.
     */
    public void hideTitleView() {
        if (titleView != null)
            titleView.setVisibility(TextView.GONE);
    }

    public void hidebtn_left() {
        if (btn_left != null)
            btn_left.setVisibility(TextView.GONE);
    }

    public void visibleBtn_right() {
        if (btn_right != null)
            btn_right.setVisibility(TextView.VISIBLE);
    }

    /**
     * Unlike most helpers here, the text getters and setters below do not null-check, so they need
     * onCreate to have run.
     */
    public String getRightText() {
        return btn_right.getText().toString();
    }

    public void setRightText(String text) {
        btn_right.setText(text);
    }

    public void setLeftText(String text) {
        btn_left.setText(text);
    }

    /**
     * Short toast shown with this activity as context.
     */
    public void toastInfo(String string) {
        ToastUtil.showShort(this, string);
    }

}
