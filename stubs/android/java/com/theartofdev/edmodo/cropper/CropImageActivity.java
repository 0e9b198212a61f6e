/*
 * Stand-in for Android-Image-Cropper's CropImageActivity (picks an image, crops it and hands the result back) (com.theartofdev.edmodo:android-image-cropper 2.8,
 * package com.theartofdev.edmodo.cropper). The library is not served by any registry this build can
 * reach, so this small version holds only what the app calls (CoverPickerFragment,
 * LibraryHeaderFragment, ProfileFragment), doing the real work.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by CropImage.ActivityBuilder. Without a source uri it asks for one with
 * ACTION_GET_CONTENT (image/*). It then crops the centre of the image to the aspect ratio (when one
 * was set), shrinks that to fit the requested size (when one was set), writes it as a JPEG into the
 * cache dir and finishes with RESULT_OK and a CropImage.ActivityResult holding the file's uri.
 * A failure finishes with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, a cancelled pick with
 * RESULT_CANCELED; both carry an ActivityResult whose getError says why.
 * Unlike the library there is no interactive crop window (and so no guidelines or rotation).
 * Needs <activity android:name="com.theartofdev.edmodo.cropper.CropImageActivity"/> in the manifest.
 */
public class CropImageActivity extends Activity {
    private static final String STATE_SOURCE = "CROP_IMAGE_STATE_SOURCE";
    /** Longest side decoded at most, to bound memory on very large images. */
    private static final int MAX_DECODE_SIDE = 4096;

    private Uri source;
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE);
        options = bundle == null ? null : bundle.getBundle(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) options = new Bundle();
        if (savedInstanceState != null) {
            // Recreated while the picker was open: its answer arrives in onActivityResult.
            source = savedInstanceState.getParcelable(STATE_SOURCE);
            return;
        }
        source = bundle == null ? null : bundle.getParcelable(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        if (source == null || Uri.EMPTY.equals(source)) {
            // Only ACTION_GET_CONTENT is offered here; the library's chooser also lists camera
            // apps.
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            try {
                startActivityForResult(pick, CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, null, e, null);
            }
        } else {
            cropAndFinish(source);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(STATE_SOURCE, source);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) return;
        Uri picked = data == null ? null : data.getData();
        if (resultCode == RESULT_OK && picked != null) {
            source = picked;
            cropAndFinish(picked);
        } else {
            // The library ends a cancelled pick with RESULT_CANCELED and no data, so
            // getActivityResult gives null there; this stub sends a result with an error.
            finishWith(RESULT_CANCELED, null, null, new Exception("No image was picked"), null);
        }
    }

    private void cropAndFinish(Uri uri) {
        try {
            Rect cropRect = new Rect();
            Bitmap cropped = crop(uri, cropRect);
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream os = new FileOutputStream(out)) {
                if (!cropped.compress(Bitmap.CompressFormat.JPEG, 90, os)) {
                    throw new IOException("Could not write " + out);
                }
            } finally {
                cropped.recycle();
            }
            finishWith(RESULT_OK, uri, Uri.fromFile(out), null, cropRect);
        } catch (Exception | OutOfMemoryError e) {
            Exception error = e instanceof Exception ? (Exception) e : new Exception(e);
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, uri, null, error, null);
        }
    }

    /** Centre crop to the aspect ratio, then shrink to fit the requested size; cropRect gets the area in source pixels. */
    private Bitmap crop(Uri uri, Rect cropRect) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        if (width <= 0 || height <= 0) throw new IOException("Not an image: " + uri);

        // crop area in source pixels
        int cropW = width;
        int cropH = height;
        if (options.getBoolean(CropImage.OPTION_FIX_ASPECT, false)) {
            double ratio = (double) options.getInt(CropImage.OPTION_ASPECT_X, 1) / options.getInt(CropImage.OPTION_ASPECT_Y, 1);
            if ((double) width / height > ratio) {
                cropW = Math.max(1, (int) Math.round(height * ratio));
            } else {
                cropH = Math.max(1, (int) Math.round(width / ratio));
            }
        }
        int left = (width - cropW) / 2;
        int top = (height - cropH) / 2;
        cropRect.set(left, top, left + cropW, top + cropH);

        // output size: the crop, shrunk (never enlarged) to fit the requested size
        int reqW = options.getInt(CropImage.OPTION_REQ_WIDTH, 0);
        int reqH = options.getInt(CropImage.OPTION_REQ_HEIGHT, 0);
        double scale = 1.0;
        if (reqW > 0 && reqH > 0) scale = Math.min(1.0, Math.min((double) reqW / cropW, (double) reqH / cropH));
        int outW = Math.max(1, (int) Math.round(cropW * scale));
        int outH = Math.max(1, (int) Math.round(cropH * scale));

        // decode at the smallest power-of-two reduction that still covers the output size
        int sample = 1;
        while ((cropW / (sample * 2) >= outW && cropH / (sample * 2) >= outH)
                || Math.max(width, height) / sample > MAX_DECODE_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap full;
        try (InputStream in = open(uri)) {
            // This stub does not apply EXIF orientation, so a rotated photo is cropped as stored;
            // the library turns it upright first.
            full = BitmapFactory.decodeStream(in, null, decode);
        }
        if (full == null) throw new IOException("Could not decode " + uri);

        // the crop area in decoded pixels (the decoder may round the sampled size)
        double sx = (double) full.getWidth() / width;
        double sy = (double) full.getHeight() / height;
        int dl = Math.min(full.getWidth() - 1, (int) Math.floor(left * sx));
        int dt = Math.min(full.getHeight() - 1, (int) Math.floor(top * sy));
        int dw = Math.max(1, Math.min(full.getWidth() - dl, (int) Math.round(cropW * sx)));
        int dh = Math.max(1, Math.min(full.getHeight() - dt, (int) Math.round(cropH * sy)));
        Matrix matrix = new Matrix();
        matrix.setScale((float) outW / dw, (float) outH / dh);
        Bitmap result = Bitmap.createBitmap(full, dl, dt, dw, dh, matrix, true);
        if (result != full) full.recycle();
        return result;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("Cannot open " + uri);
        return in;
    }

    private void finishWith(int resultCode, Uri originalUri, Uri outputUri, Exception error, Rect cropRect) {
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(originalUri, outputUri, error, cropRect));
        setResult(resultCode, result);
        finish();
    }
}
