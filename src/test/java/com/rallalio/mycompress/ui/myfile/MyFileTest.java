/*
 * Robolectric tests that drive the my-files screen as a user would: each test first writes real
 * files into the unpack or pack folder under STORAGE, then opens the screen through the Mine tab
 * and checks row texts, dialogs, toasts and the next started intent. Extracted files and archives
 * sit on two pages, found by fragment tags "f0" and "f1", and page 1 only exists once its tab has
 * been selected. The archives page fills its list in the background, so `archives` polls the
 * adapter count before any row is read. EventBus posts of UnPackSuccess and ZipSucess stand in for
 * work finished on other screens, and each must make the matching page list its folder again.
 */
package com.rallalio.mycompress.ui.myfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.rallalio.mycompress.AppTest;
import com.rallalio.mycompress.MainActivity;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.bean.UnPackSuccess;
import com.rallalio.mycompress.bean.ZipSucess;
import com.rallalio.mycompress.ui.preview.ZipPreviewActivity;
import com.rallalio.mylibrary.util.SPUtils;

import net.lingala.zip4j.ZipFile;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Job 5: my files, extracted files (我的解压) and made archives (我的压缩), from the Mine tab. */
public class MyFileTest extends AppTest {
    /**
     * Extracted files are listed from `unpack` and made archives from `pack`; the first test shows
     * that opening the screen creates both folders.
     */
    private final File unpack = new File(STORAGE, "MyCompress/unpack");
    private final File pack = new File(STORAGE, "MyCompress/pack");

    /**
     * Creates any missing parent folders, so a name such as "dir/sub/deep.txt" also makes the
     * folders the list will show. It returns the file so a caller can back-date it or compare its
     * content later.
     */
    private File put(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    /** Mine tab -> 我的文件, as the user goes. */
    private MyFileActivity openMyFiles() {
        // Selecting the nav item and then idling lets the Mine page build its views before
        // `mineMyFileLayout` is clicked; the cast fails if that click starts any activity other
        // than MyFileActivity.
        MainActivity main = launch(MainActivity.class);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_my_file);
        idle();
        click(main.findViewById(R.id.mineMyFileLayout));
        return (MyFileActivity) followStarted(main);
    }

    private static Fragment page(MyFileActivity act, int position) {
        // Null when no fragment has this tag yet, which is why the tests select tab 1 before they
        // read page 1.
        return act.getSupportFragmentManager().findFragmentByTag("f" + position);
    }

    private static RecyclerView list(MyFileActivity act, int position) {
        // `requireView` throws if the page has no view, so this is only called after the page has
        // been shown.
        return page(act, position).requireView().findViewById(R.id.recyclerview);
    }

