/*
 * Publishes the running Application in the static app field from onCreate; app stays null before
 * then.
 */
package com.ixlaza;

import android.app.Application;

public class SysuApplication extends Application {
    //实例
    public static SysuApplication app = null;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }
}
