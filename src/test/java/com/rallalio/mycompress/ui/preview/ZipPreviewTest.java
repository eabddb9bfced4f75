/*
 * Robolectric tests for ZipPreviewActivity, which opens from a "path" extra or from VIEW and SEND
 * intents. Each test builds real archives with `Archives.zip`, which takes the file, a password or
 * null, and then name, content pairs, where a name ending in "/" is a folder. Rows are read from
 * the PreviewAdapter's data, and the preview loads in the background, so tests wait for a row
 * count or a toast. Extracting, merging and opening a file pass through the same gates in order: a
 * login sheet, then the "noVip" dialog, then for locked archives the "zipPassword" dialog. Success
 * writes under MyCompress, and the first recorded event is UnPackSuccess or ZipSucess.
 */
package com.rallalio.mycompress.ui.preview;

import static com.rallalio.mycompress.archive.Archives.read;
import static com.rallalio.mycompress.archive.Archives.write;
import static com.rallalio.mycompress.archive.Archives.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rallalio.mycompress.ArchiveAppTest;
import com.rallalio.mycompress.MainActivity;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.VipCenterActivity;
import com.rallalio.mycompress.bean.UnPackSuccess;
import com.rallalio.mycompress.bean.ZipSucess;
import com.rallalio.mycompress.ui.decompress.HomeDeCompressAdapter;
import com.rallalio.mycompress.util.FileUtils;
import com.rallalio.mylibrary.util.SPUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 2, 4, 5 and 6: the archive preview, extract all or the ticked items, merge, open a file. */
public class ZipPreviewTest extends ArchiveAppTest {
    /**
     * Extraction target for both extract-all and the ticked items; relative entry paths such as
     * docs/a.txt are kept under it.
     */
    private final File unpack = new File(STORAGE, "MyCompress/unpack");

    private ZipPreviewActivity open(File archive) {
        // Uses the same "path" extra that a tap on an archive in my files sends.
        return launch(ZipPreviewActivity.class, new Intent(app, ZipPreviewActivity.class).putExtra("path", archive.getPath()));
    }

    private static RecyclerView files(ZipPreviewActivity preview) {
        return preview.findViewById(R.id.recyclerview);
    }

    private static List<String> names(ZipPreviewActivity preview) {
        List<String> names = new ArrayList<>();
        // Reads the adapter's data instead of views, so rows that are not laid out are counted
        // too.
        for (File f : ((PreviewAdapter) files(preview).getAdapter()).getData()) names.add(f.getName());
        return names;
    }

    private static void waitRows(ZipPreviewActivity preview, int rows) {
        // Polls, because the archive is read in the background and the row count is only known
        // when that work ends.
        waitFor("the preview", () -> names(preview).size() == rows);
    }

    private static void password(ZipPreviewActivity preview, String password) {
        View dialog = dialog(preview, "zipPassword").requireView();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        // Fills and confirms the "zipPassword" dialog; both opening a locked archive and
        // extracting from it ask for it.
        click(dialog, R.id.sureButton);
    }

