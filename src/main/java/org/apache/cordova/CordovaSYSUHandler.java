/*
 * Singleton dispatcher mapping integer keys to callbacks through one Android Handler. Senders post
 * by key, optionally with data in obj; the handler runs the callback registered for msg.what and
 * drops messages that have none.
 */
package org.apache.cordova;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class CordovaSYSUHandler
{

    private final String TAG = "CordovaSYSUHandler";

    private static CordovaSYSUHandler _instance = null;

    private Handler handler = null;

    public static class KeyConst
    {
        public static int KEY_INTERCEPT = 10001;
    }

    /**
     * One callback per key: addListener on an existing key replaces the earlier callback.
     */
    private Map<Integer, HCallBack> hCallBackMap = new HashMap<Integer, HCallBack>();

    public static CordovaSYSUHandler getInstance()
    {
        if (_instance == null)
        {
            _instance = new CordovaSYSUHandler();
        }
        return _instance;
    }

    public CordovaSYSUHandler()
    {
        // The no-argument Handler binds to the constructing thread's looper, so the first
        // getInstance must run on a looper thread, and callbacks run there.
        handler = new Handler()
        {

            @Override public void handleMessage(Message msg)
            {
                super.handleMessage(msg);

                HCallBack callBack = hCallBackMap.get(msg.what);

                if (callBack != null)
                {
                    callBack.exec(msg);
                }
            }
        };
    }

    public void addListener(int key, HCallBack callBack)
    {
        hCallBackMap.put(key, callBack);
    }

    public void sendMessage(int key, Object data)
    {
        Message msg = Message.obtain();

        msg.obj = data;

        msg.what = key;

        handler.sendMessage(msg);
    }

    public void sendMessage(int key)
    {
        handler.sendEmptyMessage(key);
    }

    public interface HCallBack
    {
        public void exec(Message msg);
    }
}
