package com.zalmevex.yb.hhxy.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.zalmevex.yb.hhxy.model.bean.PicEntity;
import com.zalmevex.yb.hhxy.model.bean.UpdateBean;
import com.zalmevex.yb.hhxy.model.bean.UserInfoBean;
import com.zalmevex.yb.hhxy.model.service.UpdataService;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用工具: login state, cache, links, lists for MobileOfficeActivity and the update dialog.
 */
public class Utils {

    /**
     * Name and address of the package UpdataService downloads; set just before the service is
     * started.
     */
    public static String APPName;
    /**
     * Written on the main thread by the update dialog and read by UpdataService on the main thread
     * too, before its worker starts.
     */
    public static String downUrl;

    private static Utils instance;

    /**
     * Utils keeps no instance state, so every caller can share this one object.
     */
    public static Utils getInstance() {
        if (instance == null) {
            synchronized (Utils.class) {
                if (instance == null) {
                    instance = new Utils();
                }
            }
        }
        return instance;
    }

    /**
     * True when the reply's "status" is the string "true"; a reply that is not JSON counts as
     * false.
     */
    public boolean state(String json) {
        try {
            // Only the text "true" counts; getString turns a JSON boolean true into "true" as
            // well. A null or empty reply parses to null, and the resulting exception also gives
            // false.
            return "true".equals(JSON.parseObject(json).getString("status"));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 当前登录用户, stored by the login screen as the cache object "userInfo"; null when nobody
     * has logged in.
     */
    public UserInfoBean getUserInfo(Context context) {
        // The cast throws if something other than a UserInfoBean is stored under "userInfo".
        return (UserInfoBean) aCache(context).getAsObject("userInfo");
    }

    public ACache aCache(Context context) {
        // Each call builds a new ACache over the same folder, so instances are interchangeable.
        return ACache.get(context);
    }

    /**
     * Opens the address in the browser. A context that is not an Activity needs a new task.
     */
    public void openUrl(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // With no app able to open the address, startActivity throws ActivityNotFoundException.
        context.startActivity(intent);
    }

    /**
     * One row per text: title text[i], url url[i], id img[i] (a drawable name). Without img the
     * id is "1", which MobileOfficeActivity shows without an icon.
     */
    public List<PicEntity> getListData(String[] img, String[] text, String[] url) {
        List<PicEntity> list = new ArrayList<PicEntity>();
        // text sets the row count; url, and img when not null, must be at least as long, or the
        // loop throws.
        for (int i = 0; i < text.length; i++) {
            PicEntity entity = new PicEntity();
            entity.setId(img == null ? "1" : img[i]);
            entity.setTitle(text[i]);
            entity.setUrl(url[i]);
            list.add(entity);
        }
        return list;
    }

    /**
     * 根据资源名获取资源id, e.g. getId("home_xxjj", "drawable", context); 0 when there is none.
     */
    public static int getId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 网络是否可用: true when there is an active, connected network.
     */
    public static boolean IsNetWorkEnable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only the active network is checked; null means there is none.
        return info != null && info.isConnected();
    }

    /**
     * 过滤搜索框的输入: keeps letters, digits, Chinese characters and spaces.
     */
    public static String stringFilter(String str) {
        return str.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5 ]", "");
    }

    /**
     * 屏幕宽高 in pixels: {width, height}.
     */
    public static int[] getWindowWH(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // getMetrics reports the app's display area, which can be smaller than the physical
        // screen.
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * 版本更新对话框: shows what is new; "更新" downloads and installs the package through
     * UpdataService.
     */
    public void MaterialDialogDefault(final Activity activity, final UpdateBean updateBean, BaseAnimatorSet bas_in, BaseAnimatorSet bas_out) {
        final NormalDialog dialog = new NormalDialog(activity);
        dialog.content(updateBean.getContent())
                .btnTextColor(Color.parseColor("#4385F5"), Color.parseColor("#4385F5"))
                .isTitleShow(false)
                .contentGravity(Gravity.CENTER_VERTICAL)
                .btnText("取消", "更新")
                .showAnim(bas_in)
                .dismissAnim(bas_out)
                .show();
        dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Set before startService because the service reads these fields when its
                        // command arrives.
                        downUrl = updateBean.getUrl();
                        // The downloaded package is named after this app's label.
                        APPName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
                        activity.startService(new Intent(activity, UpdataService.class));
                        dialog.dismiss();
                    }
                });
    }
}