    private static View row(RecyclerView rv, int position) {
        // Idling first lets pending adapter changes be laid out; a position that has not been laid
        // out gives a null holder and fails here.
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String path(MyFileActivity act) {
        // The first text of the path bar, for example "文件路径:" followed by DECOMPRESS_PATH and
        // "/dir" after the user enters dir.
        return texts(page(act, 0).requireView().findViewById(R.id.pathLayout)).get(0);
    }

    /** The archives tab once its scans have come back with n rows. */
    private static RecyclerView archives(MyFileActivity act, int n) throws Exception {
        ((TabLayout) act.findViewById(R.id.tabLayout)).getTabAt(1).select();
        idle();
        RecyclerView rv = list(act, 1);
        // Waits for the count rather than reading it at once, because the page scans in the
        // background. In the ordering test, pack holds old.zip, new.7z and notes.txt, n is 2, and
        // the .txt file is never listed.
        waitFor(n + " archives", () -> rv.getAdapter().getItemCount() == n);
        Thread.sleep(300); // the page scans twice (onCreate and init): let the second land too
        idle();
        return rv;
    }

    /**
     * Returns the dialog so a caller can check that it stays added after a name has been refused.
     */
    private static DialogFragment rename(MyFileActivity act, View row, String name) {
        click(row.findViewById(R.id.imgModify));
        DialogFragment d = dialog(act, "rename");
        ((EditText) d.requireView().findViewById(R.id.etFileName)).setText(name);
        click(d.requireView().findViewById(R.id.sureButton));
        return d;
    }

    private static void delete(MyFileActivity act, View row) {
        click(row.findViewById(R.id.imgDelete));
        click(dialog(act, "delete").requireView().findViewById(R.id.sureButton));
    }

    /**
     * Each call takes one started intent from the queue, so it must follow its share click
     * directly; the chooser wraps the real send intent in EXTRA_INTENT.
     */
    private static Intent shared(Activity act) {
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void mineTabOpensMyFilesWithBothTabs() {
        MyFileActivity act = openMyFiles();
        List<String> shown = texts(act.getWindow().getDecorView());
        // The title and the two tab labels come first, in this order, among the texts on screen.
        assertEquals(List.of("我的文件", "我的解压", "我的压缩"), shown.subList(0, 3));
        assertTrue("unpack folder made", unpack.isDirectory());
        assertTrue("pack folder made", pack.isDirectory());
        assertTrue(page(act, 0) instanceof MyFileDeCompressFragment);

        ((TabLayout) act.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // Without this idle, page 1 is not yet created and `page(act, 1)` would be null.
        idle();
        assertTrue(page(act, 1) instanceof MyFileCompressFragment);
        assertTrue(page(act, 1).isResumed());

        click(act.findViewById(R.id.imgBack));
        // With no folder entered, the back arrow finishes the activity instead of moving up a
        // level.
        assertTrue("back arrow at the root closes", act.isFinishing());
    }

    @Test
    public void extractedFilesBrowseOpenAndGoUp() throws Exception {
        put(unpack, "a.txt", "hello");
        put(unpack, "dir/b.txt", "hi");
        new File(unpack, "dir/sub").mkdirs();
        MyFileActivity act = openMyFiles();
        String root = "文件路径:" + MyFileDeCompressFragment.DECOMPRESS_PATH;
        RecyclerView rv = list(act, 0);
        // Folders are listed before files, so "dir" is first even though "a.txt" sorts before it
        // by name; a folder row shows a date and no share label.
        List<String> first = texts(row(rv, 0));
        assertEquals("dir", first.get(0));
        assertTrue(first.get(1).startsWith("修改日期"));
        assertFalse("no share on a folder", first.contains("分享"));
        // "hello" is 5 bytes, so the size shows as "5 B".
        assertEquals(List.of("a.txt", "文件大小5 B"), texts(row(rv, 1)).subList(0, 2));

        // into the folder, up by the path bar, never past the root
        click(row(rv, 0));
        // Entering a folder adds its name to the path bar, and inside it the folder "sub" is again
        // listed before the file "b.txt".
        assertEquals(root + "/dir", path(act));
        assertEquals("sub", texts(row(rv, 0)).get(0));
        assertEquals("b.txt", texts(row(rv, 1)).get(0));
        // Each tap on the path bar goes up one level. The second tap at the root leaves the path
        // unchanged, and the static stack still holds just the root.
        click(act.findViewById(R.id.pathLayout));
        assertEquals(root, path(act));
        click(act.findViewById(R.id.pathLayout));
        assertEquals(root, path(act));
        assertEquals(1, MyFileDeCompressFragment.mNowPathStack.size());
        // Back at the root the list again holds only dir and a.txt.
        assertEquals(2, rv.getAdapter().getItemCount());

        // the back key goes up one level, and at the root closes
        click(row(rv, 0));
        act.onBackPressed();
        idle();
        assertEquals(root, path(act));
        // Inside dir the back key only goes up a level, so the activity keeps running.
        assertFalse(act.isFinishing());

        // a file opens through the system
        click(row(rv, 1));
        // At the root, row 1 is a.txt. It opens as ACTION_VIEW with the text/plain type and a
        // content URI from the app's FileProvider.
        Intent view = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("com.rallalio.mycompress.fileprovider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/MyCompress/unpack/a.txt"));

        // a finished extraction lists the root again, from wherever the user was
        click(row(rv, 0));
        put(unpack, "new.txt", "x");
        // Sent while the user is inside dir, after new.txt was added, so the page must reset to
        // the root and list 3 rows: dir, a.txt and new.txt.
        EventBus.getDefault().post(new UnPackSuccess());
        idle();
        assertEquals(root, path(act));
        assertEquals(3, rv.getAdapter().getItemCount());

        act.onBackPressed();
        // This time the screen is at the root, so back finishes it.
        assertTrue(act.isFinishing());
    }

    @Test
    public void renameRefusesEmptyAndTakenNames() throws Exception {
        File a = put(unpack, "a.txt", "A");
        File b = put(unpack, "b.txt", "B");
        MyFileActivity act = openMyFiles();
        RecyclerView rv = list(act, 0);

        // A name of only spaces counts as empty: a toast appears and the dialog stays open, so it
        // is cancelled by hand.
        DialogFragment d = rename(act, row(rv, 0), "  ");
        assertEquals("文件名不能为空", toast());
        assertTrue("stays open", d.isAdded());
        click(d.requireView().findViewById(R.id.cancelButton));

        // The target name is taken, so neither file changes and the row still reads a.txt.
        rename(act, row(rv, 0), "b.txt");
        assertEquals("文件名已存在,或修改失败！", toast());
        assertEquals("A", Files.readString(a.toPath()));
        assertEquals("B", Files.readString(b.toPath()));
        assertEquals("a.txt", texts(row(rv, 0)).get(0));

        // After the rename the list is sorted again, so b.txt moves to row 0 and c.txt follows it.
        rename(act, row(rv, 0), "c.txt");
        assertFalse(a.exists());
        assertEquals("A", Files.readString(new File(unpack, "c.txt").toPath()));
        assertEquals("b.txt", texts(row(rv, 0)).get(0));
        assertEquals("c.txt", texts(row(rv, 1)).get(0));
    }

    @Test
    public void deleteRemovesTreesAndLaterTapsOpenWhatIsShown() throws Exception {
        put(unpack, "dir/sub/deep.txt", "d");
        put(unpack, "a.txt", "A");
        put(unpack, "b.txt", "B");
        put(unpack, "one/only.txt", "o");
        MyFileActivity act = openMyFiles();
        RecyclerView rv = list(act, 0);
        // rows: dir, one, a.txt, b.txt

        delete(act, row(rv, 2));
        assertFalse(new File(unpack, "a.txt").exists());
        assertNull("dialog closed", dialog(act, "delete"));
        click(row(rv, 2));
        Uri opened = shadowOf(act).getNextStartedActivity().getData();
        assertTrue("the row shown is the one opened: " + opened, opened.getPath().endsWith("/b.txt"));

        // Deleting a folder removes its whole tree, including dir/sub/deep.txt.
        delete(act, row(rv, 0));
        assertFalse("folder and its tree gone", new File(unpack, "dir").exists());
        assertEquals(List.of("one", "b.txt"), List.of(texts(row(rv, 0)).get(0), texts(row(rv, 1)).get(0)));

        // the last item of a folder deleted takes the user up a level
        click(row(rv, 0));
        // Row 0 inside "one" is only.txt. Once the last item is deleted, the page returns to the
        // root, which still lists the now empty "one" folder and b.txt.
        delete(act, row(rv, 0));
        assertEquals("文件路径:" + MyFileDeCompressFragment.DECOMPRESS_PATH, path(act));
        assertEquals(2, rv.getAdapter().getItemCount());
    }

    @Test
    public void shareSendsImagesAsImagesAndOthersAsFiles() throws Exception {
        put(unpack, "pic.png", "png");
        put(unpack, "doc.txt", "txt");
        MyFileActivity act = openMyFiles();
        RecyclerView rv = list(act, 0);

        click(row(rv, 1).findViewById(R.id.imgShare));
        Intent send = shared(act);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.rallalio.mycompress.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/MyCompress/unpack/pic.png"));

        click(row(rv, 0).findViewById(R.id.imgShare));
        send = shared(act);
        assertEquals("*/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/doc.txt"));
    }

    @Test
    public void archivesListNewestFirstOpenRenameShareDelete() throws Exception {
        // 7200_000 ms is two hours back, so new.7z, written just now, comes first in the
        // newest-first order.
        put(pack, "old.zip", "o").setLastModified(System.currentTimeMillis() - 7200_000);
        put(pack, "new.7z", "n");
        put(pack, "notes.txt", "not an archive");
        MyFileActivity act = openMyFiles();
        RecyclerView rv = archives(act, 2);
        assertEquals("new.7z", texts(row(rv, 0)).get(0));
        assertEquals("old.zip", texts(row(rv, 1)).get(0));

        click(row(rv, 0));
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(ZipPreviewActivity.class.getName(), open.getComponent().getClassName());
        // The preview gets the archive through the "path" extra. Both sides go through
        // File.getPath so that only the path form is compared.
        assertEquals(new File(pack, "new.7z").getPath(), new File(open.getStringExtra("path")).getPath());

        // rename offers the name without suffix and keeps it
        click(row(rv, 1).findViewById(R.id.imgModify));
        DialogFragment d = dialog(act, "rename");
        // The dialog offers the name without its suffix, and `rename` below types "mine" and
        // expects ".zip" to be added back.
        assertEquals("old", ((EditText) d.requireView().findViewById(R.id.etFileName)).getText().toString());
        rename(act, row(rv, 1), "mine");
        assertTrue(new File(pack, "mine.zip").exists());
        // The renamed archive is still shown in the second row, under new.7z.
        assertEquals("mine.zip", texts(row(rv, 1)).get(0));

        click(row(rv, 1).findViewById(R.id.imgShare));
        Intent send = shared(act);
        assertEquals("*/*", send.getType());
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/mine.zip"));

        delete(act, row(rv, 1));
        assertFalse(new File(pack, "mine.zip").exists());
        assertEquals(List.of("new.7z"), List.of(texts(row(rv, 0)).get(0)));
        delete(act, row(rv, 0));
        // With both archives deleted, the list shows only its empty text.
        assertEquals(List.of("暂无文件"), texts(rv));

        // a new archive made elsewhere shows after ZipSucess
        put(pack, "made.zip", "m");
        EventBus.getDefault().post(new ZipSucess());
        // Polled because the rescan that ZipSucess starts runs in the background.
        waitFor("rescan", () -> rv.getAdapter().getItemCount() == 1 && texts(rv).contains("made.zip"));
    }

    @Test
    public void backClosesMyFilesAfterAnArchiveWasPreviewed() throws Exception {
        // A privacy version of 1 lets the preview open without the consent dialog that version 0
        // brings up in ZipPreviewTest.
        SPUtils.setAgreedPrivacyVersion(app, 1);
        pack.mkdirs();
        // A real zip made with zip4j, because the preview has to read it before it can show a row.
        new ZipFile(new File(pack, "a.zip")).addFile(put(STORAGE, "a.txt", "a"));
        MyFileActivity act = openMyFiles();
        click(row(archives(act, 1), 0));
        ZipPreviewActivity preview = (ZipPreviewActivity) followStarted(act);
        waitFor("the preview", () -> ((RecyclerView) preview.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 1);
        preview.finish();
        backTo(act);

        // After a preview has been opened and closed, the back key at the root still finishes the
        // screen.
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
