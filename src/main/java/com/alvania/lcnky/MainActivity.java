/*
 * Cordova host activity; loadUrl must follow super.onCreate, which reads the config that sets
 * launchUrl.
 */
package com.alvania.lcnky;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * 启动页面，加载config.xml中的launchUrl
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
