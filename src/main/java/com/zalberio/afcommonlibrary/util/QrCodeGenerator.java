/*
 * Renders a string as a QR code bitmap. ZXing's MultiFormatWriter encodes it into a bit matrix at
 * the requested pixel size with no margin, and BarcodeEncoder turns that matrix into a Bitmap. A
 * single shared instance is created in the static initializer. An encoding failure is printed and
 * yields null, so callers must handle a missing bitmap.
 */
package com.zalberio.afcommonlibrary.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.LinkedHashMap;
import java.util.Map;

public final class QrCodeGenerator {

    public static final com.zalberio.afcommonlibrary.util.QrCodeGenerator instance;

    private QrCodeGenerator() {

    }

    // Width and height fall back to 512 when their bits are set in the mask.
    public static Bitmap generateQrCode$default(com.zalberio.afcommonlibrary.util.QrCodeGenerator generator, String content, int width, int height, int mask, Object marker) {
        // For example, mask 6 sets both bits and gives a 512 by 512 code whatever width and height
        // were passed, while mask 0 keeps both values.
        if ((mask & 2) != 0) {
            width = 512;
        }

        if ((mask & 4) != 0) {
            height = 512;
        }

        return generator.generateQrCode(content, width, height);
    }

    public final Bitmap generateQrCode(String ticket, int width, int height) {
        try {
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BarcodeEncoder barcodeEncoder;

            barcodeEncoder = new BarcodeEncoder();

            Map hints = (Map) new LinkedHashMap();
            hints.put(EncodeHintType.MARGIN, 0);   // To remove white margin
            BitMatrix bitMatrix = multiFormatWriter.encode(ticket, BarcodeFormat.QR_CODE, width, height, hints);
            return barcodeEncoder.createBitmap(bitMatrix);
        } catch (WriterException exeption) {
            exeption.printStackTrace();
            return null;
        }

    }

    static {
        QrCodeGenerator generator = new QrCodeGenerator();
        instance = generator;
    }
}
