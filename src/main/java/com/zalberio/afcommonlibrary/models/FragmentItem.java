/*
 * Describes a list entry that points at a fragment class and carries a title, a subtitle and an
 * image resource id, all set once in the constructor. As an Itemable it always reports that it is
 * not a section, and details, url and toJson all return null.
 */
package com.zalberio.afcommonlibrary.models;

public class FragmentItem implements Itemable {

    private Class<?> fragmentClass;
    private String title;
    private String subtitle;
    private int imageResId;

    public FragmentItem(Class<?> fragmentClass, String title, String subtitle, int imageResId) {
        this.fragmentClass = fragmentClass;
        this.title = title;
        this.subtitle = subtitle;
        this.imageResId = imageResId;
    }

    public Class<?> getFragmentClass() {
        return fragmentClass;
    }

    public int getImageResourceId() {
        return imageResId;
    }

    @Override
    public boolean isSection() {
        return false;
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
