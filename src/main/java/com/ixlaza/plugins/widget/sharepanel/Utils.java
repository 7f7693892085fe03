/*
 * Reads the current display width in pixels from the context's resources.
 */
package com.ixlaza.plugins.widget.sharepanel;

import android.content.Context;

public class Utils
{
    public static int getScreenWidth(Context mContext)
    {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }
}
