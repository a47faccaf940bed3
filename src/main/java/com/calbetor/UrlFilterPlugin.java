/*
 * Cordova plugin that intercepts WebView navigation. It downloads and opens, on a background
 * thread, http and https URLs whose last path segment maps to a known document MIME type. It sends
 * tel: URLs to the system handler and leaves everything else for the WebView to load. ChildThread
 * chains FileOpenUtil.downloadFile and getFileIntent, then starts the viewer from the application
 * context passed in here.
 */
package com.calbetor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import org.apache.cordova.CordovaPlugin;

/**
 *  URL过滤器,用以控制电话，文档的url分发
 */
public class UrlFilterPlugin extends CordovaPlugin {

    private static final String TAG = "UrlFilter";

    /**
     * 销毁视图是调用，例如返回上一页或跳转其他页！！！
     */
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Web视图加载过程中的页面重定向
     *
     * @param mURL 页面URL
     * @return (文档和电话返回true，其他返回false)
     */
    public boolean onOverrideUrlLoading(final String mURL)
    {
        Log.i(TAG, mURL);
        if (mURL.startsWith("http:") || mURL.startsWith("https:"))
        {
            final Context ctx = cordova.getActivity().getApplicationContext();
            // This is the text after the last slash with any query string included; getFileType's
            // contains test still finds an extension followed by a query string.
            String fileName = mURL.substring(mURL.lastIndexOf("/") + 1);
            FileOpenUtil fo = new FileOpenUtil();
            String fileType = fo.getFileType(ctx, fileName);
            if(fileType != null && !"".equals(fileType)){
                Toast.makeText(ctx, "正在下载……", Toast.LENGTH_LONG).show();
                // Returning true stops the WebView from loading the document itself, while the
                // download and open run off the main thread.
                new ChildThread(ctx, mURL, fileName).start();
                return true;
            }else{
                return false;
            }
        }
        else if (mURL.startsWith("tel:"))
        {
            // ACTION_VIEW on a tel: URI shows the dialer with the number filled in, without
            // placing the call.
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mURL));
            cordova.getActivity().startActivity(intent);
            return true;
        }
        else
        {
            return false;
        }
    }

    public Boolean shouldAllowBridgeAccess(String url){
        return super.shouldAllowBridgeAccess(url);
    }

    /**
     * 打开文件子线程
     */
    class ChildThread extends Thread
    {
        private static final String CHILD_TAG = "ChildThread";

        Context _ctx;
        String _url;
        String _fileName;
        public ChildThread(Context ctx, String url, String fileName)
        {
            this._ctx = ctx;
            this._url = url;
            this._fileName = fileName;
        }

        @Override
        public void run()
        {
            boolean flag = true;
            // The loop body runs once, because flag is set to false at the end of the first pass.
            while (flag)
            {
                try
                {
                    try
                    {
                        FileOpenUtil fo = new FileOpenUtil();
                        File file = fo.downloadFile(_ctx, _url);
                        try
                        {
                            // A null file from a failed download also lands in the catch below,
                            // because getFileIntent reads its name.
                            Intent openIntent = fo.getFileIntent(_ctx, file);
                            _ctx.startActivity(openIntent);
                        }
                        catch (Exception ex)
                        {
                            Log.e(TAG, "Got an error message from the child thread - " + ex);
                            // This thread has no Looper: the toast is shown on the main thread.
                            cordova.getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(_ctx, "请确认已安装支持此文档的应用", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    catch (ActivityNotFoundException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                catch (Exception ex)
                {
                    Log.e(TAG, ex.toString());
                }
                flag = false;
            }
        }
    }
}
