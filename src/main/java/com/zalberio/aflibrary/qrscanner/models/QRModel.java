/*
 * A mutable holder for one type string that starts empty rather than null.
 */
package com.zalberio.aflibrary.qrscanner.models;

public final class QRModel {
    private String type = "";

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }
}
