/*
 * Issues HTTP GET requests through xUtils and reports each outcome to a caller's Handler, as a
 * Message whose what is the caller's code and whose obj is the response body, or as an empty
 * message with what -1 on failure. Every variant except the last dismisses the shared
 * CustomProgressDialog, and shows a toast on error when the network is unavailable. The cached
 * variants gather the body from the cache and the network into one field, then post it once when
 * the request finishes. The last variant only sets the 12-hour cache and hands the caller's own
 * callback to xUtils.
 */
package com.zalmevex.yb.hhxy.model.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zalmevex.yb.hhxy.view.view.CustomProgressDialog;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 请求网络工具类
 */

public class XutilsGet {
    /**
     * Lazily created shared instance; the class holds no other state, so every caller uses the
     * same stateless object.
     */
    private static XutilsGet util;

    /**
     * The lock is taken only while the instance is still null, so later calls return the existing
     * object without synchronizing.
     */
    public static XutilsGet getInstance() {
        if (util == null) {
            synchronized (XutilsGet.class) {
                if (util == null) {
                    util = new XutilsGet();
                }
            }
        }
        return util;
    }


    /**
     * Sends the body as a String in message.obj under the caller's what. Because failures arrive
     * as what -1, a caller using -1 as its own code could not tell success from error.
     */
    public void getHttp(final Context context, String url, final Handler handler, final int what) {
        RequestParams params = new RequestParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is closed before the message is posted, so the handler runs with the
                // dialog already gone.
                CustomProgressDialog.disMissDialog();
                Message message = new Message();
                message.what = what;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                CustomProgressDialog.disMissDialog();
                // The handler receives only the code -1; the cause is not passed on.
                handler.sendEmptyMessage(-1);
                // The toast appears only when no network is available; other failures, such as
                // server errors, reach the caller only as -1.
                if (!Utils.IsNetWorkEnable(context)) {
                    Toast.makeText(context, "您的网络无法使用,请开启网络连接后重试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * Same flow as getHttp, but the caller builds the RequestParams, so the query parameters and
     * headers come from outside; the error message is also logged.
     */
    public void getMapHttp(final Context context, RequestParams params, final Handler handler, final int what) {
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                CustomProgressDialog.disMissDialog();
                Message message = new Message();
                message.what = what;
                message.obj = result;
                handler.sendMessage(message);
            }

            @Override
            public void onError(Throwable cause, boolean isOnCallback) {
                Log.i("info", "responseMsg==" + cause.getMessage());
                CustomProgressDialog.disMissDialog();
                handler.sendEmptyMessage(-1);
                if (!Utils.IsNetWorkEnable(context)) {
                    Toast.makeText(context, "您的网络无法使用,请开启网络连接后重试!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Keeps responses cached for 1000 × 3600 × 12 = 43,200,000 ms (12 hours) and gives up
     * connecting after 5,000 ms.
     */
    public void getCatchHttp(final Context context, String url, final Handler handler, final int what) {
        RequestParams params = new RequestParams(url);
        //缓存12小时
        params.setCacheMaxAge(1000L * 3600 * 12);
        //连接超时
        params.setConnectTimeout(5 * 1000);
        x.http().get(params, new Callback.CacheCallback<String>() {

            private boolean hasError = false;
            // Latest body seen, from the cache or the network; onFinished posts it once.
            private String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }

            @Override
            public void onSuccess(String result) {
                // A null network body keeps whatever the cache supplied.
                if (result != null) {
                    this.result = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                // After this -1, onFinished can still post a cached body, so on a failed refresh
                // the handler may receive -1 and then the older cached data.
                handler.sendEmptyMessage(-1);
                if (!Utils.IsNetWorkEnable(context)) {
                    Toast.makeText(context, "您的网络无法使用,请开启网络连接后重试!", Toast.LENGTH_SHORT).show();
                }
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    String responseMsg = httpEx.getMessage();
                    Log.i("info", "responseMsg==" + responseMsg);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // onFinished runs once every other callback is done, so the dialog is closed here
                // for success and failure alike; with no cache and a failed request, only the -1
                // is ever sent.
                CustomProgressDialog.disMissDialog();
                if (result != null) {
                    Message message = new Message();
                    message.what = what;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Unlike the other overload, sets no connect timeout and lets the caller decide whether the
     * cache is used.
     */
    public void getCatchHttp(final Context context, String url, final Handler handler, final int what, final boolean isCache) {
        RequestParams params = new RequestParams(url);
        //缓存12小时
        params.setCacheMaxAge(1000L * 3600 * 12);
        x.http().get(params, new Callback.CacheCallback<String>() {

            private boolean hasError = false;
            private String result = null;

            @Override
            public boolean onCache(String result) {
                this.result = result;
                // Returning true makes xUtils use the cached body without a network request; false
                // keeps it only as a fallback and fetches fresh data.
                return isCache;
            }

            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    this.result = result;
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                hasError = true;
                handler.sendEmptyMessage(-1);
                if (!Utils.IsNetWorkEnable(context)) {
                    Toast.makeText(context, "您的网络无法使用,请开启网络连接后重试!", Toast.LENGTH_SHORT).show();
                }
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    String responseMsg = httpEx.getMessage();
                    Log.i("info", "responseMsg==" + responseMsg);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                CustomProgressDialog.disMissDialog();
                if (result != null) {
                    Message message = new Message();
                    message.what = what;
                    message.obj = result;
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * Applies the same 12-hour cache but does no dialog, handler or toast handling; the given
     * callback receives every event.
     */
    public void getCallBackCacheHttp(String url, Callback.CacheCallback<String> callback) {
        RequestParams params = new RequestParams(url);
        params.setCacheMaxAge(1000L * 3600 * 12);
        x.http().get(params, callback);
    }
}
