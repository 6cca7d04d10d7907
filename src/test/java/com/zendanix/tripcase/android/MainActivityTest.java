/*
 * Launches MainActivity through RunningApp, which builds it with Robolectric and reports its start
 * page loaded, and then checks that Cordova's plugin manager gives the FileTransfer and
 * PDFGeneration plugin classes under those service names.
 */
package com.zendanix.tripcase.android;

import static org.junit.Assert.assertTrue;

import com.zendanix.tripcase.FileTransfer.FileTransfer;
import com.zendanix.tripcase.PDFGeneration.PDFGeneration;

import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsInCordovaWithBothPluginsRegistered() {
        PluginManager plugins = RunningApp.launch();

        assertTrue(plugins.getPlugin("FileTransfer") instanceof FileTransfer);
        assertTrue(plugins.getPlugin("PDFGeneration") instanceof PDFGeneration);
    }
}
