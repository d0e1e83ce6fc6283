package com.zalmevex.yb.hhxy.view.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 * <p>Only one dialog exists at a time: each create closes the previous one, and disMissDialog
 * closes whichever is showing.
 */
public class CustomProgressDialog extends Dialog {

    /**
     * The one shared dialog, or null when none is open. Because it is static, it holds the
     * activity it was built with until it is dismissed.
     */
    private static CustomProgressDialog customProgressDialog = null;

    private TextView tvMsg;

    private CustomProgressDialog(Context context) {
        super(context);
        // This has to come before setContentView, which is called at the end of this constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);

        // The view is built in code: a spinner with the message under it on a dark rounded box.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth((int) (120 * density));
        GradientDrawable bg = new GradientDrawable();
        // Alpha 0xCC is 204 of 255, so the black box is about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackgroundDrawable(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));

        tvMsg = new TextView(context);
        tvMsg.setTextColor(Color.WHITE);
        tvMsg.setTextSize(14);
        tvMsg.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        msgParams.topMargin = (int) (10 * density);
        layout.addView(tvMsg, msgParams);

        setContentView(layout);
        // Transparent window so only the rounded box shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setMessage(String message) {
        tvMsg.setText(message);
    }

    /**
     * Shows the loading dialog with message; back or a tap outside it closes it.
     */
    public static CustomProgressDialog createDialog(Context context, String message) {
        return show(context, message, true);
    }

    /**
     * Same dialog, but a tap outside does not close it (back still does); used while a search or
     * a page load must not be interrupted by a stray touch.
     */
    public static CustomProgressDialog createDialog2(Context context, String message) {
        return show(context, message, false);
    }

    private static CustomProgressDialog show(Context context, String message, boolean touchOutside) {
        // The previous dialog is closed first, even when the new one cannot be shown below.
        disMissDialog();
        // A dialog needs an Activity window; an application context or a closing screen gets none.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            // Callers get null here and must allow for it.
            return null;
        }
        try {
            customProgressDialog = new CustomProgressDialog(context);
            customProgressDialog.setMessage(message);
            // Back closes the dialog in both variants. Only the touchOutside flag differs between
            // them.
            customProgressDialog.setCancelable(true);
            customProgressDialog.setCanceledOnTouchOutside(touchOutside);
            customProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // Reset so that disMissDialog never acts on a dialog that failed to show.
            customProgressDialog = null;
        }
        return customProgressDialog;
    }

    /**
     * Closes the shared dialog if one is showing; safe to call when there is none.
     */
    public static void disMissDialog() {
        if (customProgressDialog != null) {
            try {
                if (customProgressDialog.isShowing()) {
                    customProgressDialog.dismiss();
                }
            } catch (Exception e) {
                // The owning activity may already be gone; the dialog is dropped either way.
                e.printStackTrace();
            }
            // Cleared whether or not dismiss succeeded, so the next create starts from nothing.
            customProgressDialog = null;
        }
    }
}
