/*
 * Bridges actions from the Cordova web page to a native video player, its on-screen comment
 * overlay, the status, navigation and title bars, seek storage, HTTP posts and a share panel.
 * initialize finds the views and registers HandlerMar listeners for orientation, page hang and
 * resume, URL changes, share-panel closing and login info; execute then sends each action string
 * to one handler, and most handlers run their view work on the UI thread. layout_state, the bar
 * and web-view flags and videoHeight are shared between createPlayer, the layout methods and
 * screenOrientation, which acts only after createPlayer has set STATE_SHOW_PLAYER. Comment texts
 * loaded by initDanmakFlameContent are kept in a map keyed by whole second, and a one-second tick
 * in mHandler shows them while showDanmakuFlame has them turned on.
 */
package com.ixlaza.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.com.quadaren.zjonline.R;

import com.google.gson.Gson;
import com.opendanmaku.DanmakuItem;
import com.opendanmaku.DanmakuView;
import com.ixlaza.plugins.player.SysuMediaController;
import com.ixlaza.plugins.player.SysuPlayer;
import com.ixlaza.plugins.player.media.IjkVideoView;
import com.ixlaza.plugins.utils.ResolutionAdapter;
import com.ixlaza.plugins.utils.ShareUtil;
import com.ixlaza.plugins.widget.sharepanel.Item;
import com.ixlaza.plugins.widget.sharepanel.OnItemClickListener;
import com.ixlaza.plugins.widget.sharepanel.ShareDiglog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysuPlugins extends CordovaPlugin {

    private static String TAG = "SysuPlugins";

    private CallbackContext mCallbackContext;
    private Activity activity;
    private Window window;
    private Context context;
    /**
     * Found by id in initialize. screenOrientation null-checks statusBar and navBar before use but
     * reads webViewEntity directly.
     */
    private View webViewEntity = null;
    private View statusBar = null;
    private View navBar = null;
    /**
     * Stores a seek value per URL for the addSeek, showSeek and delSeek actions.
     */
    private DaoMar daoMar = null;
    /**
     * Taken from SysuPlayer.getInstance(), so every caller of that method works with the same
     * player object.
     */
    private SysuPlayer playerConsole = null;
    private CordovaWebView cordovaWebView;

    private IjkVideoView playerView;
    private DanmakuView mDanmakuView;

    /**
     * Portrait layout brings the status bar back only while this is true; landscape hides it
     * either way.
     */
    private boolean statusBarShowFlag = true;
    /**
     * Set by showNavBar; portrait layout shows the navigation bar again only while this is true.
     */
    public boolean navBarShowFlag = true;

    /**
     * Stays 0 until the first createPlayer measures the display, then holds the portrait player
     * height. For example, a 1080 px wide display gives (int) (1080 / 1.55) = 696.
     */
    private int videoHeight = 0;
    /**
     * STATE_HIDE_PLAYER or STATE_SHOW_PLAYER; screenOrientation acts only on STATE_SHOW_PLAYER.
     */
    private int layout_state = BaseConst.STATE_HIDE_PLAYER;        //video  layout state

    private Gson gson = null;

    /**
     * Saved by the hang listener and read back by the resume listener, so a live stream can be
     * restarted from the same URL.
     */
    private String playerHangURL = "";
    /**
     * Read before the player is paused or stopped, because isPlaying() would report false
     * afterwards. Resume acts only when this is true.
     */
    private boolean playerHangIsPlay = false;
    /**
     * Set by showWebView. Landscape layout keeps the web view visible only when this is true.
     */
    private boolean webViewShow = false;

    /**
     * Gates what the tick shows: while false, showDanmakuFlameContent adds nothing even if a tick
     * runs.
     */
    private boolean showDanmakuFlameFlag = false;
    private Map<Integer, String> danmakuFlameContent = new HashMap<>();

    /**
     * What codes sent to mHandler: start the tick or stop it. The tick itself uses code 10001.
     */
    private final int KEY_TIMEINTERVAL = 1;
    private final int KEY_CLEANINTERVAL = -1;


    /**
     * playerView Title bar
     */
    private View playerInnerBackBtn;
    private View playerInnerShareBtn;
    private View playerTitleBar;

    /**
     * video resolution selector
     */
    private Spinner resolutionSpinner = null;
    /**
     * Index of the resolution last chosen. onItemSelected restarts playback only when the new
     * position differs from it, so videoResolution sets it before selecting an entry from code.
     */
    private int spinnerValue = 0;


    private ShareUtil shareUtil;

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
        // Lets the base class record the cordova interface and web view before this plugin uses
        // them.
        super.initialize(cordova, webView);

        this.cordovaWebView = webView;

        this.activity = cordova.getActivity();
        this.window = activity.getWindow();
        // The application context outlives the activity; it is the one handed to DaoMar,
        // BusinessUtil and ResolutionAdapter.
        this.context = activity.getApplicationContext();
        // The layout must contain the back button, share button and resolution spinner, because
        // those get listeners further down without a null check.
        this.webViewEntity = activity.findViewById(R.id.cordovaWebView);
        this.statusBar = activity.findViewById(R.id.statusBar);
        this.navBar = activity.findViewById(R.id.navBar);
        this.daoMar = DaoMar.getInstance(context);


        this.playerView = activity.findViewById(R.id.playerView);
        this.mDanmakuView = activity.findViewById(R.id.danmakuView);
        this.playerConsole = SysuPlayer.getInstance();
        this.resolutionSpinner = activity.findViewById(R.id.resoluTionSpinner);
        this.gson = new Gson();
        // The media controller calls this when full screen is toggled. The requested orientation
        // is set first, then the layout is rebuilt.
        this.playerConsole.setFullScreenCallBack(new SysuMediaController.FullScreenCallBack() {
            @Override
            public void Execute(boolean full) {
                // full selects reverse landscape, otherwise portrait. screenOrientation
                // then lays out according to BaseInfo.screenOrientation.
                SysuPlugins.this.activity.setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //设置为横屏||竖屏
                SysuPlugins.this.screenOrientation();
            }
        });

        // On completion, BusinessUtil is told about it with a position of 0.
        this.playerConsole.setPlayCompletionListener(new BaseCallBack() {
            @Override
            public void Exec(Object object) {
                BusinessUtil.getInstance().playerComplete(0, SysuPlugins.this.context);
            }
        });

        this.playerInnerBackBtn = activity.findViewById(R.id.playerInnerBackBtn);
        this.playerInnerShareBtn = activity.findViewById(R.id.playerInnerShareBtn);
        this.playerTitleBar = activity.findViewById(R.id.playerTitleBar);

        // The title-bar back button runs the page's toBack() only when the web view has history;
        // with no history it does nothing.
        this.playerInnerBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cordovaWebView.canGoBack()) {
                    cordovaWebView.loadUrl("javascript:toBack()");
                }
            }
        });

        // Opens the share panel using the BaseInfo share fields that createPlayer last stored. The
        // panel itself is set up once, after these listeners.
        this.playerInnerShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerShare();
            }
        });

        /**
         * monitor screen orientation change
         */
        HandlerMar.getInstance().addListener(HandlerMar.KEY_SCREENORIENTATION, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                // screenOrientation changes views, so it is posted to the UI thread rather than
                // run on the thread delivering the message.
                SysuPlugins.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        screenOrientation();
                    }
                });
            }
        });


        /**
         * monitor page hang operation
         */
        HandlerMar.getInstance().addListener(HandlerMar.KEY_SYSTEMHANG, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                // The URL and the playing state are saved before stopping or pausing, so resume
                // knows what to restart.
                if (SysuPlugins.this.playerConsole != null) {
                    /**
                     * hang up situation
                     */
                    SysuPlugins.this.playerHangURL = SysuPlugins.this.playerConsole.getUrl();
                    SysuPlugins.this.playerHangIsPlay = playerConsole.isPlaying();

                    /**
                     * live streams are stopped
                     */
                    if (SysuPlugins.this.playerConsole.getIsLive()) {
                        // A live stream is stopped rather than paused. Resume restarts it from
                        // position 0.
                        SysuPlugins.this.playerConsole.stop();
                    } else {
                        /**
                         * on-demand playback is paused
                         */
                        SysuPlugins.this.playerConsole.getPos();
                        SysuPlugins.this.playerConsole.pause();
                        // The pause is reported only if the video was playing at hang time, so an
                        // already paused video is not reported again.
                        if (SysuPlugins.this.playerHangIsPlay) {
                            BusinessUtil.getInstance().playerPause(SysuPlugins.this.playerConsole.getPos(), SysuPlugins.this.context);
                        }
                    }
                }
            }
        });

        /**
         * resume playback after the page comes back
         */
        HandlerMar.getInstance().addListener(HandlerMar.KEY_SYSTEMONRESUME, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                // Nothing resumes unless the player was playing when the page hung; a video paused
                // by the user stays paused.
                if (SysuPlugins.this.playerConsole != null && SysuPlugins.this.playerHangIsPlay) {
                    if (SysuPlugins.this.playerConsole.getIsLive()) {
                        SysuPlugins.this.playerConsole.replay(SysuPlugins.this.playerHangURL, 0);
                    } else {
                        /**
                         * replay once the business callback returns
                         */
                        BusinessUtil.getInstance().playerReplay(new BaseCallBack() {
                            @Override
                            public void Exec(Object object) {
                                SysuPlugins.this.playerConsole.replay();
                            }
                        });
                    }
                }
            }
        });

        /**
         * The switch video resolution
         */
        this.resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.e(TAG, "position:" + position);
                // Reselecting the current entry does nothing. A new entry restarts the player's
                // own URL at its current position; the chosen index is not passed to play.
                if (SysuPlugins.this.spinnerValue != position) {
                    SysuPlugins.this.spinnerValue = position;
                    SysuPlugins.this.playerConsole.play(SysuPlugins.this.playerConsole.getUrl(), SysuPlugins.this.playerConsole.getPos());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        /**
         * Note the event switch the page to close the player
         */
        HandlerMar.getInstance().addListener(HandlerMar.KEY_URLUPDATE, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                // msg.obj must be a String. A URL containing "living?id" keeps the player. Any
                // other URL stops and hides it, but only while it is playing; otherwise nothing
                // changes.
                if (
                        ((String) msg.obj).indexOf("living?id") == -1
                                &&
                                SysuPlugins.this.playerView.isPlaying()
                        ) {
                    // A null context tells stopPlay that there is no JS callback to answer.
                    SysuPlugins.this.stopPlay(null);
                    SysuPlugins.this.playerView.setVisibility(View.GONE);
                }
            }
        });

        /**
         * close the share panel
         */
        HandlerMar.getInstance().addListener(HandlerMar.KEY_CLOSESHARADIGLOG, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                ShareDiglog.getInstance().hide();
            }
        });

        /**
         * share panel
         */
        ShareDiglog.getInstance()
                .init(activity)
                .title(activity.getString(R.string.share_title))
                .orientation(LinearLayout.HORIZONTAL);


        /**
         * WeChat login status callback
         */
        HandlerMar.getInstance().addListener(HandlerMar.KEY_WXUSERINFO, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                // The flag is cleared before the stored info is passed to the page.
                BaseInfo.wxOpate = false;
                // String.valueOf turns a null wxinfo into the text null. toJsStringLiteral then
                // quotes it, so the page's getWxMessage receives one JS string argument.
                SysuPlugins.this.cordovaWebView.loadUrl("javascript:getWxMessage (" + toJsStringLiteral(String.valueOf(BaseInfo.wxinfo)) + ")");
            }
        });
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Every call replaces the stored context, so it always refers to the most recent action.
        this.mCallbackContext = callbackContext;
        // Of all the actions, only stopPlay, addSeek, showSeek, delSeek, getPost and
        // chanageResolution answer through callbackContext. The rest never call back to JS.
        if ("createPlayer".equals(action)) {
            playerHandle(args);
        } else if ("stopPlay".equals(action)) {                    //关闭播放
            stopPlay(callbackContext);
        } else if ("playerVisibility".equals(action)) {            // 播放窗口显示与隐藏
            playerVisibility(args);
        } else if ("showNavBar".equals(action)) {                //显示与隐藏底部导航条
            showNavBar(args);
        } else if ("showWebView".equals(action)) {                //显示与隐藏 WebView
            showWebView(args);
        } else if ("closePlayer".equals(action)) {                // close player
            // The state is changed first, so later orientation events stop touching the layout.
            // chanageLayout then stops playback and hides the view.
            this.layout_state = BaseConst.STATE_HIDE_PLAYER;
            chanageLayout(BaseConst.STATE_HIDE_PLAYER);
        } else if ("showDanmakuFlame".equals(action)) {            //显示与隐藏弹幕
            showDanmakuFlame(args);
        } else if ("initDanmakFlameContent".equals(action)) {      //整个视频结束之前预加载所有的弹幕
            initDanmakFlameContent(args);
        } else if ("sendDanmakuFlameContent".equals(action)) {    //发布弹幕内容
            sendDanmakuFlameContent(args);
        } else if ("showNavTabSign".equals(action)) {
            showNavTabSign(args);                                   //页面导航分类 onGone  onLive  完成点的控制
        } else if ("exportWeb".equals(action)) {
            exportWeb(args);
        } else if ("shareInfo".equals(action)) {
            shareInfo(args);
        } else if ("QQShare".equals(action)) {                    // do nothing
        } else if ("wxLogin".equals(action)) {
            ShareUtil.getInstance().wxLogin();
        } else if ("addSeek".equals(action)) {
            addSeek(args, callbackContext);
        } else if ("showSeek".equals(action)) {
            showSeek(args, callbackContext);
        } else if ("delSeek".equals(action)) {
            delSeek(args, callbackContext);
        } else if ("getPost".equals(action)) {
            showPost(args, callbackContext);
        } else if ("StartSchedule".equals(action)) {
            // args[0] and args[1] must be strings. A JSONException here is not caught and leaves
            // execute.
            LessionSchedule.getInstance().startTime(args.getString(0), args.getString(1));
        } else if ("StopSchedule".equals(action)) {
            LessionSchedule.getInstance().stopTime();
        } else if ("chanageResolution".equals(action)) {
            // The player's result is cast to String and returned to JS when the player invokes the
            // callback.
            playerConsole.chanageResolution(new BaseCallBack() {
                @Override
                public void Exec(Object obj) {
                    callbackContext.success((String) obj);
                }
            });
        } else if ("hide".equals(action)) {

        } else if ("returnToJava".equals(action)) {
            getJsParams(args);
        }
        // Returns true for every action, known or not, so Cordova never reports an invalid action
        // from this plugin.
        return true;
    }

    /**
     * args[0] names the kind of data and args[1] holds a JSON string. Only "configFun" is handled;
     * any other kind is ignored.
     */
    private void getJsParams(JSONArray args) {
        try {
            String type = args.getString(0);
            String params = args.getString(1);
            switch (type) {
                case "configFun":
                    gson = new Gson();
                    Map<String,String> confMap = gson.fromJson(params, Map.class);
                    // Each URL is copied only when its key is present and non-empty. For example,
                    // {"barragesUrl": ""} leaves BaseInfo.barragesUrl as it was.
                    if (confMap.containsKey("startHttpPosUrl") && confMap.get("startHttpPosUrl").length() > 0) {
                        BaseInfo.startHttpPosUrl = confMap.get("startHttpPosUrl");
                    }

                    if (confMap.containsKey("endHttpPosUrl") && confMap.get("endHttpPosUrl").length() > 0) {
                        BaseInfo.endHttpPosUrl = confMap.get("endHttpPosUrl");
                    }

                    if (confMap.containsKey("saveTimePosUrl") && confMap.get("saveTimePosUrl").length() > 0) {
                        BaseInfo.saveTimePosUrl = confMap.get("saveTimePosUrl");
                    }

                    if (confMap.containsKey("barragesUrl") && confMap.get("barragesUrl").length() > 0) {
                        BaseInfo.barragesUrl = confMap.get("barragesUrl");
                    }

                    if (confMap.containsKey("saveBarrage") && confMap.get("saveBarrage").length() > 0) {
                        BaseInfo.saveBarrage = confMap.get("saveBarrage");
                    }
                    // Set after the copies, even when none of the keys matched.
                    BaseInfo.confFlag = true;
                    break;
            }
        } catch (JSONException e) {}
    }

    /**
     * callbackContext may be null, as when the URL-change listener calls this. In that case
     * success is skipped.
     */
    private void stopPlay(final CallbackContext callbackContext) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playerView.isPlaying()) {
                    // The position is read before stopPlayback so it can be reported to
                    // playerStop.
                    int curpos = playerView.getCurrentPosition();
                    playerView.stopPlayback();
                    BusinessUtil.getInstance().playerStop(new BaseCallBack() {
                        @Override
                        public void Exec(Object object) {
                            // When playback was running, JS hears success only after
                            // BusinessUtil's playerStop calls back.
                            if (callbackContext != null)
                                callbackContext.success();
                        }
                    }, curpos, context);
                } else {
                    // When nothing is playing, success is sent at once and nothing is reported.
                    if (callbackContext != null)
                        callbackContext.success();
                }
            }
        });
    }

    private void playerVisibility(JSONArray args) {
        try {
            final int showAndHide = args.getInt(0);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -1 makes the player invisible but keeps its space, 0 removes it from the
                    // layout and 1 shows it. Any other value, or a bad argument, changes nothing.
                    switch (showAndHide) {
                        case -1:
                            playerView.setVisibility(View.INVISIBLE);
                            break;
                        case 0:
                            playerView.setVisibility(View.GONE);
                            break;
                        case 1:
                            playerView.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            });
        } catch (JSONException e) {}
    }

    private void showPost(JSONArray args, CallbackContext callbackContext) {
        try {
            String url = args.getString(0);
            // args[0] is the URL and args[1] an object of form fields. Each field value is read
            // with getString, so numbers are sent as text.
            JSONObject fields = args.getJSONObject(1);
            Map<String, String> params = new HashMap<String, String>();
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, fields.getString(key));
            }
            // The reply from HttpUtils.pose is cast to String and passed to JS as success.
            HttpUtils.getInstance().pose(url, params, new BaseCallBack() {
                @Override
                public void Exec(Object object) {
                    callbackContext.success((String) object);
                }
            });
        } catch (JSONException e) {
            // Only argument errors reach JS as an error, with the exception message.
            callbackContext.error(e.getMessage());
        }
    }

    private void addSeek(JSONArray args, CallbackContext callbackContext) {
        try {
            String url = args.getString(0);
            // args[1] must be a number. It is stored for the URL in args[0], and JS gets a fixed
            // confirmation text.
            long seek = args.getLong(1);
            daoMar.insertSeek(url, seek);
            callbackContext.success("add success");
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void showSeek(JSONArray args, CallbackContext callbackContext) {
        try {
            String url = args.getString(0);
            long seek = daoMar.getSeek(url);
            // The value is returned as text. For example, 1500 becomes "seek :1500".
            callbackContext.success("seek :" + seek);
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    /**
     * Removes the seek stored for the URL in args[0].
     */
    private void delSeek(JSONArray args, CallbackContext callbackContext) {
        try {
            String url = args.getString(0);
            daoMar.delSeek(url);
            callbackContext.success("del success");
        } catch (JSONException e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void playerHandle(JSONArray args) {
        // CustomRun hands args to this callback on the UI thread.
        activity.runOnUiThread(new CustomRun(new CustomRun.CustomCallBack() {
            @Override
            public void Execute(JSONArray args) {
                String url = "";
                String code = "";
                Boolean isLive = false;
                String resolution = "";
                int pos = 0;
                // The player is shown before the parameters are parsed, so a parse failure still
                // leaves it visible, with showError.
                SysuPlugins.this.layout_state = BaseConst.STATE_SHOW_PLAYER;
                SysuPlugins.this.chanageLayout(BaseConst.STATE_SHOW_PLAYER);
                try {
                    String paramsStr = args.getString(0);

                    // Gson parses JSON numbers into a raw Map as Double, which is why isLive and
                    // pos are cast from Double.
                    Map<String, Object> params = gson.fromJson(paramsStr, Map.class);
                    // Absent share fields are reset to "", so the previous video's share info does
                    // not carry over.
                    BaseInfo.shareTitle = params.containsKey("title") ? (String) params.get("title") : "";
                    BaseInfo.shareContent = params.containsKey("content") ? (String) params.get("content") : "";
                    BaseInfo.shareType = params.containsKey("type") ? (String) params.get("type") : "";
                    BaseInfo.shareImage = params.containsKey("image") ? (String) params.get("image") : "";

                    if (params.containsKey("url")) {
                        url = (String) params.get("url");
                    }
                    if (params.containsKey("code")) {
                        code = (String) params.get("code");
                    }
                    if (params.containsKey("isLive")) {
                        // Any non-zero number means live. For example, 1 parses as 1.0 and gives
                        // true.
                        isLive = ((Double) params.get("isLive")).intValue() != 0;
                    }
                    if (params.containsKey("pos")) {
                        // The position is truncated. For example, 12.9 becomes 12.
                        pos = ((Double) params.get("pos")).intValue();
                    }
                    if (params.containsKey("resolution")) {
                        resolution = (String) params.get("resolution");
                    }

                    if (params.containsKey("userId")) {
                        BaseInfo.userid = (String) params.get("userId");
                    }

                    if (params.containsKey("videoId")) {
                        BaseInfo.videoid = (String) params.get("videoId");
                    }

                    // KEY_LACKOFTIME is sent only for a positive total. A zero total is stored as
                    // Integer.MAX_VALUE, and a negative one is stored unchanged.
                    int timeV = BusinessUtil.getInstance().getTotalTime((String) params.get("value"));
                    if (timeV > 0) {
                        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_LACKOFTIME);
                    }
                    if (timeV == 0) {
                        timeV = Integer.MAX_VALUE;
                    }
                    BaseInfo.remainingTime = timeV;

                    // An empty or missing URL returns before BaseInfo.code is set and before play.
                    // The share fields, user id and remaining time set above still stay changed.
                    if (url == null || url.length() == 0) {
                        SysuPlugins.this.playerConsole.showError();
                        return;
                    }

                    BaseInfo.code = code;

                } catch (JSONException e) {
                    // A bad argument shows the player error, and nothing is played.
                    e.printStackTrace();
                    SysuPlugins.this.playerConsole.showError();
                    return;
                }

                // Measured only on the first createPlayer, from the display width at that moment.
                // Every later call and the portrait layout reuse the result.
                if (SysuPlugins.this.videoHeight == 0) {
                    WindowManager wm = (WindowManager) SysuPlugins.this.activity.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    int width = dm.widthPixels;
                    SysuPlugins.this.videoHeight = (int) (width / 1.55);

                    RelativeLayout.LayoutParams videoViewLayoutParam = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            SysuPlugins.this.videoHeight
                    );

                    // Pins the player to the top of its RelativeLayout parent.
                    videoViewLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                    SysuPlugins.this.playerView.setLayoutParams(videoViewLayoutParam);
                }

                // Live mode and resolution are set before the spinner is rebuilt and before play.
                SysuPlugins.this.playerConsole.setIsLive(isLive);
                SysuPlugins.this.playerConsole.setResolution(resolution);

                // The spinner is rebuilt only for live video or a non-empty resolution string;
                // otherwise it keeps its previous entries.
                if (resolution.length() > 0 || isLive) {
                    SysuPlugins.this.videoResolution(isLive, resolution);
                }

                // Starts playback at pos, in whatever unit the page supplied.
                SysuPlugins.this.playerConsole.play(url, pos);
            }
        }, args));
    }

    /**
     * STATE_HIDE_PLAYER stops playback and hides the player, STATE_SHOW_PLAYER shows it, and any
     * other value does nothing.
     * layout_state is not changed here; callers set it.
     */
    private void chanageLayout(final int state) {
        // The view work runs on the UI thread, and nothing happens if the player view was not
        // found.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SysuPlugins.this.playerView != null) {
                    switch (state) {
                        case BaseConst.STATE_HIDE_PLAYER:
                            // Stops only when playing, and changes visibility only when it differs
                            // from the target.
                            if (playerView.isPlaying()) {
                                playerView.stopPlayback();
                            }
                            if (playerView.getVisibility() != View.GONE) {
                                playerView.setVisibility(View.GONE);
                            }
                            break;
                        case BaseConst.STATE_SHOW_PLAYER:
                            if (playerView.getVisibility() != View.VISIBLE) {
                                playerView.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * This runs only while the player layout is open (STATE_SHOW_PLAYER). Portrait restores the
     * fixed-height player and the bars their flags allow. Landscape fills the parent, hides the
     * bars, and hides the web view unless showWebView turned it on. It changes views, so it must
     * run on the UI thread.
     */
    private void screenOrientation() {
        if (this.layout_state == BaseConst.STATE_SHOW_PLAYER) {
            // The layout changes only for portrait or landscape. Any other value leaves the layout
            // alone but still reaches the refresh below.
            switch (BaseInfo.screenOrientation) {
                case Configuration.ORIENTATION_PORTRAIT:                                      //竖屏
                    CordovaUtils.FullScreen(activity, false);
                    RelativeLayout.LayoutParams videoViewLayoutParam_a = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            videoHeight
                    );
                    videoViewLayoutParam_a.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    playerView.setLayoutParams(videoViewLayoutParam_a);
                    // Portrait always shows the web view, whatever webViewShow says.
                    SysuPlugins.this.webViewEntity.setVisibility(View.VISIBLE);
                    if (playerTitleBar != null) {
                        playerTitleBar.setVisibility(View.VISIBLE);
                    }


                    if (statusBar != null && this.statusBarShowFlag) {
                        statusBar.setVisibility(View.VISIBLE);
                    }
                    if (navBar != null && this.navBarShowFlag) {
                        navBar.setVisibility(View.VISIBLE);
                    }
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:                                     //横屏
                    CordovaUtils.FullScreen(activity, true);
                    RelativeLayout.LayoutParams videoViewLayoutParam_b = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT
                    );
                    // The full-parent player is centred vertically.
                    videoViewLayoutParam_b.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                    playerView.setLayoutParams(videoViewLayoutParam_b);

                    if (playerTitleBar != null) {
                        playerTitleBar.setVisibility(View.GONE);
                    }

                    if (!webViewShow) {
                        SysuPlugins.this.webViewEntity.setVisibility(View.GONE);
                    }

                    // Landscape hides both bars regardless of their flags. The flags stay
                    // untouched, so returning to portrait restores the bars as before.
                    if (statusBar != null) {
                        statusBar.setVisibility(View.GONE);
                    }
                    if (navBar != null) {
                        navBar.setVisibility(View.GONE);
                    }
                    break;
            }
            // Runs for every orientation value, but only while the player layout is open.
            playerConsole.screenOrientationRefresh();
        }
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    private int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private void showNavBar(JSONArray args) {
        try {
            final int showAndHide = args.getInt(0);
            // The flag is updated even when the bar view is missing, so portrait layout uses it
            // later.
            this.navBarShowFlag = showAndHide != 0;
            if (navBar != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        navBar.setVisibility(showAndHide == 0 ? View.GONE : View.VISIBLE);
                    }
                });
            }
        } catch (JSONException e) {}
    }

    private void showWebView(JSONArray args) {
        try {
            final int showAndHide = args.getInt(0);
            // Remembered for landscape layout, which hides the web view unless this is true.
            webViewShow = showAndHide != 0;
            if (webViewEntity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webViewEntity.setVisibility(showAndHide == 0 ? View.GONE : View.VISIBLE);
                    }
                });
            }
        } catch (JSONException e) {}
    }

    public void initDanmakFlameContent(JSONArray args) {
        try {
            String assId = args.getString(0);
            // Kept so that sendDanmakuFlameContent saves new comments under the same id.
            BaseInfo.assid = assId;
            BusinessUtil.getInstance().getDanmakFlameContent(assId, new BaseCallBack() {
                @Override
                public void Exec(Object object) {
                    // Cleared on every reply, so a reply that is not parsed leaves the map empty.
                    SysuPlugins.this.danmakuFlameContent.clear();
                    String ret = (String) object;
                    // Only a reply containing the quoted text "0000" is parsed.
                    if (ret.indexOf("\"0000\"") != -1) {
                        // The reply's "barrages" list holds entries with a numeric "time" and a
                        // "des" text.
                        List<Map<String, Object>> barrages = (List<Map<String, Object>>) SysuPlugins.this.gson.fromJson(ret, Map.class).get("barrages");

                        for (Map<String, Object> map : barrages) {
                            // Times are truncated to whole seconds. For example, entries at 12.3
                            // and 12.8 with texts a and b share key 12 as "a@_@b".
                            int key = ((Double) map.get("time")).intValue();
                            if (!SysuPlugins.this.danmakuFlameContent.containsKey(key)) {
                                SysuPlugins.this.danmakuFlameContent.put(key, (String) map.get("des"));
                            } else {
                                String des = SysuPlugins.this.danmakuFlameContent.get(key) + "@_@" + (String) map.get("des");
                                SysuPlugins.this.danmakuFlameContent.put(key, des);
                            }
                        }
                    }
                    System.out.println(SysuPlugins.this.danmakuFlameContent.size());
                }
            });

        } catch (JSONException e) {}
    }

    private void showDanmakuFlame(JSONArray args) {
        try {
            int showAndHide = args.getInt(0);
            showDanmakuFlameFlag = showAndHide != 0;
            // Starts or stops the tick in mHandler. The flag set above also gates what each tick
            // shows.
            this.mHandler.sendEmptyMessage(this.showDanmakuFlameFlag ? KEY_TIMEINTERVAL : KEY_CLEANINTERVAL);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SysuPlugins.this.showDanmakuFlameFlag) {
                        SysuPlugins.this.mDanmakuView.show();
                    } else {
                        SysuPlugins.this.mDanmakuView.hide();
                    }
                }
            });
        } catch (JSONException e) {}
    }

    private void sendDanmakuFlameContent(JSONArray args) {
        try {
            final String content = args.getString(0);
            // The player position is divided by 1000 to get whole seconds. For example, 65400
            // becomes 65.
            int time = playerConsole.getPos() / 1000;
            BusinessUtil.getInstance().saveDanmakFlameContent(BaseInfo.assid, content, time);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The comment is saved remotely and shown at once. It is not added to
                    // danmakuFlameContent, so the ticks do not show it again.
                    mDanmakuView.addItem(new DanmakuItem(SysuPlugins.this.activity, content, mDanmakuView.getWidth()));
                }
            });
        } catch (JSONException e) {}
    }

    private void showDanmakuFlameContent() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showDanmakuFlameFlag) {
                    // Matches the current whole second against the map keys. The tick runs roughly
                    // once per second, so each key gets about one chance to match.
                    int pos = playerConsole.getPos() / 1000;
                    if (danmakuFlameContent.containsKey(pos)) {
                        // Splits on the "@_@" joiner used when the map was built.
                        String[] des = danmakuFlameContent.get(pos).split("@_@");
                        Log.v(TAG, "des=" + des);
                        for (String str : des) {
                            // Empty pieces, as from a leading or doubled joiner, are skipped.
                            if (str.length() > 0) {
                                mDanmakuView.addItem(new DanmakuItem(SysuPlugins.this.activity, str, mDanmakuView.getWidth()));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * This handler is bound to the looper of the thread that constructs the plugin.
     * KEY_TIMEINTERVAL starts the tick, KEY_CLEANINTERVAL clears the flag, and 10001 reposts
     * itself every 1000 ms while the flag holds. A stop does not remove a pending 10001; that tick
     * runs, sees the flag false and posts nothing more. A start removes a pending 10001, so only
     * one chain of ticks runs.
     */
    private Handler mHandler = new Handler() {
        // Controls only the tick chain; showDanmakuFlameFlag separately decides whether a tick
        // adds anything.
        boolean flag = true;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case KEY_TIMEINTERVAL:
                    flag = true;
                    // Removing a pending tick before posting a new one keeps a single chain, even
                    // after repeated start messages.
                    SysuPlugins.this.mHandler.removeMessages(10001);
                    SysuPlugins.this.mHandler.sendEmptyMessage(10001);
                    break;
                case KEY_CLEANINTERVAL:
                    flag = false;
                    break;
                case 10001:                                     // once-per-second danmaku tick
                    if (flag) {
                        SysuPlugins.this.showDanmakuFlameContent();
                        SysuPlugins.this.mHandler.sendEmptyMessageDelayed(10001, 1000);
                    }
                    break;

            }
        }
    };

    /**
     * The argument is read on the UI thread. Any non-zero value is sent to HandlerMar as true, and
     * zero as false.
     */
    private void showNavTabSign(JSONArray args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    int showSign = args.getInt(0);
                    HandlerMar.getInstance().sendMessage(HandlerMar.KEY_SHOWNAVTABSIGN, showSign != 0);
                } catch (JSONException e) {}
            }
        });
    }

    private void videoResolution(boolean isLive, String resolution) {
        ResolutionAdapter adapter = new ResolutionAdapter(this.context);
        if (isLive) {
            // Live video uses the fixed BaseConst list, and spinnerValue is not changed.
            this.resolutionSpinner.setDropDownVerticalOffset(-110);
            adapter.setData(BaseConst.onLiveResolution);
            this.resolutionSpinner.setAdapter(adapter);
        } else {
            List<String> tmpList = new ArrayList<String>();

            // Labels are added in the fixed order 1080p, 720p, 480p, each when its text appears
            // anywhere in resolution.
            if (resolution.indexOf("1080p") != -1) {
                tmpList.add("超清");
            }

            if (resolution.indexOf("720p") != -1) {
                tmpList.add("高清");
            }

            if (resolution.indexOf("480p") != -1) {
                tmpList.add("标清");
            }

            int len = tmpList.size();

            String[] demandResolution = tmpList.toArray(new String[len]);

            this.resolutionSpinner.setDropDownVerticalOffset(-180);

            adapter.setData(demandResolution);

            this.resolutionSpinner.setAdapter(adapter);

            // Selecting the last entry with spinnerValue already equal to it keeps onItemSelected
            // from restarting playback. For example, "720p,480p" gives two labels, spinnerValue 1,
            // and the 480p label is selected. With no matches the value is -1 and nothing is
            // selected.
            this.spinnerValue = len - 1;
            if (len > 0) {
                this.resolutionSpinner.setSelection(this.spinnerValue);
            }
        }
    }

    /**
     * Loads the URL in args[0], then 3000 ms later loads BaseInfo.rootDir followed by args[1].
     */
    public void exportWeb(JSONArray args) {
        try {
            final String recharge = args.getString(0);
            final String redirectUrl = args.getString(1);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cordovaWebView.loadUrl(recharge);
                    HandlerMar.getInstance().delayedRun(3000, new HandlerMar.HCallBack() {
                        @Override
                        public void exec(Message msg) {
                            cordovaWebView.loadUrl(BaseInfo.rootDir + redirectUrl);
                        }
                    });
                }
            });
        } catch (JSONException e) {}
    }

    /**
     * Uses the BaseInfo share fields that createPlayer last set. Each target gets the link
     * shareToURL + "?type=" + type + "&id=" + id, built without URL-encoding; for example, type
     * video and id 42 give ?type=video&id=42.
     */
    private void playerShare() {
        ShareDiglog.getInstance()
                .inflateMenu(R.menu.menu_share, new OnItemClickListener() {
                    @Override
                    public void click(Item item) {
                        String id = BaseInfo.videoid;
                        String title = BaseInfo.shareTitle;
                        String content = BaseInfo.shareContent;
                        String image = BaseInfo.shareImage;
                        String type = BaseInfo.shareType;
                        switch (item.getId()) {
                            case R.id.moments:
                                ShareUtil.getInstance().shareToWXSceneTimeline(BaseInfo.shareToURL + "?type=" + type + "&id=" + id, title, content, image);
                                break;
                            case R.id.wechat:
                                ShareUtil.getInstance().shareToWX(BaseInfo.shareToURL + "?type=" + type + "&id=" + id, title, content, image);
                                break;
                            case R.id.qq:
                                // The QQ target gets fixed title and summary strings instead of
                                // title and content, and its listener ignores every result.
                                ShareUtil.getInstance().shareToQQ(activity, BaseInfo.shareToURL + "?type=" + type + "&id=" + id, "测试打开APP", "测试打开APP内容", image, new IUiListener() {
                                    @Override
                                    public void onComplete(Object o) { }

                                    @Override
                                    public void onError(UiError uiError) { }

                                    @Override
                                    public void onCancel() { }
                                });
                                break;
                            case R.id.qzone:
                                ShareUtil.getInstance().shareToQzone(activity, BaseInfo.shareToURL + "?type=" + type + "&id=" + id, title, content, image, new IUiListener() {
                                    @Override
                                    public void onComplete(Object o) { }

                                    @Override
                                    public void onError(UiError uiError) { }

                                    @Override
                                    public void onCancel() { }
                                });
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Works like playerShare, but the fields come from the JSON in args[0] rather than from
     * BaseInfo.
     */
    private void shareInfo(JSONArray args) {
        try {
            String paramsStr = args.getString(0);
            // final so the click listener can read the parsed map later, when an item is tapped.
            final Map<String, Object> params = gson.fromJson(paramsStr, Map.class);
            ShareDiglog.getInstance()
                    .inflateMenu(R.menu.menu_share, new OnItemClickListener() {
                        @Override
                        public void click(Item item) {
                            // Missing keys become "", so the link can end up with an empty type or
                            // id.
                            String id = params.containsKey("id") ? (String) params.get("id") : "";
                            String title = params.containsKey("title") ? (String) params.get("title") : "";
                            String content = params.containsKey("content") ? (String) params.get("content") : "";
                            String image = params.containsKey("image") ? (String) params.get("image") : "";
                            String type = params.containsKey("type") ? (String) params.get("type") : "";
                            switch (item.getId()) {
                                case R.id.moments:
                                    ShareUtil.getInstance().shareToWXSceneTimeline(BaseInfo.shareToURL + "?type=" + type + "&id=" + id, title, content, image);
                                    break;
                                case R.id.wechat:
                                    ShareUtil.getInstance().shareToWX(BaseInfo.shareToURL + "?type=" + type + "&id=" + id, title, content, image);
                                    break;
                                case R.id.qq:
                                    ShareUtil.getInstance().shareToQQ(activity, BaseInfo.shareToURL + "?type=" + type + "&id=" + id, "测试打开APP", "测试打开APP内容", image, new IUiListener() {
                                        @Override
                                        public void onComplete(Object o) { }

                                        @Override
                                        public void onError(UiError uiError) { }

                                        @Override
                                        public void onCancel() { }
                                    });
                                    break;
                                case R.id.qzone:
                                    ShareUtil.getInstance().shareToQzone(activity, BaseInfo.shareToURL + "?type=" + type + "&id=" + id, title, content, image, new IUiListener() {
                                        @Override
                                        public void onComplete(Object o) { }

                                        @Override
                                        public void onError(UiError uiError) { }

                                        @Override
                                        public void onCancel() { }
                                    });
                                    break;
                            }
                        }
                    }).show();
        } catch (JSONException e) {}
    }

    /**
     * Only forwards the result to CordovaPlugin; this plugin does nothing more with it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
