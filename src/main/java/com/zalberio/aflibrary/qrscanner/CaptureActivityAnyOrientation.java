/*
 * Adds nothing to the scanner library's CaptureActivity; QrResultFragment names it as its capture
 * screen.
 */
package com.zalberio.aflibrary.qrscanner;

import com.journeyapps.barcodescanner.CaptureActivity;

public class CaptureActivityAnyOrientation extends CaptureActivity {

}
