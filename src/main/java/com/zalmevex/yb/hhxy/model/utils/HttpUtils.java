package com.zalmevex.yb.hhxy.model.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET off the main thread.
 */
public class HttpUtils {

    /**
     * 5 s for connecting and 5 s per read, so a stalled request ends in null instead of hanging.
     */
    private static final int TIMEOUT = 5000;

    public interface CallBack {
        /**
         * Runs on the request thread, not the main thread; result is null when the request
         * failed.
         */
        void onRequestComplete(String result);
    }

    /**
     * 异步GET: reads the whole body as UTF-8 on a new thread and hands it to callBack.
     */
    public static void doGetAsyn(final String urlStr, final CallBack callBack) {
        new Thread() {
            @Override
            public void run() {
                // The request must stay off the main thread, where Android throws
                // NetworkOnMainThreadException.
                String result = doGet(urlStr);
                // A null callBack still runs the request and drops the result.
                if (callBack != null) {
                    callBack.onRequestComplete(result);
                }
            }
        }.start();
    }

    /**
     * @return the body of a 200 reply, or null
     */
    private static String doGet(String urlStr) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(urlStr).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any status other than 200 gives null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
