/*
 * Shows the header of a library screen: its data-bound details, a verified label and a logo, plus
 * a control to replace the logo. The Library arrives serialised in the fragment arguments. It is
 * read in onCreate, bound in onCreateView and used for view setup in onViewCreated, so these
 * lifecycle steps depend on running in that order. Tapping the change-logo control opens an image
 * cropper; the cropped file comes back through onActivityResult, is shown at once and is uploaded
 * through LibraryRepository. A result for request 96 instead replaces the held Library and rebinds
 * it.
 */
package com.zalberio.aflibrary.library;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.theartofdev.edmodo.cropper.CropImageView;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.request.MultipartUploader;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.afcommonlibrary.ui.fragments.FragmentCreator;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.IntegerIds;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.auth.models.AccessPermission;
import com.zalberio.aflibrary.bindings.LibraryDetailBindingBase;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.library.models.ExtKt;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.session.LibrarySession;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LibraryHeaderFragment extends Fragment {
    public static final Companion companion = new Companion(null);
    /**
     * Holds the most recently created fragment, set in onCreate and never cleared, so getInstance may
     * return a fragment whose view is gone.
     */
    private static LibraryHeaderFragment instance = null;
    /**
     * Assigned in onCreateView; onActivityResult uses it to rebind, so a result for request 96
     * relies on the view having been created.
     */
    private LibraryDetailBindingBase binding;
    private Bundle arguments;
    /**
     * The library currently shown, taken from the arguments in onCreate or from a result in
     * onActivityResult; it is null when the extra is missing or of another type.
     */
    private Library library;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 203 and result 204 are the image cropper's codes for its activity and for a
        // cropping error, and -1 is Activity.RESULT_OK; request codes other than 96 and 203 are
        // ignored.
        if (requestCode != 96) {
            if (requestCode == 203) {
                CropImageView.CropResult result = com.theartofdev.edmodo.cropper.CropImage.getActivityResult(data);

                if (resultCode == -1) {
                    FragmentCreator fragmentCreator = FragmentCreator.INSTANCE;
                    Context context = getContext();

                    // The cropped image's Uri is resolved to a real file path so the same file can
                    // be decoded for display and sent in the multipart upload.
                    Uri uri = result.getUri();
                    Intrinsics.checkNotNullExpressionValue(uri, "result.uri");

                    String resolvePath = fragmentCreator.getRealPathFromUri(context, uri);
                    File file = new File(resolvePath);
                    // The logo view is updated from the local file before the upload starts, so
                    // the new image shows while the upload is still pending.
                    Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
                    View rootView = getView();
                    View findViewById = rootView == null ? null : rootView.findViewById(ResourceIds.logoImageView);
                    Intrinsics.checkNotNull(findViewById);
                    ImageView logo_id = (ImageView) findViewById;
                    logo_id.setImageDrawable(drawable);

                    Context H = getContext();

                    LibraryRepository repository = new LibraryRepository(H);


                    Library library = this.library;


                    // The upload needs the held Library; a null one throws here, after the image
                    // has already been shown.
                    Intrinsics.checkNotNull(library);

                    repository.uploadLogo(library, file, new MultipartUploader.UploadListener() {
                                @Override
                                public void onUploaded(String str, String message) {
                                    // A successful upload shows the server message as a toast; a
                                    // null message makes this check throw.
                                    Intrinsics.checkNotNull(message);
                                    FragmentExtensionsKt.showToast(LibraryHeaderFragment.this, message, true);
                                }

                                @Override
                                public void onError(@Nullable ErrorResponse errorResponse) {
                                    // Upload errors go to the shared fragment error display.
                                    FragmentExtensionsKt.showErrors(LibraryHeaderFragment.this, errorResponse, null);
                                }
                            });

                } else if (resultCode == 204) {
                    // Example: a failed crop shows "Cropping failed: " followed by the string form
                    // of the cropper's error.
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cropping failed: ");
                    sb.append(result.getError());
                    FragmentExtensionsKt.showToast(this, sb.toString(), false);
                }
            }
        } else {

            // The returning activity passes the library back as a serializable extra keyed by the
            // Library class name; a missing intent or extra, or a value of another type, leaves
            // library null and binds null.
            Object obj = data == null ? null : data.getSerializableExtra(Library.class.getName());

            library = (obj instanceof Library) ? (Library) obj : null;

            binding.setLibrary(library);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded first, so Companion.getInstance returns this fragment from its creation onward.
        instance = this;


        // Arguments are read through LibraryArgs, and the Library is looked up under its class
        // name, the same key that newInstance writes.
        arguments = LibraryArgs.companion.getLibraryArguments(this);

        Object obj1 = arguments.getSerializable(Library.class.getName());

        library = (obj1 instanceof Library) ? (Library) obj1 : null;


    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated with no parent and attachToRoot false; the fragment manager attaches the
        // returned root itself.
        ViewDataBinding inflated = androidx.databinding.DataBindingUtil.inflate(inflater, ResourceIdGroupOne.fragment_library_header, null, false);
        Intrinsics.checkNotNullExpressionValue(inflated, "inflate(inflater, R.layo\u2026rary_header, null, false)");
        binding = (LibraryDetailBindingBase) inflated;
        // Binding the library here lets the layout's expressions fill in before onViewCreated
        // runs.
        binding.setLibrary(library);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // The header needs both a library and a signed-in user from UserPrefs; if either is
        // missing, the check throws a NullPointerException.
        Library library = this.library;
        Intrinsics.checkNotNull(library);

        UserPrefs prefs = UserPrefs.Companion.get(getContext());
        User user = prefs == null ? null : prefs.getUser();
        Intrinsics.checkNotNull(user);

        // The book issue request button is hidden when the user is already a member of this
        // library.
        if (ExtKt.isMember(library, user)) {

            View k0 = getView();

            Button book_issue_request_button = k0.findViewById(ResourceIds.bookIssueRequestButton);

            book_issue_request_button.setVisibility(View.GONE);
        }


        // The edit permission is applied to the change-logo control only when the session holds a
        // library; LibraryPermissions decides how the view reflects it.
        Library sessionLibrary = LibrarySession.Companion.getLibrary();
        if (sessionLibrary != null) {
            LibraryPermissions.applyPermission(sessionLibrary, AccessPermission.library_edit, getView().findViewById(ResourceIds.changeLogoImageView));
        }


        View k02 = getView();

        View findViewById = k02.findViewById(ResourceIds.changeLogoImageView);

        findViewById.setOnClickListener(view1 -> onLogoClick(this, view1));


        Context context = getContext();
        if (context != null) {
            Library library2 = this.library;
            if (library2 != null) {
                View k03 = getView();

                View findViewById2 = k03.findViewById(ResourceIds.verifiedTextView);
                Intrinsics.checkNotNullExpressionValue(findViewById2, "verifiedTextView");
                // The verified label is set only when both a context and a library are present.
                ExtKt.setVerifiedToTextView(library2, context, (TextView) findViewById2);
            }
        }

        View k04 = getView();

        View findViewById3 = k04.findViewById(ResourceIds.logoImageView);

        Intrinsics.checkNotNull(findViewById3);
        ImageView imageView = (ImageView) findViewById3;
        Library library3 = this.library;
        // The logo is loaded at the size from resources, with placeholder and error drawables;
        // when no library is held, a null URL is passed.
        ImageViewExtensionsKt.loadImageWithSize(imageView, library3 == null ? null : library3.getLogo_url(), IntegerIds.logoSize, DrawableIds.logoPlaceholder, DrawableIds.logoError);

    }

    /**
     * Opens the cropper at a square size taken from resources with a 1:1 aspect and guidelines on;
     * its result comes back to onActivityResult as request 203.
     */
    private static final void onLogoClick(LibraryHeaderFragment libraryHeaderFragment, View view) {
        Intrinsics.checkNotNullParameter(libraryHeaderFragment, "this$0");

        androidx.fragment.app.FragmentActivity context = libraryHeaderFragment.getActivity();

        // Nothing opens when the fragment is not attached to an activity.
        if (context != null) {
            com.theartofdev.edmodo.cropper.CropImage.ActivityBuilder cropImage = com.theartofdev.edmodo.cropper.CropImage.activity(null);

            cropImage.setRequestedSize(libraryHeaderFragment.getResources().getInteger(IntegerIds.logoCropSize), libraryHeaderFragment.getResources().getInteger(IntegerIds.logoCropSize)).setAspectRatio(1, 1).setGuidelines(CropImageView.Guidelines.ON).start(context);

        }
    }

    /**
     * getInstance returns the last fragment that ran onCreate, and newInstance creates one with
     * its library argument already set.
     */
    public static final class Companion {

        @Nullable
        public final LibraryHeaderFragment getInstance() {
            return instance;
        }

        @NotNull
        public final LibraryHeaderFragment newInstance(@NotNull Library library) {
            Intrinsics.checkNotNullParameter(library, "library");
            LibraryHeaderFragment fragment = new LibraryHeaderFragment();
            Bundle arguments = new Bundle();
            // The key is the Library class name, matching what onCreate and LibraryArgs read back.
            arguments.putSerializable(Library.class.getName(), library);
            fragment.setArguments(arguments);

            return fragment;
        }

        private Companion() {
        }

        /**
         * Constructor that takes the Kotlin default-argument marker, used by the companion field
         * above; it delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
