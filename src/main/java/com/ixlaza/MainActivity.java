/*
 * Hosts the Cordova web app inside layout_main with a five-tab bottom bar whose highlight follows
 * the page being shown. onCreate stores the screen orientation, the auto-rotate setting and the
 * root URL in the shared BaseInfo fields. It always loads the launch URL, whatever data the
 * launching intent carries. Tab clicks load rootDir plus a fixed hash route; page URLs reported
 * through CordovaSYSUHandler's KEY_INTERCEPT are passed on through HandlerMar and matched against
 * anchored patterns to move the highlight. HandlerMar also delivers tab-visibility, toast and
 * redirect messages to this activity, and carries its lifecycle, orientation and back-key notices
 * out.
 */
package com.ixlaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quadaren.zjonline.R;

import com.ixlaza.plugins.BaseInfo;
import com.ixlaza.plugins.HandlerMar;
import com.ixlaza.plugins.InnerRecevier;
import com.ixlaza.plugins.player.SysuPlayer;
import com.ixlaza.services.GTRunService;
import com.ixlaza.services.PushService;

import java.util.regex.Pattern;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaSYSUHandler;
import org.apache.cordova.CordovaSYSUWebViewClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class MainActivity extends CordovaActivity implements View.OnClickListener {

    private static String TAG = MainActivity.class.getSimpleName();
    private static final int REQUEST_PERMISSION = 0;
    /**
     * The five bottom-bar tabs; selected() clears them all before one is highlighted, and
     * tabMaster and tabSign swap visibility in one slot.
     */
    private TextView tabHome, tabClassified, tabMaster, tabPersonal, tabSign;
    /**
     * The layout's web view that makeWebView hands to Cordova; it is assigned only there and is
     * used for tab routes, redirects and javascript: calls.
     */
    private SystemWebView webView;
    private Pattern pattern = Pattern.compile(".+?#/details.*");
    /**
     * The trailing $ anchors each route, so ".../index.html#/takeLearnC" highlights the sign tab
     * but ".../index.html#/takeLearnC/2" matches no pattern and the highlight stays put.
     */
    private Pattern isIndexPage = Pattern.compile(".+?index.html#/$");
    private Pattern isClassifiedPage = Pattern.compile(".+?index.html#/category$");
    private Pattern isMasterPage = Pattern.compile(".+?index.html#/classManagement$");
    private Pattern isSignPage = Pattern.compile(".+?index.html#/takeLearnC$");
    private Pattern isPersonalPage = Pattern.compile(".+?index.html#/personalCenter/home$");

    private Class userPushService = PushService.class;

    private Activity activity;
    private Context context;
    /**
     * Registered in activityInit and released in onDestroy, so the two calls must stay together.
     */
    private InnerRecevier innerReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Comes first because CordovaActivity loads its config here, and that sets the launchUrl
        // read in activityInit.
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        // Must precede activityInit, since makeWebView and initSkin find the web view and tabs in
        // this layout.
        setContentView(R.layout.layout_main);

        /**
         * 初始化个推
         */
        initPushInfo();

        /**
         * 初始化activity
         */
        activityInit();

        /**
         * 初始化数据
         */
        dataInit();



    }

    private void initPushInfo() {
        // Started from every onCreate; for a running service, startService just delivers the new
        // intent.
        Intent intent = new Intent(activity, GTRunService.class);
        startService(intent);
    }

    private void activityInit() {

        /**
         * SYSU播放器
         */
        SysuPlayer.Init(this, R.id.playerView);

        /**
         * 获取当前屏幕状态
         */
        BaseInfo.screenOrientation = getResources().getConfiguration().orientation;

        /**
         * 获取当前屏幕旋转模式
         */
        try {
            // The system value is 1 with auto-rotate on and 0 with it off; a missing setting is
            // logged and the field keeps whatever it held.
            BaseInfo.screenChangeState = Settings.System.getInt(getApplication().getBaseContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        /**
         * 设置根目录
         */
        // Routes are appended to this as "#/...".
        BaseInfo.rootDir = launchUrl;
        // Loading the launch URL also lets Cordova build its web view through makeWebView, so
        // webView is set before initEvent's handlers or a tab click can use it.
        loadUrl(launchUrl);

        /**
         * 初始化界面
         */
        initSkin();

        /**
         * 初始化通信管理
         */
        initEvent();

        /**
         * 注册广播接收器
         */
        innerReceiver = new InnerRecevier();
        // The system sends CLOSE_SYSTEM_DIALOGS when, among other cases, the home screen or recent
        // apps are opened.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(innerReceiver, intentFilter);

        /**
         * 添加cordova消息监听
         * 监听器返回页面路径，点击底部栏时使用
         */
        CordovaSYSUHandler.getInstance().addListener(CordovaSYSUHandler.KeyConst.KEY_INTERCEPT, new CordovaSYSUHandler.HCallBack() {
            @Override
            public void exec(Message msg) {
                // A null payload becomes the string "null" through String.valueOf, so url is never
                // null and such a value selects no tab.
                final String url = String.valueOf(msg.obj);
                // 添加webview的响应函数，必须在UI线程里
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The URL reaches other HandlerMar listeners before this activity updates
                        // its own views.
                        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_URLUPDATE, url);
                        // 第一次加载页面
                        if (BaseInfo.confFlag != true) {
                            // Repeats for each reported page while BaseInfo.confFlag is not true,
                            // asking the page to return appConfig through returnToJava tagged
                            // configFun.
                            webView.loadUrl("javascript:returnToJava('configFun',appConfig)");
                        }
                        // 判断底部栏
                        selectNavItem(url);
                        // The logo cover goes away on the first reported page and stays hidden
                        // afterwards.
                        activity.findViewById(R.id.mainLogoPanel).setVisibility(View.GONE);

                        // 判断行为
                        if (webView != null) {
                            // Escaping backslashes first and then quotes keeps the URL a valid
                            // double-quoted JavaScript string; x\y becomes x\\y and a"b becomes
                            // a\"b.
                            webView.loadUrl("javascript:checkNavBarStatus(\"" + url.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
                        }
                    }
                });
            }
        });
    }

    private void dataInit() {
        Intent intent = this.getIntent();
        intent.getData();
    }

    /**
     * 初始底部bar
     */
    private void initSkin() {
        // These lookups need layout_main; each tab sends its clicks to onClick.
        tabHome = this.findViewById(R.id.navTab_home);
        tabClassified = this.findViewById(R.id.navTab_classified);
        tabMaster = this.findViewById(R.id.navTab_master);
        tabSign = this.findViewById(R.id.navTab_sign);
        tabPersonal = this.findViewById(R.id.navTab_personal);
        tabHome.setOnClickListener(this);
        tabClassified.setOnClickListener(this);
        tabMaster.setOnClickListener(this);
        tabSign.setOnClickListener(this);
        tabPersonal.setOnClickListener(this);
        // Home is highlighted at start whatever page loads; onClick and selectNavItem change it
        // later.
        tabHome.setSelected(true);
    }

    //清除bar的选中状态
    private void selected() {
        // Deselects every tab so the caller can highlight exactly one.
        tabHome.setSelected(false);
        tabClassified.setSelected(false);
        tabMaster.setSelected(false);
        tabSign.setSelected(false);
        tabPersonal.setSelected(false);
    }

    /**
     * 初始化消息管理
     */
    private void initEvent() {

        /**
         * 显示/隐藏签到页面
         */
        HandlerMar.getInstance().addListener(HandlerMar.KEY_SHOWNAVTABSIGN, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                // Non-Boolean payloads change nothing; true shows the sign tab in place of the
                // master tab, false restores the master tab.
                if (msg.obj instanceof Boolean) {
                    if ((boolean)msg.obj) {
                        tabMaster.setVisibility(View.GONE);
                        tabSign.setVisibility(View.VISIBLE);
                    } else {
                        tabMaster.setVisibility(View.VISIBLE);
                        tabSign.setVisibility(View.GONE);
                    }
                }
            }
        });

        /**
         * 非当前时间无法签到
         */
        HandlerMar.getInstance().addListener(HandlerMar.KEY_NOPLAYTIME, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                showTips(getResources().getString(R.string.noTime));
            }
        });

        HandlerMar.getInstance().addListener(HandlerMar.KEY_LACKOFTIME, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                showTips(getResources().getString(R.string.lackOfTime));
            }
        });

        HandlerMar.getInstance().addListener(HandlerMar.KEY_REDIRECTCLASS, new HandlerMar.HCallBack() {
            @Override
            public void exec(Message msg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The payload has to be a String and is placed right after "#/details";
                        // "?id=7" yields rootDir + "#/details?id=7".
                        String url = BaseInfo.rootDir + "#/details" + (String)msg.obj;
                        webView.loadUrl(url);
                    }
                });
            }
        });
    }

    /**
     * 显示提示
     */
    private void showTips(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 选中底部导航
     */
    private void selectNavItem(String url) {
        // Patterns are tried in order and the first match wins; when none matches, nothing is
        // cleared and the current highlight remains.
        if (isIndexPage.matcher(url).find()) {
            selected();
            tabHome.setSelected(true);
        } else if (isClassifiedPage.matcher(url).find()) {
            selected();
            tabClassified.setSelected(true);
        } else if (isMasterPage.matcher(url).find()) {
            selected();
            tabMaster.setSelected(true);
        } else if (isSignPage.matcher(url).find()) {
            selected();
            tabSign.setSelected(true);
        } else if (isPersonalPage.matcher(url).find()) {
            selected();
            tabPersonal.setSelected(true);
        }
    }

    /**
     * 创建WebView
     */
    @Override
    protected CordovaWebView makeWebView() {
        // Takes the web view from layout_main rather than creating one, which is why
        // setContentView comes before loadUrl.
        SystemWebView webView = findViewById(R.id.cordovaWebView);
        this.webView = webView;
        SystemWebViewEngine engine = new SystemWebViewEngine(webView);
        // Set before the engine is wrapped: SystemWebView.init keeps a client that is already set.
        webView.setWebViewClient(new CordovaSYSUWebViewClient(engine));
        // Cordova keeps this as appView.
        return new CordovaWebViewImpl(engine);
    }

    /**
     * 让WebView获取触摸焦点
     */
    @Override
    protected void createViews() {
        // Overrides createViews so appView's view is not made the whole content; the layout from
        // onCreate stays and the web view just takes touch focus.
        appView.getView().requestFocusFromTouch();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stored before KEY_SCREENORIENTATION so listeners read the new orientation.
        BaseInfo.screenOrientation = newConfig.orientation;
        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_SCREENORIENTATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume; it is the only key sent here.
        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_SYSTEMONRESUME);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Matches registerReceiver in activityInit; without it the receiver would leak after the
        // activity is destroyed.
        unregisterReceiver(innerReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键
            // KEY_SYSTEMHANG goes out before the task moves back and the home screen opens, so the
            // activity stays alive rather than finishing.
            HandlerMar.getInstance().sendMessage(HandlerMar.KEY_SYSTEMHANG);
            moveTaskToBack(true);
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
            return false;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onBackPressed() {
        // Back presses reaching this method also only send the task to the background.
        moveTaskToBack(true);
    }
    @Override
    public void onClick(View v) {
        // Each tab clears the bar, highlights itself and loads its route; home loads bare rootDir,
        // the rest add a hash route such as "#/classManagement". The page's KEY_INTERCEPT report
        // then confirms the highlight.
        switch (v.getId()) {
            case R.id.navTab_home:
                selected();
                tabHome.setSelected(true);
                webView.loadUrl(BaseInfo.rootDir);
                break;
            case R.id.navTab_classified:
                selected();
                tabClassified.setSelected(true);
                webView.loadUrl(BaseInfo.rootDir + "#/category");
                break;
            case R.id.navTab_master:
                selected();
                tabMaster.setSelected(true);
                webView.loadUrl(BaseInfo.rootDir + "#/classManagement");
                break;
            case R.id.navTab_sign:
                selected();
                tabSign.setSelected(true);
                webView.loadUrl(BaseInfo.rootDir + "#/takeLearnC");
                break;
            case R.id.navTab_personal:
                selected();
                tabPersonal.setSelected(true);
                webView.loadUrl(BaseInfo.rootDir + "#/personalCenter/home");
                break;
        }
    }
}
