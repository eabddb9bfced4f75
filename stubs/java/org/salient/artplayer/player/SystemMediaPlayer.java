/* Stand-in for the unserved org.salient.artplayer library: a thin holder of android.media.MediaPlayer (stubs/). */
package org.salient.artplayer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class SystemMediaPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private boolean released;

    public SystemMediaPlayer() {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        mediaPlayer.setDataSource(context, uri);
    }

    /** The wrapped player (used by VideoView). */
    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /** Stops (if playing) and releases the player; later calls do nothing. */
    public void release() {
        if (released) {
            return;
        }
        released = true;
        try {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException ignored) {
            // 状态不对时直接释放
        }
        mediaPlayer.release();
    }

    public boolean isReleased() {
        return released;
    }
}
