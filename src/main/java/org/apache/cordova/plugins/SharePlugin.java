/*
 * Opens the social SDK's share panel with QQ and WeChat as targets. It shares the text hello with
 * the app's share drawable as the image. Registering as the activity-result callback lets the
 * plugin see the result of the share activity. The share listener's methods are all empty, so the
 * JavaScript caller receives no result from either path.
 */
package org.apache.cordova.plugins;

import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.alvania.lcnky.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class SharePlugin extends CordovaPlugin {
    CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // The share app's result reaches onActivityResult only through Cordova's callback.
        cordova.setActivityResultCallback(this);
        UMImage image = new UMImage(cordova.getActivity(), R.drawable.share);
        // The builder collects text, image, the two platforms and the listener, and open then
        // shows the panel.
        new ShareAction(cordova.getActivity()).withText("hello").withMedia(image).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {

            }
        }).open();

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a result code of 400 triggers the long toast, whose text says the app is not
        // installed and asks the user to download it; other codes pass silently.
        if (400 == resultCode) {
            Toast.makeText(cordova.getActivity(), "该应用未安装，请下载", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) { return super.shouldAllowBridgeAccess(url); }

}
