/*
 * Holds one video's path, thumbnail path, duration, size and title as fixed values, plus a
 * selected flag that can change. Only path, duration and selected can be read back.
 */
package com.rallalio.mycompress.bean;

/**
 * A video from MediaStore; duration in milliseconds, size in KB.
 */
public class MediaVideoBean {
    public enum Type { VIDEO }

    private final Type type;
    private final String path;
    private final String thumbPath;
    /**
     * As an int of milliseconds this tops out at 2,147,483,647 ms, about 24.8 days of video.
     */
    private final int duration;
    /**
     * A long, unlike MediaBean's int size.
     */
    private final long size;
    private final String title;
    private boolean selected;

    public MediaVideoBean(Type type, String path, String thumbPath, int duration, long size, String title, boolean selected) {
        this.type = type;
        this.path = path;
        this.thumbPath = thumbPath;
        this.duration = duration;
        this.size = size;
        this.title = title;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
