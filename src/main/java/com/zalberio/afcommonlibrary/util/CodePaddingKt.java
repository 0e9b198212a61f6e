/*
 * Left-pads a code with '0' to size characters, so "42" with size 5 becomes "00042"; a code
 * already that long passes through unchanged.
 */
package com.zalberio.afcommonlibrary.util;

public final class CodePaddingKt {

    // Returns null for an empty code.
    public static final String padWithZeros(int size, String code) {
        int condition = code.length() > 0 ? 1 : 0;
        return condition != 0 ? kotlin.text.StringsKt.padStart(code, size, '0') : null;
    }
}
