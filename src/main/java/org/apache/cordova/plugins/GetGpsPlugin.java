/*
 * Returns the application's shared map as the success result of every call, whatever the action or
 * arguments. Fastjson serializes the map into a JSON string.
 */
package org.apache.cordova.plugins;

import com.alibaba.fastjson.JSONObject;
import com.alvania.lcnky.MyApplication;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class GetGpsPlugin extends CordovaPlugin{
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        MyApplication myApp=(MyApplication)cordova.getActivity().getApplication();
        // The map is read when the call runs, so JavaScript sees whatever entries the application
        // holds at that moment.
        String jsonStr= JSONObject.toJSONString(myApp.map);
        callbackContext.success(jsonStr);
        return  true;
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) { return super.shouldAllowBridgeAccess(url); }

}
