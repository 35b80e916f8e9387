/*
 * Menu entry value: holds a title and a subtitle that may be null, and answers false to isSection
 * so the menu can tell it from a header.
 */
package com.belbelio.edu.eslconversation.common;

/**
 * A menu entry: a title and an optional subtitle.
 */
public class EntryItem implements Item {
    private final String title;
    private final String subtitle;

    public EntryItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
