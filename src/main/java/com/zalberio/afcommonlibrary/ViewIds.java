/*
 * Gives the view ids declared in the common library's layouts fixed names. Each field holds the
 * same int as its R.id entry, so findViewById with it and a check against a view's getId() agree
 * with the layouts.
 */
package com.zalberio.afcommonlibrary;

/**
 * View ids of the common library's layouts.
 */
public final class ViewIds {
    public static final int accessoryImageView = R.id.accessoryImageView;
    public static final int buttonLayout = R.id.buttonLayout;
    public static final int checkBox = R.id.checkBox;
    public static final int checkBoxDetails = R.id.checkBoxDetails;
    public static final int checkBoxImage = R.id.checkBoxImage;
    public static final int checkBoxSubtitle = R.id.checkBoxSubtitle;
    public static final int checkBoxTitle = R.id.checkBoxTitle;
    public static final int contentTextView = R.id.contentTextView;
    public static final int contentWebView = R.id.contentWebView;
    public static final int details = R.id.details;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int iconImageView = R.id.iconImageView;
    public static final int image = R.id.image;
    public static final int labelTextView = R.id.labelTextView;
    public static final int mainText = R.id.mainText;
    public static final int mapView = R.id.mapView;
    public static final int recyclerView = R.id.recyclerView;
    public static final int rowIcon = R.id.rowIcon;
    public static final int rowSubtitle = R.id.rowSubtitle;
    /**
     * Similar names such as title, rowTitle, checkBoxTitle and titleText are separate ids, and a
     * lookup only finds a view in a layout that declares that exact one.
     */
    public static final int rowTitle = R.id.rowTitle;
    public static final int subtitle = R.id.subtitle;
    public static final int title = R.id.title;
    public static final int topText = R.id.topText;
    /**
     * These last four stand outside the alphabetical order above; only the values matter.
     */
    public static final int logoImage = R.id.logoImage;
    public static final int titleText = R.id.titleText;
    public static final int addressText = R.id.addressText;
    public static final int dateText = R.id.dateText;
}
