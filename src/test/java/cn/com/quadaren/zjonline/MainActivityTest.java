/*
 * Robolectric tests of the main screen. Each test opens the activity with start and then drives it
 * the way the page would: through exec with an action name and a JavaScript array literal of
 * arguments, through view clicks, or through page with a URL. The checks cover the web view's
 * loaded URLs, tab selection, view visibility and the static BaseInfo fields. Time moves only
 * through idle, and HTTP behaviour is checked against the shared test server.
 */
package cn.com.quadaren.zjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import com.ixlaza.SchemeActivity;
import com.ixlaza.plugins.BaseInfo;
import com.ixlaza.services.GTRunService;
import com.ixlaza.services.PushService;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
    /**
     * Every expected URL is this asset page, with a hash route appended for in-page navigation.
     */
    private static final String LAUNCH_URL = "file:///android_asset/www/index.html";

    @Test
    public void launchLoadsThePageSelectsHomeAndStartsPush() {
        start();
        assertEquals(LAUNCH_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.navTab_home).isSelected());
        assertTrue(shown(R.id.mainLogoPanel));
        assertFalse(shown(R.id.playerView));
        // Robolectric records service starts without running them. The test therefore builds
        // GTRunService from the recorded intent and runs onStartCommand (flags 0, start id 1) by
        // hand, to see it start PushService in turn.
        Intent gtRun = shadowOf(activity).getNextStartedService();
        assertEquals(GTRunService.class.getName(), gtRun.getComponent().getClassName());
        GTRunService service = Robolectric.buildService(GTRunService.class, gtRun).create().startCommand(0, 1).get();
        assertEquals(PushService.class.getName(), shadowOf(service).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deepLinkIsForwardedAndOpensTheDetailsPage() {
        Uri link = Uri.parse("zjonline://open?type=course&id=12");
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup().get();
        // SchemeActivity forwards the link after a delay, not at once. Nothing is started before
        // the looper moves, and the forward appears within 500 ms.
        assertEquals(null, shadowOf(scheme).getNextStartedActivity());
        idle(500);
        Intent forwarded = shadowOf(scheme).getNextStartedActivity();
        assertEquals(link, forwarded.getData());
        start(forwarded);
        // type=course with id=12 maps to the courseDetails route carrying the same id. Without an
        // id, as the next test shows, only the launch page loads.
        assertEquals(LAUNCH_URL + "#/courseDetails?id=12", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void deepLinkWithoutIdOpensTheLaunchPage() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("zjonline://open?type=course")));
        assertEquals(LAUNCH_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageConfigReplacesTheServerUrlsItGives() {
        start();
        // Kept to show that an empty value in the page config leaves the earlier URL in place,
        // while a non-empty one replaces it.
        String saveTime = BaseInfo.saveTimePosUrl;
        exec("returnToJava", "['configFun', {startHttpPosUrl: 'http://127.0.0.1/s', saveTimePosUrl: ''}]");
        assertEquals("http://127.0.0.1/s", BaseInfo.startHttpPosUrl);
        assertEquals(saveTime, BaseInfo.saveTimePosUrl);
        assertTrue(BaseInfo.confFlag);
    }

    @Test
    public void tabTapLoadsItsRouteAndSelectsThatTabAlone() {
        start();
        // The tap loads the tab's hash route into the same web view and moves the selection away
        // from home.
        activity.findViewById(R.id.navTab_classified).performClick();
        assertEquals(LAUNCH_URL + "#/category", shadowOf(webView).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.navTab_classified).isSelected());
        assertFalse(activity.findViewById(R.id.navTab_home).isSelected());
    }

    @Test
    public void showNavTabSignSwapsTheMasterAndSignTabs() {
        start();
        // An argument of 1 shows the sign tab in place of the master tab, and 0 swaps them back.
        exec("showNavTabSign", "[1]");
        assertTrue(shown(R.id.navTab_sign));
        assertFalse(shown(R.id.navTab_master));
        exec("showNavTabSign", "[0]");
        assertFalse(shown(R.id.navTab_sign));
        assertTrue(shown(R.id.navTab_master));
    }

    @Test
    public void showNavBarAndShowWebViewHideAndShowThem() {
        start();
        exec("showNavBar", "[0]");
        exec("showWebView", "[0]");
        assertFalse(shown(R.id.navBar));
        assertFalse(shown(R.id.cordovaWebView));
        exec("showNavBar", "[1]");
        exec("showWebView", "[1]");
        assertTrue(shown(R.id.navBar));
        assertTrue(shown(R.id.cordovaWebView));
    }

    @Test
    public void exportWebLoadsThePaymentPageThenTheRedirect() {
        start();
        // The payment URL loads at once; 3000 ms later the launch page loads with the second
        // argument as its hash route.
        exec("exportWeb", "['http://127.0.0.1/pay', '#/orders']");
        assertEquals("http://127.0.0.1/pay", shadowOf(webView).getLastLoadedUrl());
        idle(3000);
        assertEquals(LAUNCH_URL + "#/orders", shadowOf(webView).getLastLoadedUrl());
    }

    /** Keeps every URL the web view loads, javascript calls included. */
    @Implements(WebView.class)
    public static class LoadsShadow extends ShadowWebView {
        /**
         * getLastLoadedUrl keeps only the newest load, and the config call is followed by a
         * checkNavBarStatus call. The earlier load can therefore be seen only through this list,
         * which is static because Robolectric creates the shadow instances.
         */
        static List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loads.add(url);
            // Passing the call on keeps getLastLoadedUrl working in the same test.
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = LoadsShadow.class)
    public void pageUrlSelectsItsTabHidesTheLogoAndAsksThePage() {
        start();
        // A personalCenter route selects the personal tab and hides the logo panel. The activity
        // then asks the page for appConfig before telling it the URL through checkNavBarStatus.
        page(LAUNCH_URL + "#/personalCenter/home");
        assertTrue(activity.findViewById(R.id.navTab_personal).isSelected());
        assertFalse(activity.findViewById(R.id.navTab_home).isSelected());
        assertFalse(shown(R.id.mainLogoPanel));
        assertTrue(LoadsShadow.loads.contains("javascript:returnToJava('configFun',appConfig)"));
        assertEquals("javascript:checkNavBarStatus(\"" + LAUNCH_URL + "#/personalCenter/home\")", shadowOf(webView).getLastLoadedUrl());
        // A category route with a query leaves the selection on the personal tab, unlike the tab
        // tap, which loads the bare category route.
        page(LAUNCH_URL + "#/category?id=3");
        assertTrue(activity.findViewById(R.id.navTab_personal).isSelected());
    }

    @Test
    public void scheduleReportsTheLessonEverySecondUntilStopped() throws Exception {
        start();
        String url = server.url("/schedule").toString();
        exec("StartSchedule", "['" + url + "', 'L1']");
        // StartSchedule posts the lesson id as a form body, id=L1. Each takeRequest waits up to
        // two seconds, so two arrivals show that the post repeats.
        assertEquals("id=L1", server.takeRequest(2, TimeUnit.SECONDS).getBody().readUtf8());
        RecordedRequest second = server.takeRequest(2, TimeUnit.SECONDS);
        assertEquals("id=L1", second.getBody().readUtf8());
        // MockWebServer numbers requests per connection from 0, so 1 means the second post reused
        // the first post's connection.
        assertEquals("the answered connection is used again", 1, second.getSequenceNumber());
        exec("StopSchedule", "[]");
        // Drains one post that may already be in flight when StopSchedule runs. After that, 1500
        // ms, more than one period, must pass with no request.
        server.takeRequest(200, TimeUnit.MILLISECONDS);
        assertNull(server.takeRequest(1500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void getPostAnswersWithTheServersText() throws Exception {
        start();
        answer("/post", "posted ok");
        // The object argument is sent form-encoded, {a: '1'} becoming a=1. awaitAnswer waits until
        // the server's text is handed back to the page.
        exec("getPost", "['" + server.url("/post") + "', {a: '1'}]");
        assertEquals("a=1", server.takeRequest().getBody().readUtf8());
        awaitAnswer("posted ok");
    }
}
