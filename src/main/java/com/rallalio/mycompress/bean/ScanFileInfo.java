/*
 * Carries one found file's name, size text, date text, suffix and path, and is also the Room row
 * type of decompress_file. Room stores every field except selected, which is @Ignore, so selected
 * is false on each new or loaded object.
 */
package com.rallalio.mycompress.bean;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * A file found by a scan; also a row of the archive table that search reads. fileSize and fileTime
 * are display strings (FileUtils.getFileSize, FileUtils.getFileDate).
 */
@Entity(tableName = "decompress_file")
public class ScanFileInfo {
    private String fileName;
    private String fileSize;
    private String fileTime;
    private String suffix;
    /**
     * As the primary key, inserting a file whose path is already stored replaces that row instead
     * of adding a second one.
     */
    @PrimaryKey
    @NonNull
    private String filePath;
    @Ignore
    private boolean selected;

    public ScanFileInfo(String fileName, String fileSize, String fileTime, String suffix, @NonNull String filePath) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileTime = fileTime;
        this.suffix = suffix;
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public String getFileTime() {
        return fileTime;
    }

    public String getSuffix() {
        return suffix;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    /**
     * Changing the path changes the row key, so inserting the object again adds a new row and
     * leaves the old path's row in place.
     */
    public void setFilePath(@NonNull String filePath) {
        this.filePath = filePath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
