/*
 * Shows who donated one library book, whether a user, a library or both. onCreate reads the book
 * from the fragment arguments, and onViewCreated handles the donating user and the donating
 * library separately. For each one it passes the donor id and two lambdas to runIfNullElse. One
 * lambda hides that donor's layout. The other fetches the donor record and, if a non-null record
 * arrives while the view still exists, binds an image and a name. Errors from either request go to
 * the fragment's showErrors extension. Instances come from Factory.newInstance, which stores the
 * book under the same key that onCreate reads back.
 */
package com.zalberio.aflibrary.library.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.afcommonlibrary.extensions.NullChecksKt;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;
import com.zalberio.aflibrary.ui.http.UserApi;
import com.zalberio.aflibrary.views.helpers.AvatarBinder;

import kotlin.Unit;

import java.io.Serializable;

/** A simple {@link Fragment} subclass. Use {@link Factory#newInstance} to create an instance of this fragment. */
public final class BookDetailsFragment extends Fragment {

    /**
     * Set in onCreate from the arguments. It is null when the argument is missing or is not a
     * LibraryBook, and then onViewCreated leaves the inflated layout untouched.
     */
    private LibraryBook libraryBook;

    /**
     * The framework recreates fragments through this no-argument constructor, so all setup data
     * must travel in the arguments Bundle that Factory fills.
     */
    public BookDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Factory's constructor is private, so this shared instance is the only way to reach
     * newInstance.
     */
    public static final Factory factory = new Factory();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is LibraryBook's class name, the same key Factory.newInstance writes with
        // putSerializable.
        Serializable libraryBoo = LibraryArgs.companion.getLibraryArguments(this).getSerializable(LibraryBook.class.getName());
        // The instanceof test turns a missing or wrongly typed value into null instead of a
        // ClassCastException.
        libraryBook = (libraryBoo instanceof LibraryBook) ? (LibraryBook) libraryBoo : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(ResourceIdGroupOne.fragmentBookDetails, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A local copy gives the lambdas and callbacks below an effectively final reference to the
        // book.
        LibraryBook book = libraryBook;
        // Without a book nothing is hidden or fetched, so both donor sections stay as inflated.
        if (book == null) {
            return;
        }
        // The first lambda hides the donor-user layout and the second loads the user's photo and
        // name. Both return Unit because runIfNullElse takes Kotlin function types.
        NullChecksKt.runIfNullElse(book.getDonated_user_id(),
                () -> {
                    // The layout is set to GONE rather than INVISIBLE, so it takes no space in the
                    // screen.
                    View root = getView();
                    ((LinearLayout) (root == null ? null : root.findViewById(ResourceIds.bookDonorUserLayout))).setVisibility(View.GONE);
                    return Unit.INSTANCE;
                },
                () -> {
                    // The id is read again inside the lambda, and the check keeps getUserById from
                    // being called with a null id.
                    String userId = book.getDonated_user_id();
                    if (userId != null) {
                        // The user request is built from the hosting activity, and the result is
                        // delivered to this callback.
                        new UserApi(getActivity()).getUserById(userId, new DataCallback<User>() {
                            @Override
                            public void onDataResponse(User body, String message) {
                                // The reply can arrive after the view is destroyed. Checking
                                // getView() skips binding then, and a null body binds nothing.
                                if (body != null && getView() != null) {
                                    View root = getView();
                                    // The donor's photo is loaded into the donor image view, and
                                    // the remaining flag and null are passed unchanged to
                                    // AvatarBinder.
                                    AvatarBinder.loadUserPhoto(
                                            (ImageView) (root == null ? null : root.findViewById(ResourceIds.bookDonorUserImageView)),
                                            body,
                                            false,
                                            null
                                    );
                                    View nameRoot = getView();
                                    ((TextView) (nameRoot != null ? nameRoot.findViewById(ResourceIds.bookDonorUserNameTextView) : null)).setText(body.getFullName());
                                }
                            }

                            @Override
                            public void onError(ErrorResponse errorResponse) {
                                // A failed user lookup is shown through this fragment's error
                                // display, and the donor-user section stays as inflated.
                                FragmentExtensionsKt.showErrors(BookDetailsFragment.this, errorResponse, null);
                            }
                        }, null);
                    }
                    // Unit is returned whether or not a request was started.
                    return Unit.INSTANCE;
                });
        // Same pattern for the donating library: the first lambda hides its layout, and the second
        // fetches the Library and binds its logo and name.
        NullChecksKt.runIfNullElse(book.getDonated_library_id(),
                () -> {
                    View root = getView();
                    ((LinearLayout) (root == null ? null : root.findViewById(ResourceIds.bookDonorLibraryLayout))).setVisibility(View.GONE);
                    return Unit.INSTANCE;
                },
                () -> {
                    String donatedLibraryId = book.getDonated_library_id();
                    if (donatedLibraryId != null) {
                        // Library data comes from LibraryRepository rather than UserApi. The
                        // callback shape is the same, and getLibrary takes no extra argument.
                        new LibraryRepository(getActivity())
                                .getLibrary(donatedLibraryId, new DataCallback<Library>() {
                                    @Override
                                    public void onDataResponse(Library body, String message) {
                                        // This guards against a null body or a destroyed view, as
                                        // in the user callback.
                                        if (body != null && getView() != null) {
                                            View root = getView();
                                            // The logo URL is passed along with the placeholder
                                            // and errorImage drawables, and the remaining
                                            // arguments are passed through unchanged.
                                            ImageViewExtensionsKt.loadImage(
                                                    (ImageView) (root == null ? null : root.findViewById(ResourceIds.bookDonorLibraryImageView)),
                                                    body.getLogo_url(),
                                                    DrawableIds.placeholder,
                                                    DrawableIds.errorImage,
                                                    false,
                                                    null
                                            );
                                            View nameRoot = getView();
                                            ((TextView) (nameRoot != null ? nameRoot.findViewById(ResourceIds.bookDonorLibraryNameTextView) : null)).setText(body.getName());
                                        }
                                    }

                                    @Override
                                    public void onError(ErrorResponse errorResponse) {
                                        FragmentExtensionsKt.showErrors(BookDetailsFragment.this, errorResponse, null);
                                    }
                                });
                    }
                    return Unit.INSTANCE;
                });
    }

    public static final class Factory {
        private Factory() {}

        /**
         * The book is stored under its class-name key. Passing null stores null, and onCreate then
         * reads back a null book.
         */
        public BookDetailsFragment newInstance(LibraryBook libraryBook) {
            BookDetailsFragment fragment = new BookDetailsFragment();
            Bundle args = new Bundle();
            args.putSerializable(LibraryBook.class.getName(), libraryBook);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
