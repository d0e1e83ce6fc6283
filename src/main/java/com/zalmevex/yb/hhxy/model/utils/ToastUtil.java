/*
 * Shows short toasts in three forms: plain text from a custom layout, text from a string resource,
 * and three centred variants that differ only in the image drawn behind the text. Toasts must be
 * created on a thread with a Looper, such as the main thread.
 */
package com.zalmevex.yb.hhxy.model.utils;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevex.yb.hhxy.R;

/**
 * 吐司工具
 */

public class ToastUtil {

    /**
     * Uses normal_toast_layout and keeps the default toast position.
     */
    public static void showShort(Context context,String info){
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        View mView = View.inflate(context, R.layout.normal_toast_layout, null);
        TextView toastText = (TextView) mView.findViewById(R.id.toast_text);
        toastText.setText(info);
        toast.setView(mView);
        toast.show();
    }

    /**
     * info is a string resource id, not a number to display.
     */
    public static void showShort(Context context,int info){

        Toast.makeText(context,info,Toast.LENGTH_SHORT).show();
    }

    public static void showShortTrue(Context context,String info){
        showToastWithIco(context,info,R.drawable.true_taost_bg);
    }

    public static void showShortError(Context context,String info){
        showToastWithIco(context,info,R.drawable.error_taost_bg);
    }

    public static void showShortWarn(Context context,String info){
        showToastWithIco(context,info,R.drawable.warn_taost_bg);
    }

    /**
     * Shared by the three variants above: it inflates toast_layout, sets the text and background
     * image, and centres the toast with no offset.
     */
    private static void showToastWithIco(@NonNull Context context, @NonNull String info, @DrawableRes @NonNull int bgRes){
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        View mView = View.inflate(context, R.layout.toast_layout, null);
        TextView text = (TextView) mView.findViewById(R.id.toast_text);
        ImageView toastImg = (ImageView) mView.findViewById(R.id.toast_bg);

        text.setText(info);
        toastImg.setImageResource(bgRes);
        toast.setView(mView);
        toast.show();

    }
}
