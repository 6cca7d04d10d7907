package com.zendanix.tripcase.android;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Launches the app as Android does, and reaches its plugins as the web page does. */
public final class RunningApp {

    private RunningApp() {}

    public static PluginManager launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        return appView.getPluginManager();
    }

    public static CordovaPlugin plugin(String service) {
        return launch().getPlugin(service);
    }

    /** A callback that keeps every result the plugin sends, as the web page would get them. */
    public static final class Results extends CallbackContext {
        public final List<PluginResult> results = new ArrayList<>();

        public Results() {
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }
    }
}
