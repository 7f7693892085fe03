/*
 * Runnable that, when run, passes the JSONArray captured at construction to a CustomCallBack, so a
 * call and its arguments can be queued as one task.
 */
package com.ixlaza.plugins;

import org.json.JSONArray;

public class CustomRun implements Runnable {
    private CustomCallBack callBack;
    private JSONArray args;
    public CustomRun(CustomCallBack callBack, JSONArray args) {
        this.callBack = callBack;
        this.args = args;
    }
    @Override
    public void run() {
        callBack.Execute(args);
    }
    public interface CustomCallBack {
        public void Execute(JSONArray args);
    }
}
