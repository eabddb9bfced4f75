/*
 * Holds one bar title's fixed name and its selected flag; the flag is the only state that can
 * change after construction.
 */
package com.rallalio.mycompress.bean;

/**
 * One title of the compress tab's top bar.
 */
public class HomeTitleBean {
    private final String name;
    private boolean selected;

    public HomeTitleBean(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
