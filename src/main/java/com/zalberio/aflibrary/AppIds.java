/*
 * Each field holds the R.id value it names. If an id is removed, this class no longer compiles.
 */
package com.zalberio.aflibrary;

/**
 * Id resources of this library, by name.
 */
public final class AppIds {
    public static final int addLibraryButton = R.id.addLibraryButton;
    public static final int libraryListView = R.id.libraryListView;
    public static final int paginatorFragment = R.id.paginatorFragment;
    public static final int progressBar = R.id.progressBar;
    public static final int suggestedLibrariesFragment = R.id.suggestedLibrariesFragment;
}
