/*
 * Holds one image's type, path, size and name as fixed values, plus a selected flag that can
 * change. Only path and selected can be read back.
 */
package com.rallalio.mycompress.bean;

/**
 * An image from MediaStore; size is in KB.
 */
public class MediaBean {
    public enum Type { IMAGE }

    private final Type type;
    private final String path;
    private final int size;
    private final String name;
    /**
     * Starts from the constructor argument and changes only through setSelected.
     */
    private boolean selected;

    public MediaBean(Type type, String path, int size, String name, boolean selected) {
        this.type = type;
        this.path = path;
        this.size = size;
        this.name = name;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
