package com.zalberio.afcommonlibrary.enums;

/**
 * The app's languages, named by their locale codes.
 */
public enum Language {
    /**
     * The constant names serve as the codes themselves, so renaming one changes the code.
     */
    en,
    bn,
}
