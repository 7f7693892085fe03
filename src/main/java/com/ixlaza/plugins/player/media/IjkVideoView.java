/*
 * Plays one video at a time in a FrameLayout: a SurfaceView added at index 0 takes the picture,
 * and the MediaPlayerControl methods let a media controller drive playback. setVideoPath releases
 * any earlier player, builds a new IjkMediaPlayer and wraps the caller's prepared, error and
 * completion listeners so the view's own flags stay current, then prepares it asynchronously.
 * mPrepared gates the calls into the player, and a start made before preparation is held in
 * mStartWhenPrepared until the prepared callback runs. The surface callbacks attach or detach the
 * display whenever both a surface and a player exist, so the path and the surface may arrive in
 * either order.
 */
package com.ixlaza.plugins.player.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player view of layout_main: a render surface behind the player's own controls, playing
 * through one IMediaPlayer. A path opens at once, without waiting for the surface, and a start
 * asked for before the player is prepared runs once it is.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl, SurfaceHolder.Callback {

    /**
     * Null before the first setVideoPath and after stopPlayback.
     */
    private IMediaPlayer mMediaPlayer = null;
    private IMediaController mMediaController = null;
    private SurfaceHolder mSurfaceHolder = null;
    /**
     * Set only by the prepared callback and cleared by release and by errors; each method below
     * that calls the player checks it first, so no call reaches a player that is still preparing.
     */
    private boolean mPrepared = false;
    /**
     * A pending start, kept until preparation finishes or until pause, an error, completion or
     * release cancels it.
     */
    private boolean mStartWhenPrepared = false;

    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMediaController(IMediaController controller) {
        mMediaController = controller;
        controller.setMediaPlayer(this);
        // The parent anchors the controller when it is a View; before the view is attached,
        // getParent is null and the view itself is used.
        controller.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        // Releasing first also clears any pending start left from the previous path.
        release();
        mMediaPlayer = new IjkMediaPlayer();
        // The info listener is copied now, so one set later reaches only the next player; the
        // three wrapped listeners read their fields at callback time.
        mMediaPlayer.setOnInfoListener(mOnInfoListener);
        mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // The caller's listener runs before a pending start, so the view already counts as
                // prepared when that listener is called.
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
                if (mStartWhenPrepared) {
                    start();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mPrepared = false;
                mStartWhenPrepared = false;
                // Returns true only when a caller's listener exists and reports the error as
                // handled.
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                mStartWhenPrepared = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        // Attaches the surface if it already exists; otherwise surfaceCreated attaches it later.
        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        }
        try {
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            if (mOnErrorListener != null) {
                // A path that setDataSource rejects reaches only the caller's listener, with what
                // 1 and extra 0, and the flags stay false from release.
                mOnErrorListener.onError(mMediaPlayer, 1, 0);
            }
        }
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
    }

    @Override
    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
        // During preparation mPrepared is false and a player exists, so the start is deferred;
        // with no player nothing is deferred; once prepared, the flag is cleared.
        mStartWhenPrepared = !mPrepared && mMediaPlayer != null;
    }

    @Override
    public void pause() {
        if (mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        mStartWhenPrepared = false;
    }

    @Override
    public int getDuration() {
        // Gives -1 before preparation; otherwise the player's long value is cast to int.
        return mPrepared ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mPrepared) {
            mMediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // No buffering figure is tracked, so the value is fixed at 0, as is the audio session id
        // below.
        return 0;
    }

    @Override
    public boolean canPause() {
        return mPrepared;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is consumed, but only a finger lift shows the controller, and only if one is
        // set.
        if (event.getAction() == MotionEvent.ACTION_UP && mMediaController != null) {
            mMediaController.show();
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player created later can be attached in setVideoPath.
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The player has no display until the next surfaceCreated attaches the new holder.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
