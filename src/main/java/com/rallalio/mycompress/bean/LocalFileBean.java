package com.rallalio.mycompress.bean;

import java.io.File;

/**
 * One entry of the local file browser with its tick.
 */
public class LocalFileBean {
    private boolean selected;
    private final File file;

    public LocalFileBean(boolean selected, File file) {
        this.selected = selected;
        this.file = file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public File getFile() {
        return file;
    }
}
