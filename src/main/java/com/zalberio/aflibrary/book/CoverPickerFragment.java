/*
 * Lets the user crop a new cover image and hands its Uri back to the host activity. onCreate reads
 * a Book and any earlier cover Uri from the library arguments. onViewCreated shows that Uri, or
 * else the book's title and remote cover, and wires the change button to launchCropper.
 * onActivityResult keeps the cropped image's Uri and file and shows the image, and the Done menu
 * item returns coverUri under "BOOK_COVER_URI" with an OK result and finishes the activity.
 */
package com.zalberio.aflibrary.book;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.NullChecksKt;
import com.zalberio.afcommonlibrary.ui.fragments.FragmentCreator;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.ImageSizes;
import com.zalberio.aflibrary.MenuLayouts;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Book;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.Serializable;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CoverPickerFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    private Book book;
    /**
     * Set from the arguments or from the last successful crop; this is the value Done returns, and
     * it is null if neither happened.
     */
    private Uri coverUri;
    /**
     * File at the real path resolved from the cropped image's Uri.
     */
    private File coverFile;
    private View.OnClickListener coverClickListener;

    /**
     * Creates an instance.
     */
    public CoverPickerFragment() {
        super();
        // Built in the constructor so the lambda can capture this; onViewCreated attaches it to
        // the change button.
        coverClickListener = (view) -> {
            launchCropper(this, view);
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 203 is handled; any other request code leaves the fragment unchanged.
        switch (requestCode) {
            case 203:
                CropImageView.CropResult result = CropImage.getActivityResult(data);
                // Result code 204 is the branch that reports the crop error in a toast; any other
                // result code, a cancel included, changes nothing.
                switch (resultCode) {
                    case Activity.RESULT_OK:

                        coverUri = result.getUri();
                        // getRealPathFromUri turns the Uri into a file system path so that
                        // coverFile can be built from it.
                        String filePath = FragmentCreator.INSTANCE.getRealPathFromUri(getContext(),result.getUri());
                        coverFile = new File(filePath);
                        ((ImageView) ( getView() == null ? null : getView().findViewById(ResourceIds.coverImageView))).setImageURI(result.getUri());
                        break;

                    case 204:
                        FragmentExtensionsKt.showToast(this, "Cropping failed: " + result.getError(), false);
                        break;
                }
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the Done item to appear.
        this.setHasOptionsMenu(true);


        Bundle args = LibraryArgs.companion.getLibraryArguments(this);

        Serializable b = args.getSerializable(Book.class.getName());
        this.book = b instanceof Book ? (Book)b : null;
        Parcelable uri = args.getParcelable("BOOK_COVER_URI");
        this.coverUri = uri instanceof Uri ? (Uri)uri : null;
        // A missing Book is replaced with an empty one, so book is non-null from here on and
        // onCreateOptionsMenu always inflates the Done item.
        NullChecksKt.runIfNull(this.book, () -> {
            this.book = new Book();
            return Unit.INSTANCE;
        });
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        if (book != null)
            inflater.inflate(MenuLayouts.doneMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(ResourceIdGroupOne.coverPickerLayout, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if (item.getItemId() == ResourceIds.actionDone) {
            Activity activity = this.getActivity();
            if (activity != null) {
                Intent data = new Intent();
                data.putExtra("BOOK_COVER_URI", coverUri);
                // -1 equals Activity.RESULT_OK; the item still goes on to the superclass handler
                // after the activity is finished.
                activity.setResult(-1, data);
                activity.finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // coverShown is only a marker: it is set when a cover Uri was passed in or cropped, and
        // null means falling back to the book's title and its cover URL.
        Unit coverShown;
        if (coverUri != null) {
            ((ImageView) (getView() == null ? null : getView().findViewById(ResourceIds.coverImageView))).setImageURI(this.coverUri);
            coverShown = Unit.INSTANCE;

        } else coverShown = null;
        if (coverShown == null) {
            // The title is only filled in on this fallback path, so a view shown with a cover Uri
            // keeps the layout's title text.
            if (book != null) {
                ((TextView) (getView() == null ? null : getView().findViewById(ResourceIds.titleTextView))).setText(book.getTitle());
                ImageView coverImage = ((ImageView) (getView() == null ? null : getView().findViewById(ResourceIds.coverImageView)));
                // Loaded without a forced refresh and without a callback
                if (coverImage != null)
                    ImageViewExtensionsKt.loadImage(coverImage, book.getCover_url(), DrawableIds.placeholderDrawable, DrawableIds.errorDrawable, false, null);
            }

        }
        ((ImageView) (getView() == null ? null : getView().findViewById(ResourceIds.changeCoverButton))).setOnClickListener(coverClickListener);
    }

    /**
     * Starts the cropper on the host activity with no source Uri, a requested size of cropSize by
     * cropSize read from an integer resource, and guidelines shown; nothing happens while the
     * fragment has no activity.
     */
    private static final void launchCropper(CoverPickerFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            CropImage.activity((Uri)null)
                    .setRequestedSize(fragment.getResources().getInteger(ImageSizes.cropSize), fragment.getResources().getInteger(ImageSizes.cropSize))
                    .setGuidelines(CropImageView.Guidelines.ON).start(activity);
        }

    }

    /**
     * Has no members; the constructor taking the marker only delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
