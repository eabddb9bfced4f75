/* Stand-in for the unserved org.salient.artplayer library: plays a SystemMediaPlayer on a TextureView (stubs/). */
package org.salient.artplayer.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import org.salient.artplayer.player.SystemMediaPlayer;

public class VideoView extends FrameLayout {

    private static final String TAG = "VideoView";

    private SystemMediaPlayer player;
    private TextureView textureView;
    private Surface surface;
    private boolean prepareStarted;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaPlayer(SystemMediaPlayer player) {
        this.player = player;
        prepareStarted = false;
    }

    /** Adds a TextureView; once its surface exists the player gets it, prepares and starts when prepared. */
    public void prepare() {
        if (player == null) {
            return;
        }
        if (textureView != null) {
            removeView(textureView);
        }
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                attachSurface(texture);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                detachSurface();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    private void attachSurface(SurfaceTexture texture) {
        if (player == null || player.isReleased()) {
            return;
        }
        MediaPlayer mp = player.getMediaPlayer();
        surface = new Surface(texture);
        mp.setSurface(surface);
        if (prepareStarted) {
            return;
        }
        prepareStarted = true;
        mp.setOnPreparedListener(MediaPlayer::start);
        mp.setOnErrorListener((p, what, extra) -> {
            Log.w(TAG, "playback error " + what + "/" + extra);
            return true;
        });
        try {
            mp.prepareAsync();
        } catch (IllegalStateException e) {
            Log.w(TAG, "prepareAsync failed", e);
        }
    }

    private void detachSurface() {
        if (player != null && !player.isReleased()) {
            try {
                player.getMediaPlayer().setSurface(null);
            } catch (IllegalStateException ignored) {
                // 播放器已失效
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /** Stops (if playing) and releases the player; safe when nothing was set. */
    public void onActivityDestroy() {
        SystemMediaPlayer p = player;
        player = null;
        if (p != null) {
            p.release();
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
    }
}
