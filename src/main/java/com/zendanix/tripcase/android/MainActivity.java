package com.zendanix.tripcase.android;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The launcher activity: Cordova reads res/xml/config.xml and loads its content page.
 */
public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by <content src="index.html" /> in config.xml
        loadUrl(launchUrl);
    }
}
