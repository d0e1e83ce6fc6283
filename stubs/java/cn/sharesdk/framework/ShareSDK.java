// Stand-in for ShareSDK's entry class: there is no ShareSDK service, the calls are only logged.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
    private static final String TAG = "ShareSDK";

    public static void initSDK(Context context) {
        Log.i(TAG, "initSDK " + context.getPackageName());
    }

    public static void logDemoEvent(int type, Object platform) {
        Log.d(TAG, "event " + type + " " + platform);
    }
}
