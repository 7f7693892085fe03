/*
 * Plain stand-in for the push SDK's PushManager (not served by any registry): initialize starts
 * the service that the app gives it, as the SDK runs the app's push service.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

public class PushManager {
    private static PushManager _instance = null;

    public static PushManager getInstance() {
        if (_instance == null) {
            _instance = new PushManager();
        }
        return _instance;
    }

    public void initialize(Context context, Class serviceClass) {
        context.startService(new Intent(context, serviceClass));
    }
}
