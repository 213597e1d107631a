// Stand-in for the Unity engine: logs each message sent to a Unity object.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String obj, String method, String message) {
        // Only logs; the real call delivers the message to a Unity object.
        Log.i("Unity", obj + "." + method + "(" + message + ")");
    }
}
