package com.ixlaza.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that the push SDK runs for this app.
 */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
