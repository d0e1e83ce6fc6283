/*
 * Reads the installed versionCode from PackageManager and returns 0 when the package lookup fails.
 */
package com.zalmevex.yb.hhxy.model.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    /**
     * 获取当前安装的版本号 (versionCode); 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
