package com.rallalio.mycompress.archive;

import static com.rallalio.mycompress.archive.Archives.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.leo618.zip.IZipCallback;
import com.rallalio.mycompress.AppTest;
import com.rallalio.mycompress.config.Constant;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.commons.compress.compressors.xz.XZCompressorOutputStream;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Job 3: every format ArchiveFormat names, through ArchiveManager, and the reasons for failures. */
public class ArchiveManagerTest extends AppTest {

    private final File in = new File(STORAGE, "in");
    private final File out = new File(STORAGE, "out");

    /** Extracts as the preview does: callbacks on the main thread, onStart before onFinish. */
    private boolean extract(File archive, String password) {
        boolean[] result = new boolean[3];
        ArchiveManager.extract(archive.getPath(), out.getPath(), password, new IZipCallback() {
            @Override
            public void onStart() {
                result[0] = true;
            }

            @Override
            public void onProgress(int percentDone) {
            }

            @Override
            public void onFinish(boolean success) {
                assertTrue("onStart first", result[0]);
                result[1] = true;
                result[2] = success;
            }
        });
        waitFor("extraction of " + archive.getName(), () -> result[1]);
        return result[2];
    }

    private String reason(File archive, String password) {
        assertFalse(archive.getName() + " should fail", extract(archive, password));
        return ArchiveManager.getLastError(archive.getPath());
    }

    @Test
    public void suffixRules() {
        assertEquals(ArchiveFormat.GZIP, ArchiveFormat.of("/a/b.TAR.GZ"));
        assertEquals(ArchiveFormat.GZIP, ArchiveFormat.of("b.tar"));
        assertEquals(ArchiveFormat.BZIP2, ArchiveFormat.of("b.tbz2"));
        assertEquals(ArchiveFormat.XZ, ArchiveFormat.of("b.txz"));
        assertEquals(ArchiveFormat.ZIP, ArchiveFormat.of(".zip"));
        assertEquals(ArchiveFormat.UNKNOWN, ArchiveFormat.of("zip"));
        assertEquals(ArchiveFormat.UNKNOWN, ArchiveFormat.of("a.zip."));
        assertEquals(ArchiveFormat.UNKNOWN, ArchiveFormat.of("a.z01"));
        assertFalse(ArchiveFormat.UNKNOWN.supported());
        // the scan looks for exactly what can be opened
        for (String suffix : Constant.CATEGORY_SUFFIX_ZIP.get("zip")) {
            assertTrue(suffix, ArchiveFormat.of("a." + suffix).supported());
        }
    }

    @Test
    public void everyFormatExtracts() throws Exception {
        byte[] tar = tar("dir/a.txt", "tar text");
        byte[] text = "plain text".getBytes(StandardCharsets.UTF_8);
        Wrap gz = GzipCompressorOutputStream::new;
        Wrap bz2 = BZip2CompressorOutputStream::new;
        Wrap xz = XZCompressorOutputStream::new;
        File[] tarred = {write(new File(in, "a.tar"), tar), write(new File(in, "a.tar.gz"), pack(gz, tar)),
                write(new File(in, "a.tgz"), pack(gz, tar)), write(new File(in, "a.tbz2"), pack(bz2, tar)),
                write(new File(in, "a.txz"), pack(xz, tar)), write(new File(in, "a.tar.xz"), pack(xz, tar)),
                zip(new File(in, "a.zip"), null, "dir/a.txt", "tar text"),
                sevenZ(new File(in, "a.7z"), "dir/a.txt", "tar text")};
        for (File f : tarred) {
            clear(out);
            assertTrue(f.getName(), extract(f, ""));
            assertEquals(f.getName(), "tar text", read(new File(out, "dir/a.txt")));
        }
        File[] single = {write(new File(in, "b.txt.gz"), pack(gz, text)),
                write(new File(in, "b.txt.bz2"), pack(bz2, text)), write(new File(in, "b.txt.xz"), pack(xz, text))};
        for (File f : single) {
            clear(out);
            assertTrue(f.getName(), extract(f, ""));
            assertEquals(f.getName(), "plain text", read(new File(out, "b.txt")));
        }
        clear(out);
        File rar = write(new File(in, "a.rar"), rar(false));
        assertFalse(ArchiveManager.isEncrypted(rar.getPath()));
        assertTrue(extract(rar, ""));
        assertEquals("rar inside\n", read(new File(out, "docs/readme.txt")));
        assertEquals("hello rar\n", read(new File(out, "hello.txt")));
    }

    @Test
    public void failuresGiveTheirReasons() throws Exception {
        File locked = zip(new File(in, "locked.zip"), "right", "a.txt", "secret");
        assertTrue(ArchiveManager.isEncrypted(locked.getPath()));
        assertEquals("密码错误", reason(locked, "wrong"));
        assertTrue(extract(locked, "right"));

        byte[] junk = "not an archive at all, only some text".getBytes(StandardCharsets.UTF_8);
        assertEquals("压缩包已损坏或不是 zip 格式", reason(write(new File(in, "bad.zip"), junk), ""));
        assertEquals("压缩包已损坏或不是 7z 格式", reason(write(new File(in, "bad.7z"), junk), ""));
        assertEquals("文件格式不对，或者不是有效的压缩包", reason(write(new File(in, "bad.tgz"), junk), ""));
        assertEquals("文件格式不对，或者不是有效的压缩包", reason(write(new File(in, "bad.xz"), junk), ""));
        assertEquals("暂不支持这种压缩格式", reason(write(new File(in, "bad.docx"), junk), ""));

        byte[] crc = rar(false);
        crc[crc.length - 10] ^= 1; // a byte of hello.txt's data
        assertEquals("压缩包已损坏", reason(write(new File(in, "crc.rar"), crc), ""));
        File lockedRar = write(new File(in, "locked.rar"), rar(true));
        assertTrue(ArchiveManager.isEncrypted(lockedRar.getPath()));
        assertEquals("这个 rar 有密码，暂不支持加密的 rar", reason(lockedRar, "any"));
        byte[] rar5 = "Rar!\u001a\u0007\u0001\u0000 rest of a rar5 archive".getBytes(StandardCharsets.ISO_8859_1);
        assertEquals("这个 rar 用了新版格式（RAR5），暂不支持", reason(write(new File(in, "new.rar"), rar5), ""));
    }

    @Test
    public void entriesLeavingTheTargetAreSkipped() throws Exception {
        File[] archives = {zip(new File(in, "slip.zip"), null, "../evil.txt", "x", "good.txt", "ok"),
                write(new File(in, "slip.tar"), tar("../evil.txt", "x", "good.txt", "ok")),
                sevenZ(new File(in, "slip.7z"), "../evil.txt", "x", "good.txt", "ok")};
        for (File f : archives) {
            clear(out);
            assertTrue(f.getName(), extract(f, ""));
            assertEquals("ok", read(new File(out, "good.txt")));
            assertFalse(f.getName(), new File(STORAGE, "evil.txt").exists());
        }
    }
}
