package cn.com.quadaren.zjonline;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsPromptResult;
import com.ixlaza.plugins.BaseInfo;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.apache.cordova.engine.SystemWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the app as Android does and plays the web page's part through Cordova's entry points. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final String[] SINGLETONS = {"com.ixlaza.plugins.player.SysuPlayer", "com.ixlaza.plugins.HandlerMar",
        "com.ixlaza.plugins.DaoMar", "org.apache.cordova.CordovaSYSUHandler", "com.ixlaza.plugins.HttpUtils",
        "com.ixlaza.plugins.widget.sharepanel.ShareDiglog", "com.ixlaza.plugins.utils.ShareUtil",
        "com.ixlaza.plugins.BusinessUtil", "com.ixlaza.plugins.LessionSchedule"};
    private static Map<Field, Object> baseInfo;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected SystemWebView webView;
    protected MockWebServer server = new MockWebServer();
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private int callbackId;

    @Before
    public void reset() throws Exception {
        for (String name : SINGLETONS) {
            Field field = Class.forName(name).getDeclaredField("_instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        if (baseInfo == null) {
            baseInfo = new HashMap<>();
            for (Field field : BaseInfo.class.getFields()) {
                if (!Modifier.isFinal(field.getModifiers())) baseInfo.put(field, field.get(null));
            }
        }
        for (Map.Entry<Field, Object> entry : baseInfo.entrySet()) entry.getKey().set(null, entry.getValue());
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(answers.getOrDefault(request.getPath(), "{ret: {retCode: '0001'}}"));
            }
        });
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected MainActivity start() {
        return start(new Intent());
    }

    protected MainActivity start(Intent intent) {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.cordovaWebView);
        JsPromptResult result = new JsPromptResult(r -> { });
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "file:///android_asset/www/index.html", "", "gap_init:3", result);
        return activity;
    }

    /** Calls SysuPlugins as cordova.exec does; returns the javascript that carried the answer. */
    protected String exec(String action, String args) {
        webView.getCordovaWebView().getPluginManager().exec("SysuPlugins", action, "SysuPlugins" + ++callbackId, args);
        idle(0);
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The web view moves to a page URL, as a WebView reports it to its client. */
    protected void page(String url) {
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, url, false);
        idle(0);
    }

    /** The page's config points the app at the local server. */
    protected void useServer() {
        String url = server.url("/").toString();
        exec("returnToJava", "['configFun', {startHttpPosUrl: '" + url + "start', endHttpPosUrl: '" + url + "end',"
            + " saveTimePosUrl: '" + url + "saveTime', barragesUrl: '" + url + "barrages', saveBarrage: '" + url + "saveBarrage'}]");
    }

    /** What the server answers at that path from now on; elsewhere it refuses (retCode 0001). */
    protected void answer(String path, String json) {
        answers.put(path, json);
    }

    /** The next n posts to the server: path to form body. */
    protected Map<String, String> posts(int n) throws InterruptedException {
        Map<String, String> posts = new HashMap<>();
        for (int i = 0; i < n; i++) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            posts.put(request.getPath(), request.getBody().readUtf8());
        }
        return posts;
    }

    protected static String value(String text) {
        return android.util.Base64.encodeToString(text.getBytes(), android.util.Base64.NO_WRAP);
    }

    /** startHttp answers with this retCode, a new code and "<code>|<seconds>" as its value. */
    protected void answerStart(String retCode, String code, int seconds) {
        answer("/start", "{ret: {retCode: '" + retCode + "'}, code: '" + code + "', value: '" + value(code + "|" + seconds) + "'}");
    }

    /** Registers a video of the given length, as the player would find it at that address. */
    protected static void media(String url, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    protected void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the main looper run until the condition holds, as answers from the server arrive. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle(0);
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Lets the main looper run until the javascript that carried the page's last answer holds the text. */
    protected void awaitAnswer(String text) throws InterruptedException {
        await(() -> String.valueOf(shadowOf(webView).getLastEvaluatedJavascript()).contains(text));
    }

    protected boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
