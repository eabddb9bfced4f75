package com.rallalio.mycompress.bean.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.rallalio.mycompress.bean.ScanFileInfo;

/**
 * The archives of the last scan, for search by name. The decompress tab writes it right after a
 * scan on the main thread, so main-thread queries are allowed.
 */
@Database(entities = {ScanFileInfo.class}, version = 1, exportSchema = false)
public abstract class CompressDatabase extends RoomDatabase {
    private static volatile CompressDatabase instance;

    public static CompressDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CompressDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), CompressDatabase.class, "compress.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    public abstract CompressDao getCompressDao();
}
