/*
 * Robolectric tests of the video player that the page drives. play and playLive register a fake
 * source with media, open the player through the createPlayer action and run the main looper. Each
 * test then acts through buttons, touches, keys, broadcasts, rotations or further page actions,
 * and checks playback state, views, the position store read by stored, and the form posts the test
 * server receives. Tests that call useServer read those posts with posts and prepare replies with
 * answer and answerStart before the action that needs them. Time moves only through idle, so
 * reported positions follow the idled milliseconds, as a 5000 ms idle giving time=5000 shows.
 */
package cn.com.quadaren.zjonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import com.ixlaza.plugins.BaseInfo;
import com.ixlaza.plugins.DaoMar;
import com.ixlaza.plugins.HandlerMar;
import com.ixlaza.plugins.player.SysuPlayer;
import com.ixlaza.plugins.player.media.IjkVideoView;
import com.opendanmaku.DanmakuView;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends AppTest {
    static final String LAUNCH = "file:///android_asset/www/index.html";
    static final String VIDEO = "http://127.0.0.1/v/a_480p.mp4?code=c1";

    IjkVideoView player() {
        return activity.findViewById(R.id.playerView);
    }

    /**
     * Positions are stored under the user id followed by the video id, so u1 and v1 from play give
     * u1v1. Once the entry is gone it reads as 0.
     */
    long stored() {
        return DaoMar.getInstance(activity).getSeek("u1v1");
    }

    /** createPlayer as the page calls it, for user u1 and video v1, then lets playback start. */
    void play(long storedPos) {
        // Registered under the URL the player is expected to open, lasting 60000 ms. That URL is
        // the lowest listed resolution, 480p, joined to the base name, with the code as a query.
        media(VIDEO, 60000);
        // Only a positive position is stored first, so play(0) adds no resume point of its own.
        if (storedPos > 0) DaoMar.getInstance(activity).insertSeek("u1v1", storedPos);
        // The single argument is a string holding an object literal, not an object, so the quotes
        // inside it are escaped.
        exec("createPlayer", "[\"{url: 'http://127.0.0.1/v/a.mp4', code: 'c1', resolution: '1080p,720p,480p',"
            + " userId: 'u1', videoId: 'v1', title: 'T', content: 'C', type: 'video', image: ''}\"]");
        idle(0);
    }

    void playLive() {
        // A live source keeps the base URL and only gains the code query.
        media("http://127.0.0.1/live/s.m3u8?code=c1", 600000);
        exec("createPlayer", "[\"{url: 'http://127.0.0.1/live/s.m3u8', code: 'c1', isLive: 1}\"]");
        idle(0);
    }

    void tap() {
        // Touches at x=10, half way down the player, so the tap lands inside it.
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state.
        int y = player().getHeight() / 2;
        player().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        player().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The system turns the screen, as it does once the activity asks for it. */
    void rotate(int orientation) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        controller.configurationChange(config);
        idle(0);
    }

    @Test
    public void createPlayerListsResolutionsPlaysTheLowestAndResumes() {
        start();
        play(12000);
        assertTrue(shown(R.id.playerView));
        Spinner spinner = activity.findViewById(R.id.resoluTionSpinner);
        assertEquals(3, spinner.getCount());
        // The labels follow the given resolution order, 1080p first. The selection lands on the
        // third, the 480p stream that play registered.
        assertEquals("超清", spinner.getItemAtPosition(0));
        assertEquals("高清", spinner.getItemAtPosition(1));
        assertEquals("标清", spinner.getSelectedItem());
        assertTrue(player().isPlaying());
        // 12000 is the position stored before createPlayer, so playback resumed from it.
        assertEquals(12000, player().getCurrentPosition());
    }

    @Test
    public void playButtonPausesAndReportsThenResumesWhenTheServerAnswers() throws Exception {
        start();
        useServer();
        play(0);
        idle(5000);
        activity.findViewById(R.id.playerStartBtn).performClick();
        assertFalse(player().isPlaying());
        // The click after 5000 ms of idle posts saveTime with the code and the position in
        // milliseconds.
        assertEquals("code=c1&time=5000", posts(2).get("/saveTime"));
        // A start answer with retCode 0000 lets the next click resume. await waits for playback
        // instead of asserting at once because the resume depends on that answer, and the position
        // stays at 5000 because time only moves with idle.
        answerStart("0000", "c2", 0);
        activity.findViewById(R.id.playerStartBtn).performClick();
        await(() -> player().isPlaying());
        assertEquals(5000, player().getCurrentPosition());
    }

    @Test
    public void seekBarReleaseSeeks() {
        start();
        play(0);
        SeekBar seekBar = activity.findViewById(R.id.playerSeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(seekBar);
        // With a 60000 ms video, progress 500 reaching 30000 ms implies a bar of 0 to 1000: 500 /
        // 1000 × 60000 = 30000. The seek is made when tracking stops.
        seekBar.setProgress(500);
        listener.onStopTrackingTouch(seekBar);
        idle(0);
        assertEquals(30000, player().getCurrentPosition(), 100);
    }

    @Test
    public void tapShowsTheControlsForNineSeconds() {
        start();
        play(0);
        tap();
        assertTrue(shown(R.id.playerConsolePanel));
        // Still visible at 8900 ms and gone by 9100 ms, so the panel hides nine seconds after the
        // tap.
        idle(8900);
        assertTrue(shown(R.id.playerConsolePanel));
        idle(200);
        assertFalse(shown(R.id.playerConsolePanel));
    }

    @Test
    public void choosingAnotherResolutionReplaysAtTheCurrentPosition() {
        start();
        play(0);
        idle(7000);
        // The 1080p source gets 60001 ms so the duration check can tell it from the 60000 ms
        // stream already playing.
        media("http://127.0.0.1/v/a_1080p.mp4?code=c1", 60001);
        ((Spinner) activity.findViewById(R.id.resoluTionSpinner)).setSelection(0);
        idle(0);
        assertEquals(60001, player().getDuration());
        // Switching keeps the 7000 ms reached before the change.
        assertEquals(7000, player().getCurrentPosition());
    }

    @Test
    public void stopPlayStopsStoresThePositionAndAnswers() throws Exception {
        start();
        useServer();
        play(0);
        idle(4000);
        exec("stopPlay", "[]");
        assertFalse(player().isPlaying());
        // stopPlay stores the current position, 4000 ms, under u1v1 and posts to /end.
        assertEquals(4000, stored());
        assertTrue(posts(1).containsKey("/end"));
        awaitAnswer("'SysuPlugins3',true,1");
    }

    @Test
    public void completionDeletesTheStoredPosition() throws Exception {
        start();
        useServer();
        // Starts at 50000 ms of a 60000 ms video, so 10000 ms of idle reaches the end. Completion
        // then removes the stored entry, which reads back as 0.
        play(50000);
        idle(10000);
        assertFalse(player().isPlaying());
        assertEquals(0, stored());
        assertTrue(posts(1).containsKey("/end"));
    }

    @Test
    public void liveListsItsResolutionsAndCannotSeek() {
        start();
        playLive();
        Spinner spinner = activity.findViewById(R.id.resoluTionSpinner);
        // Live, which passes no resolution list, offers two fixed labels, and its seek bar is
        // disabled.
        assertEquals(2, spinner.getCount());
        assertEquals("原始", spinner.getItemAtPosition(0));
        assertEquals("标清", spinner.getItemAtPosition(1));
        assertFalse(activity.findViewById(R.id.playerSeekBar).isEnabled());
        assertTrue(player().isPlaying());
    }

    @Test
    public void fullscreenTurnsToLandscapeAndBackToPortraitUnlessAutoRotateIsOn() {
        start();
        play(0);
        activity.findViewById(R.id.playerFullscreenBtn).performClick();
        // The button only requests reverse landscape. rotate then plays the system's part, after
        // which the player fills the height.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player().getLayoutParams().height);
        activity.findViewById(R.id.playerFullscreenBtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // With auto-rotate on, the button leaves the requested orientation at portrait and shows a
        // toast instead.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        activity.findViewById(R.id.playerFullscreenBtn).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("重力感应开启时此操作不可用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landscapeFillsTheScreenAndPortraitRestoresTheBars() {
        start();
        play(0);
        // In landscape the player takes the full height and the nav bar, web view and player title
        // bar hide. Back in portrait the height becomes a positive size again and they reappear.
        rotate(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player().getLayoutParams().height);
        assertFalse(shown(R.id.navBar));
        assertFalse(shown(R.id.cordovaWebView));
        assertFalse(shown(R.id.playerTitleBar));
        rotate(Configuration.ORIENTATION_PORTRAIT);
        assertTrue(player().getLayoutParams().height > 0);
        assertTrue(shown(R.id.navBar));
        assertTrue(shown(R.id.cordovaWebView));
        assertTrue(shown(R.id.playerTitleBar));
    }

    @Test
    public void playerVisibilityAndClosePlayer() {
        start();
        play(0);
        // -1 makes the player INVISIBLE, keeping its space, while 0 makes it GONE. closePlayer
        // both hides the player and stops playback.
        exec("playerVisibility", "[-1]");
        assertEquals(android.view.View.INVISIBLE, player().getVisibility());
        exec("playerVisibility", "[0]");
        assertEquals(android.view.View.GONE, player().getVisibility());
        exec("playerVisibility", "[1]");
        assertTrue(shown(R.id.playerView));
        exec("closePlayer", "[]");
        assertFalse(shown(R.id.playerView));
        assertFalse(player().isPlaying());
    }

    @Test
    public void backKeyPausesAndReportsAndResumeReplaysWhenTheServerAnswers() throws Exception {
        start();
        useServer();
        play(0);
        idle(3000);
        // onKeyDown is called directly and the looper then runs, so the pause and the saveTime
        // post at 3000 ms follow from the back key alone.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(0);
        assertFalse(player().isPlaying());
        assertEquals("code=c1&time=3000", posts(2).get("/saveTime"));
        answerStart("0000", "c2", 0);
        // Pausing and resuming the activity replays the video once the start answer is ready.
        controller.pause().resume();
        await(() -> player().isPlaying());
    }

    @Test
    public void homeKeyPausesAndReports() throws Exception {
        start();
        useServer();
        play(0);
        idle(2000);
        // The system sends CLOSE_SYSTEM_DIALOGS with reason homekey when home is pressed. The
        // player pauses and reports on it as it does for the back key.
        activity.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS").putExtra("reason", "homekey"));
        idle(0);
        assertFalse(player().isPlaying());
        assertEquals("code=c1&time=2000", posts(2).get("/saveTime"));
    }

    @Test
    public void hangListenerStaysWhenTheMessageCarriesItsKey() {
        start();
        useServer();
        play(0);
        // The first message carries the key itself as its object. replay then restarts playback,
        // so the player ends up stopped only if the hang listener is still registered when the
        // plain message arrives.
        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_SYSTEMHANG, (Object) HandlerMar.KEY_SYSTEMHANG);
        idle(0);
        SysuPlayer.getInstance().replay();
        HandlerMar.getInstance().sendMessage(HandlerMar.KEY_SYSTEMHANG);
        idle(0);
        assertFalse(player().isPlaying());
    }

    /** Records the text that the danmaku view draws. */
    static String drawn(DanmakuView view) {
        StringBuilder text = new StringBuilder();
        view.draw(new Canvas() {
            @Override
            public void drawText(CharSequence s, int start, int end, float x, float y, Paint paint) {
                text.append(s).append(';');
            }
        });
        return text.toString();
    }

    @Test
    public void danmakuCommentsShowWhenPlaybackReachesTheirSecond() throws Exception {
        start();
        useServer();
        // Two comments, both at second 3. The answer is registered before initDanmakFlameContent
        // so that its request, posted with assId=a1, receives it.
        answer("/barrages", "{\"ret\": {\"retCode\": \"0000\"}, barrages: [{time: 3, des: 'hi'}, {time: 3, des: 'yo'}]}");
        exec("initDanmakFlameContent", "['a1']");
        assertEquals("assId=a1", posts(1).get("/barrages"));
        // Gives the HTTP answer real time to come back, since idle only moves the looper's clock.
        Thread.sleep(300);
        play(0);
        exec("showDanmakuFlame", "[1]");
        DanmakuView danmaku = activity.findViewById(R.id.danmakuView);
        idle(2000);
        // At 2000 ms nothing has reached second 3; at 3000 ms both comments are drawn in list
        // order.
        assertEquals("", drawn(danmaku));
        idle(1000);
        assertEquals("hi;yo;", drawn(danmaku));
    }

    @Test
    public void sentDanmakuIsSavedAtTheCurrentSecondAndDrawn() throws Exception {
        start();
        useServer();
        play(0);
        exec("initDanmakFlameContent", "['a1']");
        exec("showDanmakuFlame", "[1]");
        idle(6500);
        exec("sendDanmakuFlameContent", "['nice']");
        Map<String, String> posts = posts(2);
        // Sent at 6500 ms, so the time field is 6: whole seconds with the fraction dropped. assNo
        // is 0.
        assertEquals("assId=a1&des=nice&time=6&assNo=0", posts.get("/saveBarrage"));
        // The sent comment is drawn right after sending, with no idle between.
        assertEquals("nice;", drawn(activity.findViewById(R.id.danmakuView)));
    }

    @Test
    public void anotherPageClosesThePlayerButALivingPageKeepsIt() {
        start();
        play(0);
        // A living route keeps the player running, while another route, here category, stops and
        // hides it.
        page(LAUNCH + "#/living?id=3");
        assertTrue(player().isPlaying());
        page(LAUNCH + "#/category");
        assertFalse(player().isPlaying());
        assertFalse(shown(R.id.playerView));
    }

    @Test
    public void learningTimeRunsOutAfterItsSeconds() throws Exception {
        start();
        useServer();
        play(0);
        // remainingTime counts seconds. With 2 set, playback still runs at 2000 ms and has stopped
        // by 3000 ms, with an /end post and the noTime toast.
        BaseInfo.remainingTime = 2;
        idle(2000);
        assertTrue(player().isPlaying());
        idle(1000);
        assertFalse(player().isPlaying());
        assertTrue(posts(1).containsKey("/end"));
        assertEquals(activity.getString(R.string.noTime), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveStandardDefinitionPlaysTheStStream() {
        start();
        playLive();
        // Standard definition on a live stream switches to the live_st path and keeps the code.
        // The 120000 ms duration tells the new source apart.
        media("http://127.0.0.1/live_st/s.m3u8?code=c1", 120000);
        ((Spinner) activity.findViewById(R.id.resoluTionSpinner)).setSelection(1);
        idle(0);
        assertTrue(player().isPlaying());
        assertEquals(120000, player().getDuration());
    }

    @Test
    public void chanageResolutionEndsTheTimingTakesTheNewCodeAndAnswersThePage() throws Exception {
        start();
        useServer();
        play(0);
        // The /end answer carries the new code c2, which the action stores in BaseInfo.code and
        // passes back to the page.
        answer("/end", "{ret: {retCode: '0000'}, code: 'c2'}");
        exec("chanageResolution", "[]");
        String body = posts(1).get("/end");
        assertTrue(body.contains("code=c1") && body.contains("sign=a9f7e97965d6cf799a529102a973b8b9"));
        awaitAnswer("c2");
        assertEquals("c2", BaseInfo.code);
    }

    @Test
    public void playResumesAtTheLatestStoredPosition() {
        start();
        DaoMar.getInstance(activity).insertSeek("u1v1", 5000);
        // play stores 2000 after the 5000 stored above, both under u1v1. Playback starts at 2000,
        // so the later insert replaces the earlier one.
        play(2000);
        assertEquals(2000, player().getCurrentPosition());
    }

    /**
     * Sends DOWN and one MOVE dy pixels away with no UP, so the gesture stays open and its panel
     * stays up until the test lifts it.
     */
    void drag(int x, int dy) {
        int y = player().getHeight() / 2;
        player().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        player().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y + dy, 0));
    }

    @Test
    public void dragOnTheLeftSetsTheVolumeAndOnTheRightTheBrightness() {
        start();
        play(0);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // At x=1, the left edge, an upward drag of 600 pixels sets the music stream to its maximum
        // and shows 100%.
        drag(1, -600);
        assertTrue(shown(R.id.speakerLightPanel));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.speakerLightTxt)).getText().toString());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // At the right edge, a 60 pixel upward drag shows 20% and sets the window brightness to
        // 0.7.
        drag(player().getWidth() - 1, -60);
        assertEquals("20%", ((TextView) activity.findViewById(R.id.speakerLightTxt)).getText().toString());
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        player().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(shown(R.id.speakerLightPanel));
    }

    @Test
    public void logoShowsForAMissingUrlUntilTheNextVideoOpens() {
        start();
        // An empty url leaves the logo showing; play then opens a real source and the logo hides.
        exec("createPlayer", "[\"{url: ''}\"]");
        assertTrue(shown(R.id.playerLOGO));
        play(0);
        assertFalse(shown(R.id.playerLOGO));
    }

    @Test
    public void titleBarBackAsksThePageToGoBackOnlyWithHistory() {
        start();
        play(0);
        activity.findViewById(R.id.playerInnerBackBtn).performClick();
        // Without web view history the button loads nothing new, so the last URL is still the
        // launch page. With history it calls toBack on the page.
        assertEquals(LAUNCH, shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.playerInnerBackBtn).performClick();
        assertEquals("javascript:toBack()", shadowOf(webView).getLastLoadedUrl());
    }
}
