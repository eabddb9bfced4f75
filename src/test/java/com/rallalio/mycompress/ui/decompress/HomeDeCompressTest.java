/*
 * Checks the decompress tab. Its scan of storage lists only archive files, newest first, stores
 * them in the CompressDatabase table and filters them from the search box, and a ZipSucess event
 * makes it scan again and replace that table. Further tests cover the empty view that asks for
 * all-files access and rescans on resume. The pick-other and why-not-found entries are tested too:
 * both open a document picker and hand the chosen archive to ZipPreviewActivity.
 */
package com.rallalio.mycompress.ui.decompress;

import static com.rallalio.mycompress.archive.Archives.write;
import static com.rallalio.mycompress.archive.Archives.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalio.mycompress.ArchiveAppTest;
import com.rallalio.mycompress.MainActivity;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.bean.ZipSucess;
import com.rallalio.mycompress.bean.dao.CompressDatabase;
import com.rallalio.mycompress.ui.preview.PreviewAdapter;
import com.rallalio.mycompress.ui.preview.ZipPreviewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 1: the decompress tab lists the archives on storage, searches them, and picks others. */
public class HomeDeCompressTest extends ArchiveAppTest {

    /**
     * Display names in list order, used to assert the sort order.
     */
    private static List<String> names(List<ScanFileInfo> rows) {
        List<String> names = new ArrayList<>();
        for (ScanFileInfo row : rows) names.add(row.getFileName());
        return names;
    }

    @Test
    public void listsArchivesNewestFirstAndSearchesByName() throws Exception {
        // Timestamps grow from old.zip to it's.7z to fresh.tar.gz, so newest first gives fresh,
        // it's, old.
        zip(new File(STORAGE, "Download/old.zip"), null, "a.txt", "a").setLastModified(1_600_000_000_000L);
        write(new File(STORAGE, "Documents/it's.7z"), new byte[10]).setLastModified(1_650_000_000_000L);
        write(new File(STORAGE, "fresh.tar.gz"), new byte[2048]).setLastModified(1_700_000_000_000L);
        // A text file is not an archive and stays out of the three rows.
        write(new File(STORAGE, "notes.txt"), new byte[10]);
        View tab = openDecompressTab(launch(MainActivity.class)).requireView();
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        HomeDeCompressAdapter adapter = (HomeDeCompressAdapter) list.getAdapter();
        waitFor("the scan", () -> adapter.getData().size() == 3);
        assertEquals(List.of("fresh.tar.gz", "it's.7z", "old.zip"), names(adapter.getData()));
        List<String> first = texts(row(list, 0));
        assertEquals("fresh.tar.gz", first.get(0));
        // 2048 bytes shows as 2 KB; the regex lets the day and time vary so the local time zone
        // does not matter.
        assertTrue(first.get(1), first.get(1).matches("2 KB \\| 2023-11-1\\d \\d\\d:\\d\\d:\\d\\d"));
        // The scan also fills the database; an empty name query returns all three rows.
        assertEquals(3, CompressDatabase.getInstance(app).getCompressDao().getCompressFileByName("").size());

        EditText box = tab.findViewById(R.id.etFileName);
        // The apostrophe must reach the name match intact for this search to find it's.7z.
        box.setText("it's");
        waitFor("the search", () -> adapter.getData().size() == 1);
        assertEquals("it's.7z", adapter.getData().get(0).getFileName());
        box.setText("nothing");
        waitFor("no match", () -> adapter.getData().isEmpty());
        // No match shows the plain no-files empty text.
        assertEquals(List.of("暂无文件"), texts(adapter.getEmptyLayout()));
        box.setText("");
        // Clearing the box restores the full list at once, without waiting.
        assertEquals(3, adapter.getData().size());
        click(tab, R.id.tvSearch);
        // Tapping search with an empty box gives a prompt toast instead of searching.
        assertEquals("请输入搜索内容", toast());

        // each scan replaces the table: a made archive (ZipSucess) scans again
        new File(STORAGE, "Download/old.zip").delete();
        // Posting ZipSucess starts a new scan; the deleted archive vanishes from both the list and
        // the table.
        EventBus.getDefault().post(new ZipSucess());
        waitFor("the rescan", () -> adapter.getData().size() == 2);
        assertEquals(List.of("fresh.tar.gz", "it's.7z"),
                names(CompressDatabase.getInstance(app).getCompressDao().getCompressFileByName(".")));
    }

    @Test
    public void withoutAccessTheEmptyViewAsksForIt() throws Exception {
        zip(new File(STORAGE, "a.zip"), null, "a.txt", "a");
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = openDecompressTab(main).requireView().findViewById(R.id.recyclerview);
        HomeDeCompressAdapter adapter = (HomeDeCompressAdapter) list.getAdapter();
        // Without access the empty view shows a different text that asks for authorization.
        assertEquals(List.of("暂无文件，点击授权后重新扫描"), texts(adapter.getEmptyLayout()));

        // The empty layout's first child opens the all-files access settings screen.
        click(adapter.getEmptyLayout().getChildAt(0));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        // the user allows it in the settings screen and comes back
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Resuming after access is granted triggers the scan that finds a.zip.
        controller.pause().resume();
        waitFor("the scan", () -> adapter.getData().size() == 1);
        controller.pause().stop().destroy();
    }

    @Test
    public void whyNotFoundAndPickOtherOpenThePickedFileInThePreview() throws Exception {
        // served and servedName set what the picked document returns, these archive bytes under
        // this display name, as the cached copy and the preview confirm.
        served = zip(new File(STORAGE, "Android/data/com.tencent.mm/MicroMsg/x"), null, "from/wechat.txt", "hi");
        servedName = "微信文件.zip";
        MainActivity main = launch(MainActivity.class);
        View tab = openDecompressTab(main).requireView();
        click(tab, R.id.tvPickOther);
        // Pick other opens the system document picker for a result.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(main).getNextStartedActivityForResult().intent.getAction());

        // The scan tip opens the why-not-found dialog, whose confirm button opens the same picker.
        click(tab, R.id.tvScanTip);
        DialogFragment why = dialog(main, "whyNotFound");
        assertEquals("找不到微信、QQ 里的文件？", texts(why.requireView()).get(0));
        click(why.requireView(), R.id.sureButton);
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // Returning a content URI as the picker result hands the picked document to the app.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.docs/document/42")));
        idle();

        // The result starts ZipPreviewActivity.
        Activity preview = followStarted(main);
        assertTrue(preview instanceof ZipPreviewActivity);
        RecyclerView files = preview.findViewById(R.id.recyclerview);
        waitFor("the preview", () -> ((PreviewAdapter) files.getAdapter()).getData().size() == 1);
        // The picked document is first copied into the cache under its display name.
        assertTrue(new File(app.getCacheDir(), "incoming/微信文件.zip").isFile());
        // The preview lists the top folder of the archive's single entry.
        assertEquals("from", texts(row(files, 0)).get(0));
    }
}
