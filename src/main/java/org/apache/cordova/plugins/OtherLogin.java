/*
 * Fetches a user's profile from WeChat or QQ through the social SDK and hands it back to
 * JavaScript. The second argument chooses the platform. The callback context is kept in a field
 * that each call overwrites, and the asynchronous listener reads that field when the SDK responds.
 * Success returns the SDK's profile map as JSON. Failure returns a JSON object holding flag 0 and
 * the error message, also through success. Cancel only shows a toast, and any other platform name
 * does nothing.
 */
package org.apache.cordova.plugins;

import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class OtherLogin extends CordovaPlugin{

    private static final String TAG = "OtherLogin";

    public CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        this.callbackContext=callbackContext;
        // The first argument's value is unused, but reading it makes the call throw a
        // JSONException when the argument is missing.
        args.getString(0);
        String name = args.getString(1);
        final UMShareAPI umShareAPI = UMShareAPI.get(cordova.getActivity());
        // Matching is exact and case-sensitive; null or any other name falls through, and the call
        // returns with no result.
        if("weixin".equals(name)){
            umShareAPI.getPlatformInfo(cordova.getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    // The toast uses a context held in a static field of the analytics SDK rather
                    // than the activity; the profile map is passed through unchanged as a JSON
                    // object string.
                    Toast.makeText(UMSLEnvelopeBuild.mContext, "成功了", Toast.LENGTH_LONG).show();
                    String str = JSONObject.toJSONString(map);
                    OtherLogin.this.callbackContext.success(str);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    // Errors are reported through success rather than error, so JavaScript must
                    // check for flag 0, as in {"flag":0,"msg":"..."} with msg taken from the
                    // throwable.
                    Toast.makeText(UMSLEnvelopeBuild.mContext, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    Map<String, Object> errMap = new HashMap<String, Object>();
                    errMap.put("flag", 0);
                    errMap.put("msg", throwable.getMessage());
                    String str = JSONObject.toJSONString(errMap);
                    OtherLogin.this.callbackContext.success(str);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    // Cancelling only shows a toast, leaving the callback context unanswered.
                    Toast.makeText(UMSLEnvelopeBuild.mContext, "取消了", Toast.LENGTH_LONG).show();
                }


            });
        }else if("qq".equals(name)){
            // This listener mirrors the WeChat one exactly and differs only in the platform passed
            // to the SDK.
            umShareAPI.getPlatformInfo(cordova.getActivity(), SHARE_MEDIA.QQ, new UMAuthListener() {
                @Override
                public void onStart(SHARE_MEDIA share_media) {

                }

                @Override
                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                    Toast.makeText(UMSLEnvelopeBuild.mContext, "成功了", Toast.LENGTH_LONG).show();
                    String str = JSONObject.toJSONString(map);
                    OtherLogin.this.callbackContext.success(str);
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    Toast.makeText(UMSLEnvelopeBuild.mContext, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                    Map<String, Object> errMap = new HashMap<String, Object>();
                    errMap.put("flag", 0);
                    errMap.put("msg", throwable.getMessage());
                    String str = JSONObject.toJSONString(errMap);
                    OtherLogin.this.callbackContext.success(str);
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    Toast.makeText(UMSLEnvelopeBuild.mContext, "取消了", Toast.LENGTH_LONG).show();
                }
            });
        }
        // True is returned at once; any result arrives later from the listener.
        return  true;
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) { return super.shouldAllowBridgeAccess(url); }

}
