package org.apache.cordova;

import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Cordova's web view client that also sends every URL the web view's history moves to, hash
 * routes included, to the KEY_INTERCEPT listener of CordovaSYSUHandler.
 */
public class CordovaSYSUWebViewClient extends SystemWebViewClient
{
    public CordovaSYSUWebViewClient(SystemWebViewEngine parentEngine)
    {
        super(parentEngine);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
    {
        super.doUpdateVisitedHistory(view, url, isReload);
        CordovaSYSUHandler.getInstance().sendMessage(CordovaSYSUHandler.KeyConst.KEY_INTERCEPT, url);
    }
}
