/*
 * Downloads the package at Utils.downUrl on a worker thread and writes it to the app's "download"
 * folder, falling back to internal files. The result is posted to a main-thread handler, which
 * either shows a failure toast or opens the system installer, then stops the service for that
 * start. Utils must set downUrl and APPName before the service is started, because onStartCommand
 * reads them right away.
 */
package com.zalmevex.yb.hhxy.model.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zalmevex.yb.hhxy.model.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装应用: downloads Utils.downUrl into the app's download folder on a background thread,
 * then hands the package to the installer and stops.
 */
public class UpdataService extends Service {

    private static final String TAG = "UpdataService";
    /**
     * One 10-second limit, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * Bound to the main looper, so toasts and startActivity run on the UI thread rather than the
     * download thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound; a null binder refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Both static fields are read once per start; a null downUrl throws here, before any
        // thread exists.
        final String url = Utils.downUrl.trim();
        final String appName = Utils.APPName;
        Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
        new Thread() {
            @Override
            public void run() {
                final File file = download(url, appName);
                // Results go back to the main thread, where the toast and the installer start.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                        } else {
                            install(file);
                        }
                        // stopSelf(startId) stops the service only if no later start request has
                        // arrived.
                        stopSelf(startId);
                    }
                });
            }
        }.start();
        // If the process is killed, the service is not restarted and the download is not retried.
        return START_NOT_STICKY;
    }

    /**
     * 下载: the file is named after the last part of the address' path.
     *
     * @return the downloaded file, or null when the download failed
     */
    private File download(String urlStr, String appName) {
        File dir = getExternalFilesDir("download");
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead.
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        File file = null;
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            // For example, ".../app/hhxy.apk" saves as hhxy.apk; an address with no path segment
            // throws, which is caught and returns null.
            file = new File(dir, Uri.parse(urlStr).getLastPathSegment());
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A non-200 reply returns before the output file is created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, appName + " 下载失败, HTTP " + conn.getResponseCode());
                return null;
            }
            // This is -1 when the server sends no length, and progress logging is then skipped.
            int total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                done += len;
                // 进度: logged at each whole percent when the size is known.
                if (total > 0) {
                    // done is a long, so done*100 cannot overflow; for example, 4096 of 8192 bytes
                    // logs 50%.
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        Log.i(TAG, appName + " 下载进度 " + percent + "%");
                    }
                }
            }
            Log.i(TAG, appName + " 下载完成 " + file.getAbsolutePath());
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                // Removes any partial file so a truncated package is never kept.
                file.delete();
            }
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 安装: hands the package to the system installer.
     */
    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the activity is started from a Service context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
