/*
 * Cordova plugin that, on the open action, starts NewViewActivity with a URL and a display flag
 * taken from the JavaScript arguments, and on close finishes the current activity.
 */
package com.calbetor;

import android.content.Intent;

import com.alvania.lcnky.NewViewActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 *   新建页面插件
 */
public class NewView extends CordovaPlugin {

    private CallbackContext callbackContext;
    private static final String Isshow="0";
    private static final String URL = "url";

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        this.callbackContext = callbackContext;
        if("open".equals(action)){
            // args must hold two strings: a missing index throws JSONException and a non-string
            // value fails the cast.
            String url = (String)args.get(0);
            String isshow = (String)args.get(1);
            if(!"".equals(url) && url!=null){
                Intent intent = new Intent(cordova.getActivity(), NewViewActivity.class);
                intent.putExtra(URL, url);
                // The flag is stored under the key held in Isshow, and the receiving activity must
                // read it with that same key.
                intent.putExtra(Isshow, isshow);
                // Restricts the intent to this application's package.
                intent.setPackage(cordova.getActivity().getApplicationContext().getPackageName());
                cordova.getActivity().startActivity(intent);
            }
        }
        if("close".equals(action)){
            cordova.getActivity().finish();
        }
        // Returns true for every action string, so Cordova never reports an action as invalid.
        return true;
    }

    public Boolean shouldAllowBridgeAccess(String url){
        return super.shouldAllowBridgeAccess(url);
    }
}
