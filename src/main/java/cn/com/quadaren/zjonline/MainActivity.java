/*
 * Runs the Cordova web app inside layout_main and keeps a five-tab bottom bar in step with the
 * page being shown. onCreate stores screen state and the root URL in the shared BaseInfo fields.
 * It then loads either a details route built from the launch URI's type and id, or the plain
 * launch URL. Tab clicks load rootDir plus a fixed hash route, while page URLs reported through
 * CordovaSYSUHandler's KEY_INTERCEPT are matched against anchored patterns to move the highlight.
 * HandlerMar carries messages both ways: the activity listens for tab-visibility, toast and
 * redirect keys, and sends lifecycle, orientation, URL-update and back-key keys.
 */
package cn.com.quadaren.zjonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlaza.plugins.BaseInfo;
import com.ixlaza.plugins.HandlerMar;
import com.ixlaza.plugins.InnerRecevier;
import com.ixlaza.plugins.player.SysuPlayer;
import com.ixlaza.plugins.utils.ShareUtil;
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
     * Bottom-bar tabs; every highlight change first clears all five through selected(), so at most
     * one stays selected. tabMaster and tabSign share a slot and are shown one at a time.
     */
    private TextView tabHome, tabClassified, tabMaster, tabPersonal, tabSign;
    /**
     * The same view Cordova wraps in makeWebView; used directly for tab routes, redirects and
     * javascript: calls, and set only there.
     */
    private SystemWebView webView;
    private Pattern pattern = Pattern.compile(".+?#/details.*");
    /**
     * Each route pattern ends in $, so only a URL ending exactly at that route matches:
     * ".../index.html#/category" selects the classified tab, while ".../index.html#/category?x=1"
     * matches nothing and leaves the highlight as it was.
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
     * Registered in activityInit and unregistered in onDestroy; the two calls must stay paired.
     */
    private InnerRecevier innerReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because CordovaActivity reads its config there, which
        // sets the launchUrl used by activityInit.
        super.onCreate(savedInstanceState);
        activity = this;
        context = getApplicationContext();
        // The layout has to be in place before activityInit, because makeWebView and initSkin look
        // up the web view and the tabs in it.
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
        // Started on every onCreate; if the service is already running, startService only delivers
        // the intent to it again.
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
            // Android stores 1 here when auto-rotate is on and 0 when it is off; if the setting is
            // missing, the exception is logged and screenChangeState keeps its earlier value.
            BaseInfo.screenChangeState = Settings.System.getInt(getApplication().getBaseContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        /**
         * 设置根目录
         */
        // Tab and detail routes are built by appending "#/..." to this value.
        BaseInfo.rootDir = launchUrl;

        /**
         * 解析scheme路径，打开相关页面
         */
        Intent intent = getIntent();
        // Present when the activity is opened through a link, such as the URI SchemeActivity
        // passes on.
        Uri uri = intent.getData();
        if (uri != null) {
            String type = uri.getQueryParameter("type");
            String id= uri.getQueryParameter("id");
            // Both parameters must be present; otherwise, or with no URI at all, the plain launch
            // URL loads. With type=course, id=42 and rootDir ".../index.html" the result is
            // ".../index.html#/courseDetails?id=42". Uri.encode escapes characters such as "#",
            // "&", "?" and "/", so a value only fills its own slot and cannot add routes or query
            // fields.
            if (type != null && id != null) {
                String url = BaseInfo.rootDir + "#/" + Uri.encode(type) + "Details?id=" + Uri.encode(id);
                // This first loadUrl also makes Cordova build its web view through makeWebView, so
                // webView is set before any tab or message handler uses it.
                loadUrl(url);
            } else {
                loadUrl(launchUrl);
            }
        } else {
            loadUrl(launchUrl);
        }

        /**
         * 初始化分享
         */
        ShareUtil shareUtil = ShareUtil.getInstance();
        // Initialised on each onCreate with the application context, which outlives this activity.
        shareUtil.init(context);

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
        // Android broadcasts CLOSE_SYSTEM_DIALOGS when the user opens the home screen or recent
        // apps, among other cases.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(innerReceiver, intentFilter);

        /**
         * 添加cordova消息监听
         * 监听器返回页面路径，点击底部栏时使用
         */
        CordovaSYSUHandler.getInstance().addListener(CordovaSYSUHandler.KeyConst.KEY_INTERCEPT, new CordovaSYSUHandler.HCallBack() {
            @Override
            public void exec(Message msg) {
                // String.valueOf turns a null payload into the text "null", so url is never null;
                // that value matches no tab pattern and leaves the bar unchanged.
                final String url = String.valueOf(msg.obj);
                // 添加webview的响应函数，必须在UI线程里
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Other listeners receive the new URL before this activity acts on it.
                        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_URLUPDATE, url);
                        // 第一次加载页面
                        if (BaseInfo.confFlag != true) {
                            // Runs on every reported page until BaseInfo.confFlag becomes true,
                            // asking the page to hand appConfig back through returnToJava under
                            // the name configFun.
                            webView.loadUrl("javascript:returnToJava('configFun',appConfig)");
                        }
                        // 判断底部栏
                        selectNavItem(url);
                        // Hides the logo cover once the first page is reported; later calls leave
                        // it hidden.
                        activity.findViewById(R.id.mainLogoPanel).setVisibility(View.GONE);

                        // 判断行为
                        if (webView != null) {
                            // Backslashes are escaped before quotes so the URL fits a
                            // double-quoted JavaScript string: a"b becomes a\"b. Reversing the
                            // order would double the backslash added for each quote.
                            webView.loadUrl("javascript:checkNavBarStatus(\"" + url.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
                        }
                    }
                });
            }
        });
    }

    private void dataInit() {
        Intent intent = this.getIntent();
        Uri uri = intent.getData();
    }

    /**
     * 初始底部bar
     */
    private void initSkin() {
        // Needs layout_main to be set already; every tab reports its clicks to this activity's
        // onClick.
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
        // Home starts highlighted whatever page is loaded; onClick and selectNavItem move the
        // highlight afterwards.
        tabHome.setSelected(true);
    }

    //清除bar的选中状态
    private void selected() {
        // Clears all five highlights; every caller then selects exactly one tab.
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
                // Payloads that are not Boolean are ignored and the bar stays as it is; true swaps
                // the master tab for the sign tab, false swaps them back.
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
                        // The payload must be a String and is appended right after "#/details", so
                        // the sender supplies its own separator: "?id=7" gives rootDir +
                        // "#/details?id=7".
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
        // Checks run in order and the first match wins; a URL matching none, such as a details
        // page, keeps the current highlight, because selected() is only called on a match.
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
        // Reuses the web view declared in layout_main instead of creating one, which is why
        // setContentView runs before the first loadUrl.
        SystemWebView webView = findViewById(R.id.cordovaWebView);
        this.webView = webView;
        SystemWebViewEngine engine = new SystemWebViewEngine(webView);
        // Set before the engine is wrapped: SystemWebView.init keeps a client that is already set.
        webView.setWebViewClient(new CordovaSYSUWebViewClient(engine));
        // The returned object becomes Cordova's appView.
        return new CordovaWebViewImpl(engine);
    }

    /**
     * 让WebView获取触摸焦点
     */
    @Override
    protected void createViews() {
        // Replaces the base createViews, which would make appView's view the whole content; here
        // the layout set in onCreate stays and the web view only takes touch focus.
        appView.getView().requestFocusFromTouch();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is stored before KEY_SCREENORIENTATION is sent, so listeners read the
        // new value.
        BaseInfo.screenOrientation = newConfig.orientation;
        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_SCREENORIENTATION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both keys go out on every resume, before the optional KEY_WXUSERINFO.
        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_SYSTEMONRESUME);
        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_CLOSESHARADIGLOG);
        // KEY_WXUSERINFO is sent only while BaseInfo.wxOpate is set.
        if (BaseInfo.wxOpate) {
            HandlerMar.getInstance().sendMessage(HandlerMar.KEY_WXUSERINFO);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in activityInit; a receiver left registered would leak once
        // the activity is destroyed.
        unregisterReceiver(innerReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //返回键
            // Listeners hear KEY_SYSTEMHANG before the task is moved back and the home screen is
            // started, so the activity keeps running instead of finishing.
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
        // Other back paths only background the task as well and never finish the activity.
        moveTaskToBack(true);
    }
    @Override
    public void onClick(View v) {
        // Each case clears the bar, highlights the tapped tab and loads its route. Home loads
        // rootDir with no hash route, while the others append one, giving for example
        // ".../index.html#/category". The KEY_INTERCEPT callback then rechecks the highlight
        // against the URL the page reports.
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
