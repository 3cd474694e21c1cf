/*
 * Stand-in for the Unity engine's UnityPlayer, which isn't rebuilt here: UnitySendMessage only
 * logs the message it would deliver to a Unity object.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + ": " + message);
    }
}
