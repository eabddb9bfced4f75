/*
 * Checks the video preview against Robolectric's media player. A file placed in the unpack folder
 * is opened from My Files, plays once its surface is available, and is released when the screen is
 * destroyed. Without a path, only the title bar appears. The media info registered for the file's
 * data source decides how the shadow player behaves, and a create listener collects each player
 * the app makes.
 */
package com.rallalio.mycompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Job 9: the video player, from a video among the extracted files. */
public class VideoPreviewTest extends AppTest {

    @Test
    public void extractedVideoPlaysAndIsReleased() throws Exception {
        File video = new File(STORAGE, "MyCompress/unpack/clip.mp4");
        video.getParentFile().mkdirs();
        // Sixteen zero bytes are enough because the shadow player never reads the file, only the
        // media info registered for its path.
        Files.write(video.toPath(), new byte[16]);
        // the device's part: the media the player finds there, and the players it makes
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(video.getPath())),
                new ShadowMediaPlayer.MediaInfo(5000, 100));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        MainActivity main = launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my_file);
        idle();
        click(main.findViewById(R.id.mineMyFileLayout));
        android.app.Activity myFiles = followStarted(main);
        RecyclerView rv = myFiles.findViewById(R.id.recyclerview);
        click(rv.findViewHolderForAdapterPosition(0).itemView);
        // The preview is built from the started intent with its own controller, so the test can
        // drive pause, stop and destroy itself.
        ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(
                VideoPreviewActivity.class, shadowOf(myFiles).getNextStartedActivity()).setup();
        VideoPreviewActivity act = controller.get();
        assertEquals(List.of("视频播放"), texts(act.getWindow().getDecorView()));

        // the screen's compositor hands the view its surface
        TextureView texture = (TextureView) ((ViewGroup) act.findViewById(R.id.playerView)).getChildAt(0);
        // No player is created until the surface arrives, so the listener is called directly with
        // a 320x240 size.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        // Advancing 200 ms passes the 100 ms preparation delay, so by now the player has prepared
        // and started.
        advance(200);
        assertEquals(1, players.size());
        MediaPlayer player = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());

        click(act.findViewById(R.id.imgBack));
        assertTrue(act.isFinishing());
        controller.pause().stop().destroy();
        // END is the state after release, reached here through the activity's teardown.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void withoutPathOnlyTheTitleBarShows() {
        VideoPreviewActivity act = launch(VideoPreviewActivity.class);
        assertEquals(List.of("视频播放"), texts(act.getWindow().getDecorView()));
        assertEquals(0, ((ViewGroup) act.findViewById(R.id.playerView)).getChildCount());
    }
}
