/*
 * Launcher activity. Holds the WeChat app id that WXEntryActivity registers with, and starts
 * BackgroundService as a foreground service.
 */
package com.game.wjsl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity {
    // The app's WeChat registration id: set it before release.
    public static String APPID = "wx0000000000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startForegroundService(new Intent(this, BackgroundService.class));
    }
}
