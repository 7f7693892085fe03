/*
 * Tests of the share panel and the WeChat login round trip. shareInfo and the player's share
 * button open a dialog, tapInPanel picks one target from it, and the activity that target starts
 * carries the link, title and image built from the page's data. The login code delivered to
 * WXEntryActivity reaches the page when the main activity resumes.
 */
package cn.com.quadaren.zjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import cn.com.quadaren.zjonline.wxapi.WXEntryActivity;
import com.ixlaza.plugins.BaseInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ShareTest extends AppTest {

    /**
     * Checks that the panel is open before the tap and closed after it, then returns the activity
     * the tap started, or null if none was started.
     */
    Intent tapInPanel(int item) {
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        panel.findViewById(item).performClick();
        assertFalse(panel.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void shareInfoOpensThePanelAndQqGetsTheSharedPage() {
        start();
        exec("shareInfo", "[\"{id: '7', type: 'course', title: 'T', content: 'C', image: 'http://127.0.0.1/i.png'}\"]");
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.qq).getParent();
        assertEquals(4, items.getChildCount());
        Intent qq = tapInPanel(R.id.qq);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // The shared link is shareToURL with the type and id as a query, here type=course and
        // id=7.
        assertEquals(BaseInfo.shareToURL + "?type=course&id=7", qq.getStringExtra("targetUrl"));
        assertEquals("http://127.0.0.1/i.png", qq.getStringExtra("imageUrl"));
    }

    @Test
    public void playerShareButtonSharesTheVideoOfCreatePlayer() {
        start();
        exec("createPlayer", "[\"{url: '', title: 'Lesson', content: 'About', type: 'video', image: 'http://127.0.0.1/p.png', videoId: 'v9'}\"]");
        activity.findViewById(R.id.playerInnerShareBtn).performClick();
        Intent qzone = tapInPanel(R.id.qzone);
        // The player's share uses type video and the videoId v9 passed to createPlayer, and hands
        // the image to QZone as a list.
        assertEquals(BaseInfo.shareToURL + "?type=video&id=v9", qzone.getStringExtra("targetUrl"));
        assertEquals("Lesson", qzone.getStringExtra("title"));
        assertEquals("http://127.0.0.1/p.png", qzone.getStringArrayListExtra("imageUrl").get(0));
    }

    @Test
    public void resumeClosesThePanel() {
        start();
        // Even an empty object opens the panel.
        exec("shareInfo", "['{}']");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().resume();
        idle(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void wechatLoginCodeReachesThePageOnResume() {
        start();
        exec("wxLogin", "[]");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code";
        entry.onResp(resp);
        // The code reaches the page only once the main activity resumes, after which the wxOpate
        // flag is false.
        controller.pause().resume();
        idle(0);
        assertEquals("javascript:getWxMessage (\"wx-code\")", shadowOf(webView).getLastLoadedUrl());
        assertFalse(BaseInfo.wxOpate);
    }
}
