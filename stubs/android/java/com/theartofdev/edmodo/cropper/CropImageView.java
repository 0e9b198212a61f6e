/*
 * Stand-in for Android-Image-Cropper's CropImageView (here only its nested types: Guidelines and CropResult) (com.theartofdev.edmodo:android-image-cropper 2.8,
 * package com.theartofdev.edmodo.cropper). The library is not served by any registry this build can
 * reach, so this small version holds only what the app calls (CoverPickerFragment,
 * LibraryHeaderFragment, ProfileFragment), doing the real work.
 */
package com.theartofdev.edmodo.cropper;

import android.graphics.Rect;
import android.net.Uri;

/**
 * The library's interactive crop view is not part of this stand-in (CropImageActivity centre-crops
 * without one); the class carries the nested types the callers name.
 */
public final class CropImageView {
    private CropImageView() {
    }

    /** When the crop window's guidelines show (the stand-in activity shows no crop window). */
    public enum Guidelines {
        /**
         * Only ON exists in this stub; the library also has OFF and ON_TOUCH.
         */
        ON
    }

    /** Outcome of a crop: the image it started from, the written image, or the error. */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;
        private final Rect cropRect;

        public CropResult(Uri originalUri, Uri uri, Exception error, Rect cropRect) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
            this.cropRect = cropRect;
        }

        /** The picked or given source image. */
        public Uri getOriginalUri() {
            return originalUri;
        }

        /** The cropped JPEG (a file in the app's cache dir); null on error. */
        public Uri getUri() {
            return uri;
        }

        /** Why cropping failed or was cancelled; null on success. */
        public Exception getError() {
            return error;
        }

        /** The cropped area in source image pixels; null on error. */
        public Rect getCropRect() {
            return cropRect;
        }
    }
}
