/*
 * Sets up the whole process before any activity starts. It copies the alias URL into Utils,
 * creates and registers the push service, and subscribes itself to GPS updates. Each fix
 * overwrites the latitude and longitude entries of the shared map, and the GPS plugin answers from
 * that map.
 */
package com.alvania.lcnky;

import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.HashMap;
import java.util.Map;

public class MyApplication extends Application implements LocationListener {

    /** 最新的GPS位置: latitude, longitude; GetGpsPlugin answers it. */
    public Map<String, Double> map = new HashMap<String, Double>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The login binding reads this static field, so it is set here, before any page can call
        // the plugin.
        Utils.ALIAS_URL = getString(R.string.alias_url);
        // init must run first, because getCloudPushService returns the service that init created.
        PushServiceFactory.init(this);
        PushServiceFactory.getCloudPushService().register(this, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
            }
        });
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Zero minimum time and zero minimum distance ask for every fix. The callbacks arrive on
        // the main looper, the thread this method runs on.
        lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both entries are replaced on every fix, so the map always holds a single, latest
        // position.
        map.put("latitude", location.getLatitude());
        map.put("longitude", location.getLongitude());
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
