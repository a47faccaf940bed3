/*
 * Stand-in for the UMeng SDK (com.umeng.*), a sign-in and share service that no registry here
 * serves: WeChat starts it with its answer; the extras go, as the profile map, to the waiting
 * WeChat sign-in.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMShareAPI api = UMShareAPI.get(this);
        UMAuthListener listener = api.wxListener;
        api.wxListener = null;
        Bundle extras = getIntent().getExtras();
        if (listener != null && extras != null) {
            Map<String, String> data = new HashMap<String, String>();
            for (String key : extras.keySet()) {
                data.put(key, String.valueOf(extras.get(key)));
            }
            listener.onComplete(SHARE_MEDIA.WEIXIN, 0, data);
        }
        finish();
    }
}
