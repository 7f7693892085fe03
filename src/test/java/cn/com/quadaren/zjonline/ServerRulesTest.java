/*
 * Tests of the rules that talk to the server: the position store reached through page actions, the
 * saveTime, /end and start exchanges that BusinessUtil makes against the test server, and the
 * decoding and signing helpers in HttpUtils. Codes and remaining time are read back from static
 * BaseInfo fields.
 */
package cn.com.quadaren.zjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlaza.plugins.BaseCallBack;
import com.ixlaza.plugins.BaseInfo;
import com.ixlaza.plugins.BusinessUtil;
import com.ixlaza.plugins.HttpUtils;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServerRulesTest extends AppTest {

    @Test
    public void seekStoreAddsShowsAndDeletes() {
        start();
        // Each action returns a text result that is checked by substring. After delSeek the
        // position reads as 0.
        assertTrue(exec("addSeek", "['u1v1', 4200]").contains("add success"));
        assertTrue(exec("showSeek", "['u1v1']").contains("seek :4200"));
        assertTrue(exec("delSeek", "['u1v1']").contains("del success"));
        assertTrue(exec("showSeek", "['u1v1']").contains("seek :0"));
    }

    @Test
    public void pauseReportsTheTimeEndsTheTimingAndTakesTheNewCode() throws Exception {
        start();
        useServer();
        BaseInfo.code = "c1";
        answer("/end", "{ret: {retCode: '0000'}, code: 'c2'}");
        // A pause at 5000 ms posts saveTime and posts /end, signed with HttpUtils.signature of the
        // current code. The code in the /end answer then replaces c1.
        BusinessUtil.getInstance().playerPause(5000, activity);
        Map<String, String> posts = posts(2);
        assertEquals("code=c1&time=5000", posts.get("/saveTime"));
        assertEquals("code=c1&sign=" + HttpUtils.signature("c1"), posts.get("/end"));
        await(() -> "c2".equals(BaseInfo.code));
    }

    @Test
    public void replayTakesTheCodeAndTheRemainingTime() throws Exception {
        start();
        useServer();
        // A one-element array so that the lambda can set the flag.
        boolean[] replayed = new boolean[1];
        BaseCallBack callBack = result -> replayed[0] = true;
        // A remaining time of 0 ends up as Integer.MAX_VALUE with no toast. A value of 90 is kept
        // as is and shows the lackOfTime toast.
        answerStart("0000", "c2", 0);
        BusinessUtil.getInstance().playerReplay(callBack);
        await(() -> replayed[0]);
        assertEquals("c2", BaseInfo.code);
        assertEquals(Integer.MAX_VALUE, BaseInfo.remainingTime);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        answerStart("0000", "c3", 90);
        BusinessUtil.getInstance().playerReplay(callBack);
        await(() -> "c3".equals(BaseInfo.code));
        assertEquals(90, BaseInfo.remainingTime);
        assertEquals(activity.getString(R.string.lackOfTime), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anotherRetCodeKeepsTheCode() throws Exception {
        start();
        useServer();
        BaseInfo.code = "c1";
        boolean[] replayed = new boolean[1];
        answerStart("0001", "c2", 5);
        BusinessUtil.getInstance().playerReplay(result -> replayed[0] = true);
        // Waits for the start request, gives its answer real time to come back, then runs the
        // looper. The unchanged code then shows that retCode 0001 is ignored, not still pending.
        server.takeRequest();
        Thread.sleep(300);
        idle(0);
        assertEquals("c1", BaseInfo.code);
        assertFalse(replayed[0]);
    }

    @Test
    public void serverTokensDecryptAndSign() {
        // A token made by value from c2|30 decrypts back to that text. null and text that is not
        // Base64 both give an empty string, and getTotalTime takes 30 from the same token.
        assertEquals("c2|30", HttpUtils.Decrypt(value("c2|30")));
        assertEquals("", HttpUtils.Decrypt(null));
        assertEquals("", HttpUtils.Decrypt("not|base64"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HttpUtils.signature(null));
        assertEquals(30, BusinessUtil.getInstance().getTotalTime(value("c2|30")));
    }
}
