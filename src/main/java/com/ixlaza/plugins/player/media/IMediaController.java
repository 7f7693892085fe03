/*
 * Contract for a playback control overlay: bind it to a MediaPlayerControl and an anchor view,
 * then show it, optionally with a timeout, or hide it.
 */
package com.ixlaza.plugins.player.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController
{

    public void setMediaPlayer(MediaController.MediaPlayerControl player);

    public void show(int timeout);

    public void show();

    public void showOnce(View view);

    public boolean isShowing();

    public void hide();

    public void setEnabled(boolean enabled);

    public void setAnchorView(View view);


}
