/*
 * Stand-in for the ad SDK's context holder: getContext gives the application context that
 * setContext was handed when the ad SDK started.
 */
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

public class n_2 {
    private static Context context;

    public static void setContext(Context value) {
        context = value.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
