/*
 * Marks a section header in a list. isSection is always true, and the header carries only a title
 * and an optional subtitle, which the one-argument constructor leaves null. details, url and
 * toJson return null.
 */
package com.zalberio.afcommonlibrary.models;

public class SectionItem implements Itemable{

    private final String title;
    private final String subtitle;

    public SectionItem(String title) {
        this.title = title;
        this.subtitle = null;
    }

    public SectionItem(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public boolean isSection() {
        return true;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String subtitle() {
        return subtitle;
    }

    @Override
    public String details() {
        return null;
    }

    @Override
    public String url() {
        return null;
    }

    @Override
    public String toJson() {
        return null;
    }
}
