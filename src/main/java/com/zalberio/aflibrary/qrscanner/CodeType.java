/*
 * Names the two barcode formats distinguished here: QR codes and EAN-13.
 */
package com.zalberio.aflibrary.qrscanner;

public enum CodeType {
    QR_CODE,
    EAN_13
}
