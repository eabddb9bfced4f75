/*
 * Drives the compress button of the compress tab end to end under Robolectric. It covers the login
 * sheet for a signed-out user, the refusal of an empty selection, the VIP offer with its one-time
 * trial, the name dialog's checks, and the archive itself. Each test reopens that archive with
 * zip4j to check entry names, encryption, compression method and deflate level, then extracts it
 * into OUT and compares bytes with the sources. Setup, tapping and waiting come from
 * CompressTestBase. Each test sets its login and VIP flags through SPUtils before start() launches
 * the activity.
 */
package com.rallalio.mycompress.ui.compress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.liys.dialoglib.LDialog;
import com.rallalio.mycompress.R;
import com.rallalio.mycompress.VipCenterActivity;
import com.rallalio.mycompress.bean.MediaBean;
import com.rallalio.mycompress.bean.ScanFileInfo;
import com.rallalio.mycompress.login.LoginActivity;
import com.rallalio.mycompress.ui.compress.img.CompressImgFragment;
import com.rallalio.mycompress.ui.compress.localfile.LocalFileFragment;
import com.rallalio.mycompress.ui.mine.HomeMineFragment;
import com.rallalio.mycompress.util.Constants;
import com.rallalio.mylibrary.util.SPUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** Jobs 4-7: the compress button's gates, the name dialog, the zip it makes and what follows. */
public class CompressFlowTest extends CompressTestBase {

    /**
     * Extraction target on the test storage; tests unpack here and then compare each file byte for
     * byte with its source.
     */
    private static final File OUT = new File(STORAGE, "check");

    /**
     * Entry names in the order zip4j reads the headers, which lets the VIP test assert exactly the
     * two ticked images and nothing else.
     */
    private static List<String> names(ZipFile zip) throws Exception {
        List<String> names = new ArrayList<>();
        for (FileHeader h : zip.getFileHeaders()) names.add(h.getFileName());
        return names;
    }

    /** The deflate option bits of the general purpose flag: 0 normal (level 5), 3 super fast (zip4j's ULTRA, level 9). */
    private static int deflateOption(FileHeader h) {
        // Shifting right by one and masking with 3 keeps bits 1 and 2 of the first flag byte; for
        // example a byte of 6 (binary 110) gives 3, and a byte of 0 gives 0.
        return (h.getGeneralPurposeFlag()[0] >> 1) & 3;
    }

