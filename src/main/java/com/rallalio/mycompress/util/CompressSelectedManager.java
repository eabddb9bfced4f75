/*
 * A single shared holder for the files picked for compression and a folder path. getSelectedList
 * hands out the live list itself, so additions by any caller and clearSelectedList all act on the
 * same list that every caller sees.
 */
package com.rallalio.mycompress.util;

import java.io.File;
import java.util.ArrayList;

public class CompressSelectedManager implements CompressSelected{

    private static CompressSelectedManager compressSelectedManager;

    private ArrayList<File> selectedList = new ArrayList<>();

    /**
     * Starts as an empty string, not null.
     */
    private String folderPath = "";

    private CompressSelectedManager() { }

    /**
     * Created on the first call.
     */
    public static CompressSelectedManager getInstance() {
        if (compressSelectedManager == null) {
            compressSelectedManager = new CompressSelectedManager();
        }
        return compressSelectedManager;
    }

    @Override
    public ArrayList<File> getSelectedList() {
        return selectedList;
    }

    public void clearSelectedList() {
        selectedList.clear();
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }
}
