/*
 * Links a user name to this device for push messages. It takes the name from the first argument
 * and reads the push service's device id. When the id is present, it posts both to the alias
 * endpoint in the background.
 */
package org.apache.cordova.plugins;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alvania.lcnky.HttpUtils;
import com.alvania.lcnky.Utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class LoginPlugin extends CordovaPlugin {

    private static final String TAG = "LoginPlugin";

    CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        this.callbackContext = callbackContext;
        String username = args.getString(0);
        Map<String, String> params = new HashMap<String, String>();

        String regid = PushServiceFactory.getCloudPushService().getDeviceId();
        // Calling equals on the literal tolerates null, so a missing or empty id simply skips the
        // request.
        if (!"".equals(regid) && regid != null) {
            params.put("userId", username);
            params.put("regId", regid);
            try {
                // Exceptions thrown while starting the post are printed and swallowed, so the
                // caller sees no difference.
                HttpUtils.doPostAsyn(Utils.ALIAS_URL, Utils.getParams(params), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returning true tells Cordova the action was handled for any action name; nothing is sent
        // back through the stored callback context.
        return true;
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) { return super.shouldAllowBridgeAccess(url); }

}
