/*
 * Builds archives for the extraction tests with zip4j and Apache Commons Compress, either as files
 * or as byte arrays that write saves to disk. Entries are passed as alternating name and text
 * varargs, and the texts are written as UTF-8. The rar sample is loaded from the class path and
 * can be patched into a copy flagged as password protected.
 */
package com.rallalio.mycompress.archive;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Test archives, made with the libraries on the class path; entries are name/text pairs. */
public final class Archives {

    /**
     * A compressor stream constructor, such as GzipCompressorOutputStream::new, applied to the
     * byte sink that pack supplies.
     */
    public interface Wrap {
        OutputStream on(OutputStream out) throws Exception;
    }

    public static File write(File f, byte[] data) throws Exception {
        // The file must have a parent path; any missing directories are created.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** A zip; with a password its entries are AES encrypted. */
    public static File zip(File f, String password, String... entries) throws Exception {
        f.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(f.toPath()),
                password == null ? null : password.toCharArray())) {
            // Steps by two over name/text pairs, so an odd count of strings fails on the last
            // name's missing text.
            for (int i = 0; i < entries.length; i += 2) {
                ZipParameters p = new ZipParameters();
                p.setFileNameInZip(entries[i]);
                if (password != null) {
                    p.setEncryptFiles(true);
                    p.setEncryptionMethod(EncryptionMethod.AES);
                }
                out.putNextEntry(p);
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return f;
    }

    public static byte[] tar(String... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = entries[i + 1].getBytes(StandardCharsets.UTF_8);
                TarArchiveEntry e = new TarArchiveEntry(entries[i]);
                // The size is written into the entry header, so it must be set before
                // putArchiveEntry.
                e.setSize(data.length);
                out.putArchiveEntry(e);
                out.write(data);
                out.closeArchiveEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** data through a compressor stream (gzip, bzip2, xz). */
    public static byte[] pack(Wrap wrap, byte[] data) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the stream writes the compressor's trailer, so the bytes are read only after the
        // try block ends.
        try (OutputStream out = wrap.on(bytes)) {
            out.write(data);
        }
        return bytes.toByteArray();
    }

    public static File sevenZ(File f, String... entries) throws Exception {
        f.getParentFile().mkdirs();
        try (SevenZOutputFile out = new SevenZOutputFile(f)) {
            for (int i = 0; i < entries.length; i += 2) {
                SevenZArchiveEntry e = new SevenZArchiveEntry();
                e.setName(entries[i]);
                out.putArchiveEntry(e);
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeArchiveEntry();
            }
        }
        return f;
    }

    /**
     * sample.rar: a RAR 4 archive (stored) with the folder "docs", "docs\readme.txt" ("rar inside")
     * and "hello.txt" ("hello rar"); encrypted sets the encrypted flag of hello.txt's header.
     */
    public static byte[] rar(boolean encrypted) throws Exception {
        byte[] b;
        try (InputStream in = Archives.class.getResourceAsStream("/sample.rar")) {
            b = in.readAllBytes();
        }
        if (encrypted) {
            // A RAR 4 file header has 32 bytes of fields before the name (CRC 2, type 1, flags 2,
            // size 2, then 25 more), so this finds the start of hello.txt's header.
            int at = new String(b, StandardCharsets.ISO_8859_1).indexOf("hello.txt") - 32;
            // The 0x04 bit in the low flags byte marks the file as password protected.
            b[at + 3] |= 0x04;
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            // The header CRC covers everything after the CRC field, which is the header size minus
            // 2 bytes. Only the low byte of the size is read, so the header is assumed to be under
            // 256 bytes.
            crc.update(b, at + 2, (b[at + 5] & 0xFF) - 2);
            // The low 16 bits of the CRC32 are stored in little-endian order in the CRC field.
            b[at] = (byte) crc.getValue();
            b[at + 1] = (byte) (crc.getValue() >> 8);
        }
        return b;
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
