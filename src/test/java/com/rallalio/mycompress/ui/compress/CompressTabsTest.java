/*
 * Checks the three source tabs of the compress screen and the shared selection they fill through
 * CompressSelectedManager. Covered are the image grid with its nine-item cap and toggling ticks,
 * and the empty view that asks for all-files access and reloads on resume. Also covered are the
 * video grid's duration text and the local file browser with its sorting, upward navigation, file
 * opening and single-choice tick. Rows come from MediaRows and from files written under STORAGE
 * before start().
 */
package com.rallalio.mycompress.ui.compress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallalio.mycompress.MainActivity;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.LocalFileBean;
import com.rallalio.mycompress.ui.compress.img.CompressImgAdapter;
import com.rallalio.mycompress.ui.compress.img.CompressImgFragment;
import com.rallalio.mycompress.ui.compress.localfile.LocalFileFragment;
import com.rallalio.mycompress.ui.compress.video.HomeCompressVideoFragment;
import com.rallalio.mycompress.util.CompressSelectedManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Jobs 1-3: the image, video and local file tabs of the compress tab. */
public class CompressTabsTest extends CompressTestBase {

    /**
     * The app-wide selection singleton, read directly so assertions see what the compress button
     * would receive.
     */
    private static List<File> picked() {
        return CompressSelectedManager.getInstance().getSelectedList();
    }

    @Test
    public void imageTabTicksUpToNineImages() throws Exception {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < 10; i++) files.add(image("p" + i + ".jpg"));
        start();
        RecyclerView grid = grid(CompressImgFragment.class, 10);
        // A drawable is set before any thumbnail loads, so each item shows a placeholder
        // meanwhile.
        assertNotNull("placeholder while loading", ((ImageView) item(grid, 0).findViewById(R.id.imageView)).getDrawable());

        tick(grid, 0);
        // A second tick on the same item removes it again.
        tick(grid, 0);
        assertTrue("ticked twice is unticked", picked().isEmpty());
        for (int i = 0; i < 9; i++) tick(grid, i);
        assertEquals(9, picked().size());
        // The tenth tick is refused with a toast and the count stays at nine.
        tick(grid, 9);
        assertEquals("最多选择9张照片", toast());
        assertEquals(9, picked().size());

