package com.ixlaza.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the home and recent-apps keys (CLOSE_SYSTEM_DIALOGS) and sends the same hang message as
 * the back key, so the player pauses now and resumes on KEY_SYSTEMONRESUME.
 */
public class InnerRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            HandlerMar.getInstance().sendMessage(HandlerMar.KEY_SYSTEMHANG);
        }
    }
}
