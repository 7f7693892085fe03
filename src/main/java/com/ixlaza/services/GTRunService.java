/*
 * Starts the Getui push SDK with PushService each time a start command arrives, asks not to be
 * recreated once killed, and returns no binder.
 */
package com.ixlaza.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.PushManager;

/**
 * 初始化个推: starts the push SDK, which runs PushService.
 */
public class GTRunService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager.getInstance().initialize(getApplicationContext(), PushService.class);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