    private static void loginSheetShown() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The login sheet is recognised by its phoneLogin view. Dismissing it keeps it from
        // covering the next step of the test.
        assertTrue(sheet.isShowing() && sheet.findViewById(R.id.phoneLogin) != null);
        sheet.dismiss();
    }

    private static void waitToast(String text) {
        waitFor(text, () -> text.equals(toast()));
    }

    @Test
    public void aTappedArchiveIsExtractedAndItsFoldersOpen() throws Exception {
        // "album/empty/" with empty content is a folder entry with nothing in it; the file names
        // cover a pdf, a text file, an apk and an unknown type.
        zip(new File(STORAGE, "Download/pack.zip"), null,
                "album/a.pdf", "p", "album/empty/", "", "readme.txt", "r", "setup.apk", "s", "data.bin", "d");
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = openDecompressTab(main).requireView().findViewById(R.id.recyclerview);
        waitFor("the scan", () -> ((HomeDeCompressAdapter) list.getAdapter()).getData().size() == 1);
        click(row(list, 0));
        ZipPreviewActivity preview = (ZipPreviewActivity) followStarted(main);
        // Only the 4 top-level entries are shown, with the folder first and the files after it by
        // name.
        waitRows(preview, 4);
        assertEquals(List.of("album", "data.bin", "readme.txt", "setup.apk"), names(preview));
        // Icons are chosen by suffix, so data.bin, whose suffix is not known, gets the unknown
        // icon.
        int[] icons = {R.mipmap.ic_folder, R.mipmap.unknown, R.mipmap.txt, R.mipmap.apk};
        for (int i = 0; i < icons.length; i++) {
            ImageView icon = row(files(preview), i).findViewById(R.id.imgIcon);
            assertEquals(names(preview).get(i), icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // The preview has already extracted the archive into MyCompress/preview, so readme.txt can
        // be read from disk.
        assertEquals("r", read(new File(STORAGE, "MyCompress/preview/readme.txt")));
        // Merge is offered only for split archives, and this one is not split.
        assertEquals(View.GONE, preview.findViewById(R.id.tvMerge).getVisibility());

        click(row(files(preview), 0));
        // Inside album the empty folder is listed before a.pdf, and FileUtils' current path
        // follows into the extracted folder.
        assertEquals(List.of("empty", "a.pdf"), names(preview));
        assertEquals(new File(STORAGE, "MyCompress/preview/album").getPath(), FileUtils.getNowPath());
        click(row(files(preview), 0));
        assertEquals(List.of(), names(preview));
        // The empty folder gives no rows, so the adapter shows its empty view instead.
        assertTrue(((PreviewAdapter) files(preview).getAdapter()).hasEmptyView());
    }

    @Test
    public void archivesFromOtherAppsOpenAfterConsent() throws Exception {
        // Version 0 means the user has not agreed yet, so the first preview shows a consent dialog
        // and lists nothing until tv_sure is tapped.
        SPUtils.setAgreedPrivacyVersion(app, 0);
        File mail = zip(new File(STORAGE, "Download/mail.zip"), null, "a.txt", "a");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mail), "application/zip");
        // The manifest must send a zip VIEW intent to the preview, or another app could not open
        // it there.
        assertEquals(ZipPreviewActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        ZipPreviewActivity first = launch(ZipPreviewActivity.class, view.setClass(app, ZipPreviewActivity.class));
        assertTrue(names(first).isEmpty());
        click(dialog(first, "consent").requireView(), R.id.tv_sure);
        waitRows(first, 1);

        served = mail;
        servedName = "分享.zip";
        // A SEND intent carries only a content URI; the check at the end shows the stream is
        // copied into cacheDir/incoming under its display name, 分享.zip.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://test.docs/document/7"));
        assertEquals(ZipPreviewActivity.class.getName(), app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        ZipPreviewActivity second = launch(ZipPreviewActivity.class, send.setClass(app, ZipPreviewActivity.class));
        // Consent was given in the first launch, so the second preview asks for nothing.
        assertNull(dialog(second, "consent"));
        waitRows(second, 1);
        assertTrue(new File(app.getCacheDir(), "incoming/分享.zip").isFile());
    }

    @Test
    public void filesThatCannotBePreviewedAreExplained() throws Exception {
        // The path is inside another app's private data folder and does not exist; the
        // "unreadable" dialog explains this, and its button closes the preview.
        ZipPreviewActivity missing = open(new File(STORAGE, "Android/data/com.tencent.mm/x.zip"));
        View why = dialog(missing, "unreadable").requireView();
        assertTrue(texts(why).toString().contains("其他应用的私有目录"));
        click(why, R.id.sureButton);
        assertTrue(missing.isFinishing());

        // Three zero bytes named .docx bring a toast about an unsupported format, and the preview
        // closes at once.
        ZipPreviewActivity doc = open(write(new File(STORAGE, "report.docx"), new byte[3]));
        assertEquals("暂不支持这种压缩格式", toast());
        assertTrue(doc.isFinishing());

        open(write(new File(STORAGE, "broken.zip"), "not a zip".getBytes()));
        // A .zip that is not a zip fails during the background read, so the toast is awaited, not
        // read at once.
        waitToast("预览失败：压缩包已损坏或不是 zip 格式");
        ZipPreviewActivity locked = open(zip(new File(STORAGE, "locked.zip"), "right", "a.txt", "a"));
        password(locked, "wrong");
        // A wrong password also fails the read, and no rows are shown.
        waitToast("预览失败：密码错误");
        assertTrue(names(locked).isEmpty());
    }

    @Test
    public void extractAsksLoginThenVipThenUnpacksAll() throws Exception {
        ZipPreviewActivity preview = open(zip(new File(STORAGE, "locked.zip"), "pw", "docs/a.txt", "A", "b.txt", "B"));
        password(preview, "pw");
        waitRows(preview, 2);
        View unzip = preview.findViewById(R.id.tvUnzip);
        click(unzip);
        // The login sheet comes first, before any check of VIP state or password.
        loginSheetShown();

        SPUtils.setHasLogin(app, true);
        click(unzip);
        click(dialog(preview, "noVip").requireView(), R.id.sureButton);
        assertEquals(VipCenterActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // Signed in but not VIP: the dialog leads to VipCenterActivity, and nothing has been
        // extracted yet.
        assertFalse(unpack.exists());

        SPUtils.setVip(app, 1);
        click(unzip);
        // The password given for the preview is asked again for the extraction itself.
        password(preview, "pw");
        waitToast("解压完成，请在我的文件查看");
        // Entry folders are rebuilt under unpack, so docs/a.txt keeps its folder.
        assertEquals("A", read(new File(unpack, "docs/a.txt")));
        assertEquals("B", read(new File(unpack, "b.txt")));
        assertTrue(events.get(0) instanceof UnPackSuccess);
    }

    @Test
    public void selectionModeUnpacksOnlyTheTickedItems() throws Exception {
        SPUtils.setHasLogin(app, true);
        SPUtils.setVip(app, 1);
        ZipPreviewActivity preview = open(zip(new File(STORAGE, "three.zip"), null, "docs/a.txt", "A", "b.txt", "B", "c.txt", "C"));
        waitRows(preview, 3);
        TextView action = preview.findViewById(R.id.tvAction);
        TextView unzip = preview.findViewById(R.id.tvUnzip);
        click(action);
        // Selection mode turns the action label into cancel.
        assertEquals("取消", action.getText().toString());
        click(row(files(preview), 0));
        click(row(files(preview), 2));
        // Rows are docs, b.txt and c.txt, so ticking rows 0 and 2 picks the folder and c.txt, and
        // the button counts 2.
        assertEquals("解压所选(2)", unzip.getText().toString());

        click(unzip);
        waitToast("已解压 2 项，请在我的文件查看");
        assertEquals("A", read(new File(unpack, "docs/a.txt")));
        assertEquals("C", read(new File(unpack, "c.txt")));
        // The folder brings its whole content, while the unticked b.txt is not extracted.
        assertFalse(new File(unpack, "b.txt").exists());
        assertEquals("选择", action.getText().toString());
        // After the extraction both labels go back to their plain state, so selection mode has
        // ended.
        assertEquals("解压", unzip.getText().toString());
        assertTrue(events.get(0) instanceof UnPackSuccess);
    }

    @Test
    public void mergeJoinsASplitZipIntoOne() throws Exception {
        // Random bytes barely compress. About 150,000 bytes split at 65,536 need at least three
        // parts, so the archive is surely split.
        byte[] big = new byte[150_000];
        new Random(4).nextBytes(big);
        File dir = new File(STORAGE, "Download");
        File split = new File(dir, "big.zip");
        new ZipFile(split).createSplitZipFile(List.of(write(new File(dir, "a.txt"), "a".getBytes()),
                write(new File(dir, "big.bin"), big)), new ZipParameters(), true, 65536);
        ZipPreviewActivity preview = open(split);
        waitRows(preview, 2);
        View merge = preview.findViewById(R.id.tvMerge);
        View action = preview.findViewById(R.id.tvAction);
        assertEquals(View.VISIBLE, merge.getVisibility());
        click(action);
        // Merge is hidden while selection mode is on and comes back when it is turned off.
        assertEquals(View.GONE, merge.getVisibility());
        click(action);
        click(merge);
        // Merge is gated by login first, like extraction.
        loginSheetShown();

        SPUtils.setHasLogin(app, true);
        SPUtils.setVip(app, 1);
        click(merge);
        waitToast("合并完成，请在我的文件查看");
        // The merged copy goes to MyCompress/pack under the base name plus 合并. It must be a
        // single, non-split zip whose big.bin matches the random bytes exactly.
        ZipFile merged = new ZipFile(new File(STORAGE, "MyCompress/pack/big_合并.zip"));
        assertFalse(merged.isSplitArchive());
        File out = new File(STORAGE, "out");
        merged.extractAll(out.getPath());
        assertTrue(Arrays.equals(big, Files.readAllBytes(new File(out, "big.bin").toPath())));
        assertTrue(events.get(0) instanceof ZipSucess);
    }

    /** Zips without the UTF-8 flag: Info-ZIP's raw UTF-8 names and Chinese Windows' GBK names. */
    @Test
    public void namesWithoutTheUtf8FlagAreReadAsUtf8OrGbk() throws Exception {
        SPUtils.setHasLogin(app, true);
        SPUtils.setVip(app, 1);
        // Each case holds the charset, the entry name and the expected first row; the UTF-8 entry
        // sits in a folder, so its row is the folder name.
        String[][] cases = {{"UTF-8", "文档/a.txt", "文档"}, {"GBK", "说明.txt", "说明.txt"}};
        for (String[] c : cases) {
            File f = new File(STORAGE, c[0] + ".zip");
            // With ISO_8859_1, each char of the entry name written below becomes one byte of the
            // same value, and ZipOutputStream sets the UTF-8 flag only for UTF-8, so the header
            // holds the raw bytes without the flag.
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f), StandardCharsets.ISO_8859_1)) {
                // the name's bytes as they are, with no UTF-8 flag
                out.putNextEntry(new ZipEntry(new String(c[1].getBytes(c[0]), StandardCharsets.ISO_8859_1)));
                // The content is the charset name, so the final read shows that the file decoded
                // by that charset got this content.
                out.write(c[0].getBytes());
            }
            ZipPreviewActivity preview = open(f);
            waitRows(preview, 1);
            assertEquals(List.of(c[2]), names(preview));
            // Events pile up across loop passes, so each pass waits for a count above the one it
            // saw first.
            int done = events.size();
            click(preview.findViewById(R.id.tvUnzip));
            waitFor("the unzip", () -> events.size() > done);
            // The file lands under the correctly decoded name, for example 说明.txt for the GBK
            // case.
            assertEquals(c[0], read(new File(unpack, c[1])));
        }
    }

    @Test
    public void openingAFileNeedsLoginAndVipThenTheSystemOpensIt() throws Exception {
        ZipPreviewActivity preview = open(zip(new File(STORAGE, "notes.zip"), null, "note.txt", "n"));
        waitRows(preview, 1);
        click(row(files(preview), 0));
        // Opening a single file goes through the same gates as extraction: the login sheet first.
        loginSheetShown();
        SPUtils.setHasLogin(app, true);
        click(row(files(preview), 0));
        DialogFragment noVip = dialog(preview, "noVip");
        // Cancelling the VIP dialog starts nothing, so the next started activity checked below is
        // the viewer.
        click(noVip.requireView(), R.id.cancelButton);

        SPUtils.setVip(app, 1);
        click(row(files(preview), 0));
        Intent opened = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("text/plain", opened.getType());
        // The file is served from the preview folder through the FileProvider's external root,
        // with a text/plain type from its suffix.
        assertEquals("content://com.rallalio.mycompress.fileprovider/external/MyCompress/preview/note.txt",
                opened.getData().toString());
    }
}
