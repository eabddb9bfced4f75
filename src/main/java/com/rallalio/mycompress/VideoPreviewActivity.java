/*
 * Plays a single video whose path arrives as the videoPath intent extra, with
 * startVideoViewActivity as the entry point. The path is parsed as a Uri and handed to a
 * SystemMediaPlayer, which is attached to the layout's player view and prepared. The view is told
 * when the activity is destroyed.
 */
package com.rallalio.mycompress;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.exoplayer2.ExoPlayer;
import com.rallalio.mycompress.databinding.ActivityVideoPreviewBinding;
import com.rallalio.mylibrary.base.BaseActivity;
import com.rallalio.mylibrary.util.ToastUtils;

import java.io.IOException;

import org.salient.artplayer.player.SystemMediaPlayer;

public class VideoPreviewActivity extends BaseActivity<ActivityVideoPreviewBinding> {
    private int currentWindow;
    private boolean playWhenReady;
    private long playbackPosition;
    private ExoPlayer player;
    private String videoPath;

    public static void startVideoViewActivity(Context context, String videoPath) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("videoPath", videoPath);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        binding.toolbar.tvTitle.setText("视频播放");
        binding.toolbar.imgBack.setOnClickListener(view -> finish());
        initVideoPath();
    }

    private void initVideoPath() {
        // Without the extra, no player is set up.
        if (getIntent().hasExtra("videoPath")) {
            videoPath = getIntent().getStringExtra("videoPath");
            initVideo(videoPath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the player view react to the activity ending.
        binding.playerView.onActivityDestroy();
    }

    private void initVideo(String filePath) {
        try {
            SystemMediaPlayer player = new SystemMediaPlayer();
            // setDataSource may throw IOException. In that case the screen shows a can't-play
            // toast instead of preparing.
            player.setDataSource(this, Uri.parse(filePath));
            binding.playerView.setMediaPlayer(player);

            binding.playerView.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.show("视频无法播放");
        }
    }

}
