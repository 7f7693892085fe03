/*
 * Wraps an IjkVideoView from the host activity as one shared player. Init builds it once: it
 * attaches a SysuMediaController that also gets prepared and info events, loads the ijk native
 * libraries and starts a once-per-second timer that spends BaseInfo.remainingTime while video
 * plays. play rewrites the URL for the controller's resolution and live mode, appends
 * BaseInfo.code, restores a saved seek position and starts the view. stop, pause and replay act,
 * and play touches the view, only when the native libraries loaded.
 */
package com.ixlaza.plugins.player;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.widget.PopupWindow;

import com.ixlaza.plugins.BaseCallBack;
import com.ixlaza.plugins.BaseConst;
import com.ixlaza.plugins.BaseInfo;
import com.ixlaza.plugins.BusinessUtil;
import com.ixlaza.plugins.DaoMar;
import com.ixlaza.plugins.HandlerMar;
import com.ixlaza.plugins.player.media.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class SysuPlayer
{

    private static String TAG = SysuPlayer.class.getSimpleName();

    /**
     * Set by the first Init call; getInstance returns null until then.
     */
    private static SysuPlayer _instance = null;

    private Activity activity = null;

    private Context context = null;

    private IjkVideoView videoView = null;

    private IMediaPlayer.OnCompletionListener onCompletionListener;

    private IMediaPlayer.OnErrorListener onErrorListener;

    private BaseCallBack playerCompletionCallBack;

    private PopupWindow controllerWin;

    private PopupWindow volumeWin;

    private PopupWindow logoWin;

    /**
     * Last URL passed to play, before the resolution suffix and code are added; getUrl returns it.
     */
    private String url = "";

    /**
     * True only after the ijk native libraries load without throwing; it gates stop, pause, replay
     * and the view calls in play.
     */
    private boolean playerSupport = false;

    private final int STATUS_ERROR = -1;

    private final int STATUS_IDLE = 0;

    private final int STATUS_LOADING = 1;

    private final int STATUS_PLAYING = 2;

    private final int STATUS_PAUSE = 3;

    private final int STATUS_COMPLETED = 4;

    private int status = STATUS_IDLE;

    private boolean controllerVisible = false;

    /**
     * Only stored and returned here; play reads the resolution from the controller instead.
     */
    private String resolution = "";

    private HandlerMar.HCallBack runTimeCallBack;

    private SysuMediaController sysuMediaController;


    /**
     * The view must exist in the activity's layout under resId, since it is used right away. The
     * application context is kept for later DaoMar and BusinessUtil calls.
     */
    public SysuPlayer(Activity _activity, int resId)
    {
        activity = _activity;
        context = _activity.getApplicationContext();
        videoView = activity.findViewById(resId);
        sysuMediaController = new SysuMediaController(_activity);
        videoView.setMediaController(sysuMediaController);
        onCompletionListener = new IMediaPlayer.OnCompletionListener()
        {

            // Forwards completion to the callback from setPlayCompletionListener; with none set,
            // completion is ignored.
            @Override public void onCompletion(IMediaPlayer mp)
            {

                if (playerCompletionCallBack != null)
                {
                    playerCompletionCallBack.Exec(mp);
                }
            }
        };

        onErrorListener = new IMediaPlayer.OnErrorListener()
        {

            // Returning true marks every error as handled; nothing else is done with it here.
            @Override public boolean onError(IMediaPlayer mp, int what, int extra)
            {
                return true;
            }
        };

        runTimeCallBack = new HandlerMar.HCallBack()
        {

            // Counts BaseInfo.remainingTime down by one per invocation, but only while video is
            // playing. At zero or below, playback ends and KEY_NOPLAYTIME is sent. It re-arms
            // itself every 1000 ms.
            @Override public void exec(Message msg)
            {
                if (videoView != null)
                {
                    if (videoView.isPlaying())
                    {
                        if (BaseInfo.remainingTime <= 0)
                        {
                            int curpos = videoView.getCurrentPosition();
                            videoView.stopPlayback();
                            BusinessUtil.getInstance().playerStop(null, curpos, context);
                            HandlerMar.getInstance().sendMessage(HandlerMar.KEY_NOPLAYTIME);
                        } else
                        {
                            BaseInfo.remainingTime--;
                        }
                    }
                }
                HandlerMar.getInstance().delayedRun(1000, this);
            }
        };

        // Native libraries load before listeners are attached and before initListener first
        // schedules the timer.
        initIjkPlayer();
        initListener();
    }

    /**
     * Later calls are ignored even with another activity or resId, so the first view stays bound.
     */
    public static void Init(Activity _activity, int resId)
    {
        if (_instance == null)
        {
            _instance = new SysuPlayer(_activity, resId);
        }
    }

    public static SysuPlayer getInstance()
    {
        return _instance;
    }

    public void screenOrientationRefresh()
    {
        sysuMediaController.screenOrientationRefresh();
    }

    /**
     * Any Throwable, including a missing native library, is caught and leaves playerSupport false
     * instead of ending startup.
     */
    private void initIjkPlayer()
    {
        try
        {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            playerSupport = true;
        } catch (Throwable e)
        {
            playerSupport = false;
        }
    }

    private void initListener()
    {
        if (videoView != null)
        {
            videoView.setOnInfoListener(sysuMediaController);
            videoView.setOnPreparedListener(sysuMediaController);
            videoView.setOnErrorListener(onErrorListener);
            videoView.setOnCompletionListener(onCompletionListener);
            // First arming of the remaining-time timer, which then reschedules itself.
            HandlerMar.getInstance().delayedRun(1000, runTimeCallBack);
        }
    }

    public void stop()
    {
        if (playerSupport)
        {
            if (videoView.isPlaying())
            {
                videoView.stopPlayback();
            }
        }
    }

    /**
     * When the view refuses to pause but is still playing, it is stopped, so playback does not go
     * on after a pause request.
     */
    public void pause()
    {
        if (playerSupport)
        {
            if (videoView.canPause())
            {
                videoView.pause();
            } else if (videoView.isPlaying())
            {
                videoView.stopPlayback();
            }
        }
    }

    public void replay()
    {
        if (playerSupport)
        {
            videoView.start();
        }
    }

    public void replay(String _url, int pos)
    {
        play(_url, pos);
    }

    /**
     * The raw URL is saved first, so getUrl returns it even when the player is unsupported.
     */
    public void play(String _url, int pos)
    {
        url = _url;
        String resolu = sysuMediaController.getResolutionValue();
        if (getIsLive())
        {
            // Live URLs change only for the 480p value: the greedy first group runs up to the last
            // slash, so a/b/c becomes a/b_st/c. Other live resolutions leave the URL as is.
            if (BaseConst._480p.equals(resolu))
            {
                _url = _url.replaceAll("(.*)(/.*)", "$1_st$2"); // 直播加标清辨别字段 _st
            }
        } else
        {
            // On-demand URLs get the resolution before the last dot: with value R, a/v.mp4 becomes
            // a/v_R.mp4. A URL with no dot is left unchanged.
            _url = _url.replaceAll("(.*)(\\..*)", "$1_" + resolu + "$2");
        }
        // Appended after the rewrite, so the regexes never see the code parameter.
        _url = _url + "?code=" + BaseInfo.code;
        if (playerSupport)
        {
            if (videoView.isPlaying())
            {
                videoView.stopPlayback();
            }
            videoView.setVideoPath(_url);
            // A zero position means resume: the saved seek is looked up under userid and videoid
            // joined as one key.
            if (pos == 0)
            {
                pos = (int) DaoMar.getInstance(context).getSeek(BaseInfo.userid + BaseInfo.videoid);
            }
            // The seek goes through the controller and is applied only when the view reports that
            // forward seeking is possible.
            if (videoView.canSeekForward())
            {
                sysuMediaController.setSeekTo(pos);
            }
            videoView.start();
        }
    }

    /**
     * Unlike stop and play, these read the view without checking playerSupport.
     */
    public boolean isPlaying()
    {
        return videoView.isPlaying();
    }

    public void setFullScreenCallBack(SysuMediaController.FullScreenCallBack callBack)
    {
        sysuMediaController.setFullScreenCallBack(callBack);
    }

    public void setPlayCompletionListener(BaseCallBack callBack)
    {
        playerCompletionCallBack = callBack;
    }

    public String getUrl()
    {
        return url;
    }

    public int getPos()
    {
        return videoView.getCurrentPosition();
    }

    public boolean getIsLive()
    {
        return sysuMediaController.getLive();
    }

    public void setIsLive(boolean _isLive)
    {
        sysuMediaController.setIsLive(_isLive);
    }

    public String getResolution()
    {
        return resolution;
    }

    public void setResolution(String resolution)
    {
        this.resolution = resolution;
    }

    public void chanageResolution(BaseCallBack callBack)
    {
        BusinessUtil.getInstance().chanageResolution(callBack);
    }

    /**
     * Unlike the other controls, this runs even when playerSupport is false, then shows the
     * controller's logo view.
     */
    public void showError()
    {
        videoView.stopPlayback();
        videoView.clearAnimation();
        sysuMediaController.showLogoView(true);
    }
}
