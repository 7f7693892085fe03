/*
 * Singleton that routes messages through one Android Handler to callbacks registered by integer
 * key, where a message's what field picks the callback. Listeners added with addListener stay
 * until they are replaced. delayedRun stores a callback under a random key and removes it when its
 * message arrives.
 */
package com.ixlaza.plugins;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

public class HandlerMar {
    private final String TAG = "HandlerMar";
    private Handler handler = null;
    private static HandlerMar _instance = null;

    public static final int KEY_SCREENORIENTATION = 0;
    public static final int KEY_SYSTEMHANG = 1;
    public static final int KEY_SYSTEMONRESUME = 2;
    public static final int KEY_ERRORDEBUG = 3;
    public static final int KEY_SHOWNAVTABSIGN = 4;
    public static final int KEY_NOPLAYTIME = 5;
    public static final int KEY_LACKOFTIME = 6;
    public static final int KEY_REDIRECTCLASS = 7;
    public static final int KEY_URLUPDATE = 8;
    public static final int KEY_CLOSESHARADIGLOG = 9;
    public static final int KEY_WXUSERINFO = 10;

    private Map<Integer, HCallBack> hCallBackMap = new HashMap<Integer, HCallBack>();
    public interface HCallBack {
        public void exec(Message msg);
    }
    public static HandlerMar getInstance() {
        if(_instance == null) {
            _instance = new HandlerMar();
        }
        return _instance;
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. The first
     * getInstance call must therefore run on a thread with a Looper, and every callback then runs
     * on that thread.
     */
    public HandlerMar() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                HCallBack callBack;
                // one-shot callbacks from delayedRun are marked by arg1 and removed after use
                if(msg.arg1 == 1) {
                    callBack = hCallBackMap.remove(msg.what);
                } else {
                    callBack = hCallBackMap.get(msg.what);
                }
                if(callBack != null) {
                    callBack.exec(msg);
                }
            }
        };
    }
    public void addListener(int key, HCallBack callBack) {
        // A second listener for the same key replaces the first.
        hCallBackMap.put(key, callBack);
    }
    public void sendMessage(int key, Object data) {
        Message msg = Message.obtain();
        msg.obj = data;
        msg.what = key;
        handler.sendMessage(msg);
    }
    public void sendMessage(int key) {
        handler.sendEmptyMessage(key);
    }
    /**
     * delayed is in milliseconds; the message carries no data, so the callback receives a null
     * obj.
     */
    public void sendMessage(int key, int delayed) {
        handler.sendEmptyMessageDelayed(key, delayed);
    }
    public void delayedRun(int delayedTime, HCallBack callBack) {
        // The key falls between 0 and Integer.MAX_VALUE - 1; for example, Math.random() returning
        // 0.5 gives 1073741823. The key is also stored as obj.
        int key = (int) (Math.random() * Integer.MAX_VALUE);
        Message msg = Message.obtain();
        msg.obj = key;
        msg.what = key;
        msg.arg1 = 1;
        hCallBackMap.put(key, callBack);
        handler.sendMessageDelayed(msg, delayedTime);
    }

}
