/*
 * Reads and writes decompress_file through Room: a name search by substring, a full wipe, and a
 * bulk insert that overwrites rows sharing a filePath.
 */
package com.rallalio.mycompress.bean.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.rallalio.mycompress.bean.ScanFileInfo;

import java.util.List;

/**
 * SQLite LIKE ignores ASCII case, so "ZIP" matches "a.zip", and % or _ typed into the name act as
 * wildcards.
 */
@Dao
public interface CompressDao {

    /** Archives whose name contains the given text. */
    @Query("SELECT * FROM decompress_file WHERE fileName LIKE '%' || :name || '%'")
    List<ScanFileInfo> getCompressFileByName(String name);

    @Query("DELETE FROM decompress_file")
    void deleteDeCompressTable();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCompressFileList(List<ScanFileInfo> list);
}
