package com.zendanix.tripcase.android;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** Launches the app as Android does, and reaches its plugins as the web page does. */
public final class RunningApp {

    private RunningApp() {}

    public static PluginManager launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        CordovaWebView appView = ReflectionHelpers.getField(controller.get(), "appView");
        // Robolectric's WebView loads no page: it reports the launch page loaded, as a device's
        // would, which lets Cordova take its splash screen down.
        WebView webView = (WebView) appView.getView();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, appView.getUrl(), null);
        client.onPageFinished(webView, appView.getUrl());
        controller.start().postCreate(null).resume().visible();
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
