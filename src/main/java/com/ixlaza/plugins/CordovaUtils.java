/*
 * Switches an Activity's window into or out of full screen on the UI thread. It first makes the
 * status bar translucent (KitKat) or transparent and drawn by the app (Lollipop and later). It
 * then swaps the two opposing full-screen window flags and updates the decor view's system UI
 * flags.
 */
package com.ixlaza.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class CordovaUtils{
    @SuppressLint("InlinedApi")
    public static void FullScreen(final Activity activity, final boolean full) {
        // Window and decor-view changes must run on the UI thread, so the whole body is posted
        // there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
                //当Android版本在5以上时，可以直接把statusBar 换为透明，让状态栏显示底部View的背景色:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = activity.getWindow();
                    // The translucent flag added just above is cleared again here; instead, the
                    // app draws the bar background in a transparent color.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                    window.getDecorView().setSystemUiVisibility(option);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);

                }

               int clearFlag,addFlag,uiVisibility;
               // With full, FLAG_FULLSCREEN is added and the status bar is hidden. Otherwise
               // FLAG_FORCE_NOT_FULLSCREEN is added and LIGHT_STATUS_BAR is requested. Both
               // branches OR their bits onto the current visibility value.
               if(full) {
                   clearFlag=WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                   addFlag=WindowManager.LayoutParams.FLAG_FULLSCREEN;
                   uiVisibility=activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
               }else{
                   clearFlag=WindowManager.LayoutParams.FLAG_FULLSCREEN;
                   addFlag=WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
                   uiVisibility=activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
               }
                // The opposite flag is cleared before the new one is added, so the two are never
                // set at the same time.
                activity.getWindow().clearFlags(clearFlag);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(uiVisibility);
                }
                activity.getWindow().addFlags(addFlag);
            }
        });
    }

}
