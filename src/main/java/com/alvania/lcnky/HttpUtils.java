/*
 * Sends a form-encoded POST on a worker thread and hands the UTF-8 reply text to an optional
 * callback. doPostAsyn starts the thread, and the thread calls doPost. doPost writes the body,
 * reads the whole reply and disconnects even when a step throws. A failure is only printed, so the
 * callback is not called at all in that case.
 */
package com.alvania.lcnky;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    public interface CallBack {
        void onRequestComplete(String result);
    }

    /**
     * 异步POST: sends params as a form body on a new thread; the response text goes to callBack
     * when one is given.
     */
    public static void doPostAsyn(final String urlStr, final String params, final CallBack callBack) throws Exception {
        // Each call starts its own thread, so callBack runs off the caller's thread and must post
        // to the main thread before it touches any views.
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = doPost(urlStr, params);
                    if (callBack != null) {
                        callBack.onRequestComplete(result);
                    }
                } catch (Exception e) {
                    // Every failure from doPost ends here, and the caller gets no sign of it.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static String doPost(String urlStr, String params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // setDoOutput must come before getOutputStream, which throws if output is not enabled.
        conn.setDoOutput(true);
        try {
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            // getInputStream throws when the status is 400 or above, so such replies reach the
            // catch in doPostAsyn and are not returned.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                result.write(buf, 0, len);
            }
            in.close();
            // All the bytes are collected before decoding, so a multi-byte character split across
            // two 1024-byte reads still decodes whole.
            return result.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
