/*
 * Stand-in for the UMeng SDK (com.umeng.*), a sign-in and share service that no registry here
 * serves. getPlatformInfo opens the platform's app when it is on the device and keeps the
 * listener until WeChat answers through WXCallbackActivity; it reaches no server.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI api;

    /** The WeChat sign-in waiting for WXCallbackActivity. */
    public UMAuthListener wxListener;

    public static UMShareAPI get(Context context) {
        if (api == null) {
            api = new UMShareAPI();
            UMSLEnvelopeBuild.mContext = context.getApplicationContext();
        }
        return api;
    }

    /** The listener hears back on the main thread, as with the SDK. */
    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA media, final UMAuthListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onStart(media);
                Intent app = launchIntent(activity, media);
                if (app == null) {
                    listener.onError(media, 0, new Throwable(media + " is not installed"));
                    return;
                }
                if (media == SHARE_MEDIA.WEIXIN) {
                    wxListener = listener;
                }
                activity.startActivity(app);
            }
        });
    }

    /** The platform app's launcher, or null when it is not on the device. */
    static Intent launchIntent(Context context, SHARE_MEDIA media) {
        return context.getPackageManager().getLaunchIntentForPackage(packageOf(media));
    }

    static String packageOf(SHARE_MEDIA media) {
        return media == SHARE_MEDIA.QQ ? "com.tencent.mobileqq" : "com.tencent.mm";
    }
}