    /**
     * Searches every dialog Robolectric recorded as shown, dismissed ones included, so callers can
     * check the progress dialog appeared and then closed; returns null when no dialog with that
     * text was ever shown.
     */
    private Dialog loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (texts(d.getWindow().getDecorView()).contains("正在压缩...")) return d;
        }
        return null;
    }

    private void nav(int id) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(id);
        // Running the looper lets the fragment switch caused by the selection finish before the
        // caller inspects the shown tab.
        idle();
    }

    @Test
    public void notLoggedInGetsTheLoginSheetThenAnEmptySelectionIsRefused() {
        // No login flag is set, so the button must stop at the login sheet.
        start();
        compress();
        LDialog sheet = null;
        // Keeps the last LDialog shown, which is the sheet opened by the tap.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof LDialog) sheet = (LDialog) d;
        assertTrue(sheet.isShowing());
        assertTrue(texts(sheet.getWindow().getDecorView()).containsAll(Arrays.asList("微信登录", "手机号登录", "QQ登录")));
        click(sheet.getView(R.id.phoneLogin));
        assertFalse(sheet.isShowing());
        // The phone option both closes the sheet and starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // With login set but nothing ticked, the button refuses with a toast and opens neither the
        // VIP offer nor the name dialog.
        SPUtils.setHasLogin(app, true);
        compress();
        assertEquals("请选择压缩文件", toast());
        assertNull(dialog(main, "vip"));
        assertNull(dialog(main, "setZip"));
    }

    @Test
    public void vipZipsTheTickedImagesShowsMineAndTheDecompressListScansAgain() throws Exception {
        loggedIn(true);
        File a = image("a.jpg");
        File b = image("b.jpg");
        image("c.jpg");
        start();
        // Visiting the decompress tab first lets its first scan finish empty, as no archive exists
        // yet, and keeps its adapter so the rescan after zipping can be observed.
        nav(R.id.navigation_decompress);
        RecyclerView archives = shownTab().requireView().findViewById(R.id.recyclerview);
        BaseQuickAdapter<?, ?> found = (BaseQuickAdapter<?, ?>) archives.getAdapter();
        waitFor("first scan", found::hasEmptyView);
        nav(R.id.navigation_compress);

        RecyclerView grid = grid(CompressImgFragment.class, 3);
        for (int i = 0; i < 3; i++) {
            // Matches on the path rather than the position, since grid order is not assumed; only
            // a.jpg and b.jpg get ticked, so c.jpg must stay out of the archive.
            if (!((MediaBean) ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().get(i)).getPath().endsWith("c.jpg")) {
                tick(grid, i);
            }
        }
        compress();
        assertNull(dialog(main, "vip"));
        // The name field is prefilled with a digits-only default before the test overwrites it.
        assertTrue(text(dialog(main, "setZip").requireView(), R.id.etFileName).matches("\\d+"));
        // No password and no level button, so the default level applies, which the flag check
        // expects to be option 0.
        nameZip("pics", "");
        assertEquals("压缩完成,请在我的文件进行查看", zipResult());

        try (ZipFile zip = new ZipFile(Constants.PACK_PATH + "pics.zip")) {
            assertEquals(Arrays.asList("a.jpg", "b.jpg"), names(zip));
            assertFalse(zip.isEncrypted());
            assertEquals(CompressionMethod.DEFLATE, zip.getFileHeader("a.jpg").getCompressionMethod());
            assertEquals("level 5", 0, deflateOption(zip.getFileHeader("a.jpg")));
            zip.extractAll(OUT.getPath());
        }
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(OUT, "a.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(b.toPath()), Files.readAllBytes(new File(OUT, "b.jpg").toPath()));
        // loading() still finds the dismissed dialog, so this proves it was shown and then closed.
        assertFalse("loading shown then closed", loading().isShowing());
        // A finished zip moves the app to the my-file tab.
        assertTrue(shownTab() instanceof HomeMineFragment);
        assertEquals(R.id.navigation_my_file, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        // The decompress list scans again and finds exactly the new archive.
        waitFor("decompress list scanned again", () -> found.getData().size() == 1
                && ((ScanFileInfo) found.getData().get(0)).getFilePath().endsWith("pics.zip"));
    }

    @Test
    public void trialMakesOnePasswordZipThenIsUsedUp() throws Exception {
        // Logged in without VIP, so the trial path applies.
        loggedIn(false);
        File a = image("a.jpg");
        start();
        tick(grid(CompressImgFragment.class, 1), 0);
        compress();
        View offer = dialog(main, "vip").requireView();
        assertEquals("非会员只能试用一次哦", text(offer, R.id.tvContent));
        assertEquals("试用", text(offer, R.id.cancelButton));
        assertEquals("开通VIP", text(offer, R.id.sureButton));
        // The VIP button starts VipCenterActivity and opens no name dialog, so the trial stays
        // unused.
        click(offer, R.id.sureButton);
        assertEquals(VipCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialog(main, "setZip"));

        compress();
        // The cancel button is the trial choice and leads to the name dialog.
        click(dialog(main, "vip").requireView(), R.id.cancelButton);
        // levelStore with a password gives an AES archive whose real method sits in the AES extra
        // record, checked there as STORE.
        nameZip("secret", "pw12", R.id.levelStore);
        assertEquals("压缩完成,请在我的文件进行查看", zipResult());
        assertTrue(SPUtils.isUseOnce(app));
        String path = Constants.PACK_PATH + "secret.zip";
        // A wrong password must make extraction throw WRONG_PASSWORD; reaching fail() means the
        // archive opened without the right password.
        try (ZipFile zip = new ZipFile(path, "wrong".toCharArray())) {
            assertTrue(zip.isEncrypted());
            assertEquals("level 0", CompressionMethod.STORE, zip.getFileHeader("a.jpg").getAesExtraDataRecord().getCompressionMethod());
            zip.extractAll(OUT.getPath());
            fail("a wrong password opened it");
        } catch (ZipException e) {
            assertEquals(ZipException.Type.WRONG_PASSWORD, e.getType());
        }
        try (ZipFile zip = new ZipFile(path, "pw12".toCharArray())) {
            zip.extractAll(OUT.getPath());
        }
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(new File(OUT, "a.jpg").toPath()));

        // After success the app is on the my-file tab, so the test returns to the compress tab to
        // reach its button again.
        nav(R.id.navigation_compress);
        compress();
        View usedUp = dialog(main, "vip").requireView();
        // With the trial spent, the offer shows the used-up message and a cancel button that opens
        // nothing further.
        assertEquals("一次机会已用完", text(usedUp, R.id.tvContent));
        assertEquals("取消", text(usedUp, R.id.cancelButton));
        click(usedUp, R.id.cancelButton);
        assertNull(dialog(main, "vip"));
        assertNull("no second trial", dialog(main, "setZip"));
    }

    @Test
    public void nameDialogRefusesEmptyNamesAndPathSeparators() throws Exception {
        loggedIn(true);
        image("a.jpg");
        start();
        tick(grid(CompressImgFragment.class, 1), 0);
        compress();
        // Text of blanks only counts as empty, so the name is judged after trimming.
        nameZip("  ", "");
        assertEquals("压缩名称不能为空", toast());
        nameZip("a/b", "");
        assertEquals("名称不能包含 / 或 \\", toast());
        nameZip("a\\b", "");
        assertEquals("名称不能包含 / 或 \\", toast());
        assertNotNull("the dialog stays", dialog(main, "setZip"));
        // Refused names never even create the output folder.
        assertFalse(new File(Constants.PACK_PATH).exists());
    }

    @Test
    public void pickedFolderMakesASplitZipOfItsTree() throws Exception {
        loggedIn(true);
        // 5 << 20 plus 256 << 10 is 5,242,880 + 262,144 = 5,505,024 bytes; seeded random bytes
        // barely compress, so the data stays above 5 MiB and the split5 choice must yield a second
        // volume.
        byte[] data = new byte[(5 << 20) + (256 << 10)];
        new Random(7).nextBytes(data);
        file("big/data.bin", data);
        file("big/sub/note.txt", "note".getBytes());
        start();
        showTab(2);
        ListView list = home.getChildFragmentManager().findFragmentByTag(LocalFileFragment.class.getName())
                .requireView().findViewById(R.id.id_file_list_view);
        // Ticking the folder's row selects the whole tree under big.
        click(row(list, "big").findViewById(R.id.imgSelected));
        compress();
        nameZip("bigzip", "", R.id.split5, R.id.levelMax);
        assertEquals("压缩完成（已分卷），请在我的文件查看", zipResult());

        // The .z01 file is the first split volume, so its presence shows the archive really was
        // split.
        assertTrue(new File(Constants.PACK_PATH + "bigzip.z01").isFile());
        try (ZipFile zip = new ZipFile(Constants.PACK_PATH + "bigzip.zip")) {
            assertTrue(zip.isSplitArchive());
            // Entry names keep the folder prefix and the nested sub folder.
            assertTrue(names(zip).containsAll(Arrays.asList("big/data.bin", "big/sub/note.txt")));
            // levelMax writes deflate option 3 into the entry's flag.
            assertEquals("level 9", 3, deflateOption(zip.getFileHeader("big/data.bin")));
            zip.extractAll(OUT.getPath());
        }
        assertArrayEquals(data, Files.readAllBytes(new File(OUT, "big/data.bin").toPath()));
        assertEquals("note", new String(Files.readAllBytes(new File(OUT, "big/sub/note.txt").toPath())));
    }

    @Test
    public void failedZipSaysWhyAndKeepsTheTrial() throws Exception {
        loggedIn(false);
        File a = image("a.jpg");
        start();
        tick(grid(CompressImgFragment.class, 1), 0);
        // Deleting the ticked file after selection makes the zip step fail on a missing file.
        assertTrue(a.delete());
        compress();
        click(dialog(main, "vip").requireView(), R.id.cancelButton);
        nameZip("gone", "");
        // The failure toast carries the missing file's path.
        assertEquals("压缩失败：文件不存在：" + a.getPath(), zipResult());
        assertFalse(loading().isShowing());
        // A failed zip leaves the one trial unused, keeps the app on the compress tab and writes
        // no archive.
        assertFalse(SPUtils.isUseOnce(app));
        assertTrue(shownTab() instanceof HomeCompressFragment);
        assertFalse(new File(Constants.PACK_PATH + "gone.zip").exists());
    }
}
