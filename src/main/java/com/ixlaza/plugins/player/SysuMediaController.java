/*
 * Drives a video player's on-screen controls, which it finds by id in the host activity's existing
 * layout rather than building its own views. A Handler keeps the position, seek bar and time
 * labels in step with the player once a second and hides the panel after a timeout. Each visible
 * call restarts that timeout. Vertical drags on the anchor view change music volume on the left
 * half and window brightness on the right. Player info callbacks supply the duration and trigger
 * any seek stored through setSeekTo, so setMediaPlayer must be called before the panel is shown or
 * the player reports info.
 */
package com.ixlaza.plugins.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quadaren.zjonline.R;

import com.ixlaza.plugins.BaseCallBack;
import com.ixlaza.plugins.BaseInfo;
import com.ixlaza.plugins.BusinessUtil;
import com.ixlaza.plugins.player.media.IMediaController;
import com.ixlaza.plugins.player.media.IjkVideoView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class SysuMediaController extends FrameLayout implements IMediaController, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {
    private static final String TAG                   = "SysuMediaController";

    /**
     * Play, pause and fullscreen icon resources: playRes is shown while the player is playing and
     * pauseRes while it is paused.
     */
    private int                 pauseRes              = R.drawable.video_pause;
    private int                 playRes               = R.drawable.video_play;
    private int                 xiaohuaRes            = R.drawable.xiaohua_2x;
    private int                 zuidahuaRes           = R.drawable.zuidahua_2x;

    private ImageView           mPlayBtn;
    private SeekBar             seekBar;
    private TextView            curTime;
    private TextView            totalTime;
    private ImageView           fullscreenBtn;
    private ImageView           logoImageView;

    private View                controllerView;
    private Context             mContext;
    private MediaController.MediaPlayerControl mPlayer;
    private View                mAnchor;
    /**
     * Duration in milliseconds, set only when the player reports audio decoding has started; while
     * it is 0 the seek bar stays at 0 and drag previews are skipped.
     */
    private long                mDuration             = 0L;
    private long                clickTimestamp        = 0L;
    private boolean             isDoubleClick         = false;

    private final int           DOUBLECLICKINTERVALTIME = 300;
    /**
     * Auto-hide delay in milliseconds for the control panel.
     */
    private int                 SDEFAULTSHOWTIMEOUT   = 9000;


    /**
     * Message codes for mHandler: HIDEFLAG hides the panel, SHOWPROGRESS refreshes progress and
     * reschedules itself.
     */
    private final int           HIDEFLAG              = 0;
    private final int           SHOWPROGRESS          = 1;
    private int                 showControllFlag      = HIDEFLAG;

    private boolean             isLive                = false;
    private boolean             mShowing              = false;

    private final int           SPEAKER_FLAG          = 1;
    private final int           LIGHT_FLAG            = 2;
    /**
     * SPEAKER_FLAG or LIGHT_FLAG while a drag gesture is active, 0 otherwise; speaker_light_value
     * holds the percent the current drag started from.
     */
    private int                 speaker_light_flag    = 0;
    private int                 light_value           = 0;
    private int                 speaker_light_value   = 0;

    private boolean             fullScreenFlag        = false;
    private FullScreenCallBack  fullScreenCallBack    = null;
    private boolean             showLogo              = false;
    private int                 marginTop             = 0;
    private Activity            activity;

    private AudioManager        audioManager          = null;
    private int                 maxStreamMusic        = 0;
    /**
     * Volume kept as a percent from 0 to 100, not in AudioManager's stream steps.
     */
    private int                 currentStreamMusic    = 0;
    private View                volumeView;
    private TextView            volumeText;
    private ImageView           speaker_light;
    /**
     * Base window brightness, captured on the first brightness drag; -1 means it has not been read
     * yet.
     */
    private float               brightness            = -1;
    /**
     * Pending start position in milliseconds, applied once when audio decoding starts.
     */
    private int                 pos                   = 0;

    private Spinner             resolutionSpinner     = null;
    /**
     * Maps the spinner's display titles to the resolution values returned by getResolutionValue.
     */
    private Map<String, String> resolutionTitleToValue= new HashMap<String,String>();

    public interface FullScreenCallBack {
        void Execute(boolean isFullScreen);
    }

    public SysuMediaController(Activity _activity) {
        super(_activity);
        activity = _activity;
        mContext = _activity;

        audioManager       = (AudioManager) _activity.getSystemService(Context.AUDIO_SERVICE);
        maxStreamMusic     = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC);
        // Converts the stream step to a percent, e.g. step 7 of 15 gives 7*100/15 = 46.
        currentStreamMusic = audioManager.getStreamVolume(    AudioManager.STREAM_MUSIC) * 100 / maxStreamMusic;

        resolutionTitleToValue.put("标清", "480p");
        resolutionTitleToValue.put("高清", "720p");
        resolutionTitleToValue.put("超清", "1080p");

        // The activity's content view must already contain every referenced id, or the lookups
        // below return null and the later calls on those views fail.
        initController();
        initVolumeWin();
        initLogoView();
    }

    private void initController() {
        controllerView     = activity.findViewById(R.id.playerConsolePanel);
        resolutionSpinner  = activity.findViewById(R.id.resoluTionSpinner);
        fullscreenBtn      = activity.findViewById(R.id.playerFullscreenBtn);
        fullscreenBtn.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Reads the system auto-rotate setting; if the setting is missing, the previous
                // BaseInfo value is kept.
                try { BaseInfo.screenChangeState = Settings.System.getInt( activity.getBaseContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION );
                } catch (Settings.SettingNotFoundException e) { e.printStackTrace(); }

                // Fullscreen only toggles when auto-rotate is off (0); otherwise a centred toast
                // is shown and the state is left unchanged.
                if (BaseInfo.screenChangeState==0) {
                    fullScreenFlag = !fullScreenFlag;
                    if (fullScreenCallBack != null) {
                        fullScreenCallBack.Execute(fullScreenFlag);
                    }
                    fullscreenBtn.setImageResource(fullScreenFlag ? xiaohuaRes : zuidahuaRes);
                    hideControllPanel();
                } else {
                    Toast toast = Toast.makeText(mContext, "重力感应开启时此操作不可用", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 100);
                    toast.show();
                }
            }
        });
        mPlayBtn = activity.findViewById(R.id.playerStartBtn);
        seekBar  = activity.findViewById(R.id.playerSeekBar);
        curTime  = activity.findViewById(R.id.playerCurTimeTxt);
        totalTime = activity.findViewById(R.id.playerTotalTimeTxt);

        // Progress is in thousandths of the duration, so 1000 means the end.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(mSeekListener);
        mPlayBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Cancels the pending auto-hide; the show call at the end of the click schedules a
                // fresh one.
                mHandler.removeMessages(HIDEFLAG);
                if (mPlayer.isPlaying()) {
                    mPlayBtn.setImageResource(pauseRes);
                    mPlayer.pause();
                    BusinessUtil.getInstance().playerPause(mPlayer.getCurrentPosition(), mContext );
                } else {
                    mPlayBtn.setImageResource(playRes);
                    // Resuming goes through BusinessUtil first; the player starts only in the
                    // callback, and the icon update is posted to the UI thread.
                    BusinessUtil.getInstance().playerReplay(new BaseCallBack() {
                        @Override public void Exec(Object object) {
                            mPlayer.start();
                            activity.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    mPlayBtn.setImageResource(playRes);
                                }
                            });
                        }
                    });
                }
                show(SDEFAULTSHOWTIMEOUT);
            }
        });
    }

    private void initVolumeWin() {
        volumeView    = activity.findViewById(R.id.speakerLightPanel);
        volumeText    = activity.findViewById(R.id.speakerLightTxt);
        speaker_light = activity.findViewById(R.id.speakerLightBtn);
    }

    public void initLogoView() {
        logoImageView = activity.findViewById(R.id.playerLOGO);
    }

    private void showVolumeWin(int percent) {
        volumeView.setVisibility(View.VISIBLE);
        // A single percent drives either volume or brightness, depending on which half of the view
        // the drag began in.
        volumeText.setText(percent + "%");
        if (speaker_light_flag == SPEAKER_FLAG) {
            currentStreamMusic = percent;
            // Converts the percent back to stream steps, e.g. 50% with a maximum of 15 gives 7.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentStreamMusic*maxStreamMusic/100, 0);
        } else {
            light_value = percent;
            onBrightnessSlide(percent/100f);
        }
    }

    private void onBrightnessSlide(float percent) {
        // The base is read once, so later drags add their percent to that same starting brightness
        // rather than to the last value set.
        if (brightness < 0) {
            brightness = activity.getWindow().getAttributes().screenBrightness;
            // A window brightness of 0 or below, such as the -1 that means "use the system
            // default", is treated as 0.5.
            if (brightness <= 0.00f) {
                brightness = 0.50f;
            } else if (brightness < 0.01f) {
                brightness = 0.01f;
            }
        }
        WindowManager.LayoutParams lpa = activity.getWindow().getAttributes();
        // The value is base plus drag fraction, clamped to 0.01 to 1.0; e.g. base 0.5 plus 0.7
        // gives 1.2, which is stored as 1.0.
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(lpa);
    }

    @Override
    public void show() {
        // Toggles the panel: the first call shows it with the default timeout, and the next call
        // hides it.
        if( !mShowing ) {
            show(SDEFAULTSHOWTIMEOUT);
            mShowing = !mShowing;
        } else {
            hideControllPanel();
        }
    }

    @Override public void showOnce(View view) {}

    @Override
    public void show(int timeout) {
        showControllPanel();
        // Starts the once-a-second refresh loop in mHandler immediately.
        mHandler.sendEmptyMessage(SHOWPROGRESS);

        if( mPlayBtn != null ) {
            mPlayBtn.setImageResource( mPlayer.isPlaying() ? playRes : pauseRes );
        }

        // A timeout of 0 or less leaves the panel up with no auto-hide scheduled.
        if (timeout > 0) {
            mHandler.removeMessages(HIDEFLAG);
            Message msg = mHandler.obtainMessage(HIDEFLAG);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    private void showControllPanel() {
        controllerView.setVisibility( View.VISIBLE );
    }

    private void hideControllPanel() {
        controllerView.setVisibility( View.GONE );
        // Clearing mShowing here keeps the toggle in show() correct after an auto-hide or a
        // fullscreen click.
        mShowing = false;
    }

    @Override
    public void hide() {
       // Only logs; the panel is actually hidden by hideControllPanel through the handler, the
       // toggle and the fullscreen button.
       Log.v(TAG, "hide");
    }

    @Override public boolean isShowing() { return false; }
    @Override public void setAnchorView(View view) {
        // Only the first anchor is used; later calls are ignored.
        if (mAnchor==null) {
            mAnchor = view;
            // If the anchor has an IjkVideoView child, that child receives the touches instead;
            // both the anchor and the chosen child are cast to ViewGroup.
            if (((ViewGroup) mAnchor).getChildCount() > 0) {
                for (int i=0, count=((ViewGroup) mAnchor).getChildCount(); i < count; i++) {
                    if (((ViewGroup) mAnchor).getChildAt(i) instanceof IjkVideoView) {
                        mAnchor = ((ViewGroup) mAnchor).getChildAt(i);
                        break;
                    }
                }
            }
            ((ViewGroup) mAnchor).setOnTouchListener(new View.OnTouchListener() {
                private float tmpY  = 0;
                private int   value = 0;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean handled = false;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // A touch on the left half adjusts volume and one on the right half
                            // adjusts brightness, starting from that control's last percent.
                            speaker_light_flag  = event.getX() < v.getWidth() / 2 ? SPEAKER_FLAG : LIGHT_FLAG;
                            speaker_light_value=speaker_light_flag == SPEAKER_FLAG ? currentStreamMusic :  light_value;
                            speaker_light.setImageResource(speaker_light_flag == SPEAKER_FLAG ? R.drawable.speaker1 : R.drawable.light1);
                            tmpY = event.getY();
                            // Returning true on down lets this listener receive the following move
                            // and up events.
                            handled = true;
                            Log.v(TAG, "ACTION_DOWN pos:" + (int) event.getX() + "," + (int) event.getY());
                            break;
                        case MotionEvent.ACTION_UP:
                            // Ends the gesture and hides the percent panel.
                            speaker_light_flag = 0;
                            volumeView.setVisibility(View.GONE);
                            handled = false;
                            Log.v(TAG, "ACTION_UP pos:" + (int) event.getX() + "," + (int) event.getY());
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Moving up raises the value by one percent per 3 pixels; e.g.
                            // starting at 40 and moving up 60px gives 40+20 = 60, while moving
                            // down 150px gives -10, which is clamped to 0.
                            value = ((int)(event.getY()-tmpY))/-3;
                            value = speaker_light_value+value;
                            value = value < 0 ? 0 : value;
                            value = value > 100 ? 100 : value;
                            showVolumeWin(value);
                            handled = true;
                            Log.v(TAG, "ACTION_MOVE pos:" + (int) event.getX() + "," + (int) event.getY());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            speaker_light_flag = 0;
                            volumeView.setVisibility(View.GONE);
                            handled = false;
                            Log.v(TAG, "ACTION_CANCEL pos:" + (int) event.getX() + "," + (int) event.getY());
                            break;
                    }
                    return handled;
                }
            });
        }
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mPlayer = player;
    }

    private long refreshControllerData() {
        long pos  = mPlayer.getCurrentPosition();

        // For live streams the seek bar is disabled on each refresh instead of being moved.
        if (isLive) {
            if (seekBar != null) { seekBar.setEnabled(false); }
        } else {
            // Maps the position to thousandths, e.g. 30000 ms of 120000 ms gives 250.
            if (seekBar != null) { seekBar.setProgress(mDuration != 0 ? (int) (1000L * pos / mDuration) : 0); }
        }

        if (curTime != null)   curTime.setText(generateTime(pos));
        if (totalTime != null) totalTime.setText(generateTime(mDuration));

        // The handler uses the returned position to align the next refresh to a whole second.
        return pos;
    }

    public void setIsLive(boolean isLive){
        this.isLive=isLive;
        seekBar.setEnabled(!this.isLive);
    }
    public boolean getLive() {
        return isLive;
    }

    private static String generateTime(long position) {
        // Formats milliseconds as mm:ss, with an hours field only from one hour up; e.g. 3725000
        // gives 01:02:05 and 125000 gives 02:05.
        int totalSeconds = (int) (position / 1000);

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        return hours > 0 ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    public void showLogoView(Boolean showFlag) {
        // The flag is stored so screenOrientationRefresh can reapply the logo's visibility.
        showLogo = showFlag;
        logoImageView.setVisibility(showFlag ? View.VISIBLE:View.GONE);
    }

    /**
     * Reapplies panel and logo visibility after an orientation change.
     */
    public void screenOrientationRefresh() {
        if( mShowing ) {
            showControllPanel();
        }
        showLogoView(showLogo);
    }

    /**
     * Stored until the player reports MEDIA_INFO_AUDIO_DECODED_START, and used there as the start
     * position.
     */
    public void setSeekTo(int pos) {
        this.pos = pos;
    }

    /**
     * Called to indicate an info or a warning.
     *
     * @param mediaPlayer the MediaPlayer the info pertains to.
     * @param what the type of info or warning.
     * @param extra an extra code, specific to the info. Typically implementation dependant.
     * @return True if the method handled the info, false if it didn't. Returning false, or not having an OnInfoListener set will cause the info to be discarded.
     */
    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, final int what, final int extra) {
        // The listener may be called off the main thread, so all handling is posted to the UI
        // thread; the method always returns false.
        Log.e(TAG,"i="+what+" i1="+extra);
        activity.runOnUiThread( new Runnable() {
            @Override public void run() {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_AUDIO_DECODED_START:
                        Log.e(TAG,"i="+what+" i1="+extra+" Duration="+mPlayer.getDuration());
                        // The duration becomes known here, and a position stored by setSeekTo is
                        // applied and then cleared, so it seeks only once.
                        mDuration = mPlayer.getDuration();
                        if (pos > 0) {
                            mPlayer.seekTo(pos);
                            pos = 0;
                        }
                        break;
                    case IMediaPlayer.MEDIA_INFO_OPEN_INPUT:
                        // The logo is hidden as soon as the player reports that it has opened its
                        // input.
                        showLogoView(false);
                        break;
                    default:
                }
            }
        });
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Log.v(TAG, "onPrepared");
    }

    public void setFullScreenCallBack(FullScreenCallBack fscallBack) {
        fullScreenCallBack = fscallBack;
    }

    public String getResolutionValue() {
        // Returns null for a title that is not in resolutionTitleToValue.
        String resolutionKey = resolutionSpinner.getSelectedItem().toString();
        return resolutionTitleToValue.get( resolutionKey );
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDEFLAG: hideControllPanel(); break;
                case SHOWPROGRESS:
                    long pos = refreshControllerData();
                    msg = obtainMessage( SHOWPROGRESS );
                    // Schedules the next refresh at the next whole second of playback, e.g.
                    // position 12340 gives a delay of 660 ms; the loop only stops when
                    // SHOWPROGRESS messages are removed.
                    sendMessageDelayed(msg, 1000 - (pos % 1000));
                    break;
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener mSeekListener =  new SeekBar.OnSeekBarChangeListener() {
        @Override public void onStartTrackingTouch(SeekBar bar) {
            // Keeps the panel up for an hour while the user drags. The refresh message that show
            // just queued is then removed, so the thumb is not moved under the finger.
            show(3600000);
            mHandler.removeMessages(SHOWPROGRESS);
        }

        @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            // Ignores changes made by refreshControllerData and only previews the time for user
            // drags.
            if (!fromuser) { return; }

            if (mDuration > 0) {
                long newposition = mDuration * progress / 1000L;
                if (curTime != null) { curTime.setText(generateTime(newposition)); }
            }
        }

        @Override public void onStopTrackingTouch(SeekBar bar) {
            // Seeks to the chosen thousandth of the duration, e.g. progress 250 of 120000 ms gives
            // 30000. The show call then restarts the refresh loop and the auto-hide.
            mPlayer.seekTo((int) (mDuration * bar.getProgress() / 1000L));
            show(SDEFAULTSHOWTIMEOUT);
        }
    };
}