        CompressImgAdapter adapter = (CompressImgAdapter) grid.getAdapter();
        List<File> shown = new ArrayList<>();
        for (int i = 0; i < 9; i++) shown.add(new File(adapter.getData().get(i).getPath()));
        // The selection keeps tick order, which here equals the first nine grid positions.
        assertEquals(shown, picked());
        assertTrue(files.containsAll(shown));
    }

    @Test
    public void imageTabWithoutAccessShowsEmptyViewThatAsksAndReloads() throws Exception {
        image("a.jpg");
        // Without all-files access MediaRows returns an empty cursor, so the grid gets no rows.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        // Built by hand instead of launch() so the test can pause and resume this activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            start(controller.get());
            RecyclerView grid = grid(CompressImgFragment.class, 0);
            CompressImgAdapter adapter = (CompressImgAdapter) grid.getAdapter();
            waitFor("empty view", adapter::hasEmptyView);
            // Drains the intents started so far, so the next one read is the request from the
            // empty-view tap.
            while (shadowOf(main).getNextStartedActivity() != null) {
                // the tab's own check at start asked already
            }

            click(adapter.getEmptyLayout().getChildAt(0));
            Intent ask = shadowOf(main).getNextStartedActivity();
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.getAction());

            // the user grants the access in the system screen and comes back
            allFilesAccess(AppOpsManager.MODE_ALLOWED);
            // Pausing and resuming reloads the tab now that access is allowed, and its one image
            // appears.
            controller.pause().resume();
            grid(CompressImgFragment.class, 1);
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void videoTabShowsDurationsAndTicks() throws Exception {
        // 3,723,000 ms is 3,723 s, that is 1 h 2 min 3 s, shown as 1:02:03; 59,000 ms is 59 s,
        // shown as 00:00:59, so durations with and without hours take different formats.
        video("long.mp4", 3723000);
        File shortOne = video("short.mp4", 59000);
        start();
        showTab(1);
        RecyclerView grid = grid(HomeCompressVideoFragment.class, 2);
        // Compared as sets because the grid order of the two videos is not assumed.
        assertEquals(new HashSet<>(Arrays.asList("1:02:03", "00:00:59")),
                new HashSet<>(Arrays.asList(text(item(grid, 0), R.id.tvDuration), text(item(grid, 1), R.id.tvDuration))));

        // Finds which position holds the short video before ticking it.
        int at = text(item(grid, 0), R.id.tvDuration).equals("00:00:59") ? 0 : 1;
        tick(grid, at);
        assertEquals(Arrays.asList(shortOne), picked());
        tick(grid, at);
        assertTrue(picked().isEmpty());
    }

    @Test
    public void localTabBrowsesOpensAFileAndPicksOneEntry() throws Exception {
        file("Alpha/inner/x.txt", new byte[1]);
        file("beta/y.txt", new byte[1]);
        file("a.txt", "hi".getBytes());
        // The dot file must not be listed.
        file(".hidden", new byte[1]);
        start();
        showTab(2);
        LocalFileFragment tab = (LocalFileFragment) home.getChildFragmentManager()
                .findFragmentByTag(LocalFileFragment.class.getName());
        ListView list = tab.requireView().findViewById(R.id.id_file_list_view);
        TextView path = tab.requireView().findViewById(R.id.tvNowFilePath);
        String root = STORAGE.getPath();
        assertEquals(root, path.getText().toString());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((LocalFileBean) list.getAdapter().getItem(i)).getFile().getName());
        // Keeps only the test's own entries so anything else on storage does not disturb the order
        // check; Alpha sorts before beta, and both folders before the file.
        names.retainAll(Arrays.asList("Alpha", "beta", "a.txt", ".hidden"));
        assertEquals("folders first, by name, no hidden", Arrays.asList("Alpha", "beta", "a.txt"), names);

        // enter a folder, go up, and stop at the root
        click(row(list, "Alpha"));
        assertEquals(root + "/Alpha", path.getText().toString());
        click(row(list, "inner"));
        assertEquals(root + "/Alpha/inner", path.getText().toString());
        // Tapping the path label goes up one folder; of the next two taps, the first reaches the
        // root and the second leaves it there.
        click(path);
        assertEquals(root + "/Alpha", path.getText().toString());
        click(path);
        click(path);
        assertEquals(root, path.getText().toString());

        // a file opens in the app the system picks
        click(row(list, "a.txt"));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The file is shared through the app's FileProvider URI under its external root, with read
        // permission granted to the opening app.
        assertEquals("content://com.rallalio.mycompress.fileprovider/external/a.txt", open.getData().toString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // the tick is a single choice and names the entry to compress
        click(row(list, "Alpha").findViewById(R.id.imgSelected));
        // Ticking beta after Alpha leaves only beta selected.
        click(row(list, "beta").findViewById(R.id.imgSelected));
        for (int i = 0; i < list.getCount(); i++) {
            LocalFileBean bean = (LocalFileBean) list.getAdapter().getItem(i);
            assertEquals(bean.getFile().getName(), bean.getFile().getName().equals("beta"), bean.isSelected());
        }
        File beta = new File(STORAGE, "beta");
        // Both the folder path and the first picked file point at the ticked entry.
        assertEquals(beta.getPath(), CompressSelectedManager.getInstance().getFolderPath());
        assertEquals(beta, picked().get(0));
    }

    @Test
    public void localTabReloadedFromTheEmptyViewStillOpensFolders() throws Exception {
        start();
        showTab(2);
        View tab = home.getChildFragmentManager().findFragmentByTag(LocalFileFragment.class.getName()).requireView();
        ListView list = tab.findViewById(R.id.id_file_list_view);
        // Storage holds nothing yet, so the list has no rows and shows its empty view.
        assertEquals(0, list.getCount());
        file("Alpha/x.txt", new byte[1]);
        // Tapping the empty view reloads the list, which now shows the folder written afterwards.
        click(list.getEmptyView());
        click(row(list, "Alpha"));
        // Entering a folder still works in the reloaded list.
        assertEquals(STORAGE.getPath() + "/Alpha", text(tab, R.id.tvNowFilePath));
    }
}
