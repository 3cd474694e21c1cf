/*
 * Stand-in for the ad SDK's event reporter: lx gives the one reporter, and v, which reports a
 * blank ad page, logs the report here instead of sending it.
 */
package com.bytedance.sdk.openadsdk.core.jx;

import android.util.Log;

import org.json.JSONObject;

public class ab {
    private static final ab INSTANCE = new ab();

    public static ab lx() {
        return INSTANCE;
    }

    public void v(JSONObject json) {
        Log.i("BlankScreen", String.valueOf(json));
    }
}
