package com.alvania.lcnky;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * NewView插件打开的新页面: extra "url" is the page, extra "0" is "1" to show the title bar.
 */
public class NewViewActivity extends CordovaActivity {

    @Override
    protected void loadConfig() {
        super.loadConfig();
        preferences.set("ShowTitle", "1".equals(getIntent().getStringExtra("0")));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(getIntent().getStringExtra("url"));
    }
}
