/*
 * Edits a library, or creates one when none is passed in, from a form with name, address, mobile
 * and email fields plus a location chosen on a separate picker screen. onViewCreated wires the
 * picker row, creates the repository and fills the form, and onActivityResult stores the picked
 * point. The save menu item copies the form into the library and sends it through
 * LibraryRepository. A successful save copies the server id into the library and refreshes the
 * user's roles; only after that does it return the library to the calling activity and finish it.
 */
package com.zalberio.aflibrary.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.models.Role;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.MenuLayouts;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.library.models.ExtKt;
import com.zalberio.aflibrary.library.models.LibraryCreateOrEdit;
import com.zalberio.aflibrary.location.LocationPickerFragment;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.ui.http.UserRoleApi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LibraryEditFragment extends Fragment implements ErrorCallback {
    public static final Companion companion = new Companion(null);
    /**
     * Holds the point to save. bindLibrary seeds it from the library and a picker result replaces
     * it. When it is null, the library keeps its current coordinates on save.
     */
    private LatLng selectedLatLng;
    /**
     * Created in onViewCreated. saveLibrary uses it without a null check, so a save relies on the
     * view having been created first.
     */
    private LibraryRepository libraryService;

    private Library library;

    @Override public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // 803 is the request code used when opening the location picker
        if (i2 == -1 && i == 803) {
            LatLng latLng = null;
            Object parcelableExtra = intent == null ? null : intent.getParcelableExtra("LAT_LNG");
            if (parcelableExtra instanceof LatLng) {
                latLng = (LatLng) parcelableExtra;
            }
            this.selectedLatLng = latLng;
            showLatLng(latLng);
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
        Serializable args = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library.class.getName());
        this.library = args instanceof Library ? (Library) args : null;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(MenuLayouts.saveMenu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);}

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(ResourceIdGroupOne.libraryEditLayout, viewGroup, false);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ResourceIds.actionSave) {
            saveLibrary();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((LinearLayout) (getView() == null ? null : getView().findViewById(ResourceIds.layoutPickLocation)))
            .setOnClickListener(view1 -> openLocationPicker(LibraryEditFragment.this, view1));
        this.libraryService = new LibraryRepository(getActivity());
        bindLibrary();
    }

    private static final void openLocationPicker(LibraryEditFragment this$0, View view) {
        // Started for a result so the pick comes back through onActivityResult with request code
        // 803. No starting point is passed to the picker.
        CommonActivity.launcher.launchFragmentForResult(this$0.requireActivity(), LocationPickerFragment.class, 803, ResourceIdGroupTwo.pickLocationTitle, true);
    }
    private void saveLibrary() {
        if (library == null) {
            // Without a library in the arguments a new one is filled in and kept in the field, so
            // a later save reuses the same object.
            library = new Library();
        }
        // Each input is copied as typed, so an empty field sets an empty string rather than null.
        library.setName(((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editName))).getText().toString());

        library.setAddress((((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editAddress))).getText().toString()));

        library.setMobile((((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editMobile))).getText().toString()));

        library.setEmail((((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editEmail))).getText().toString()));

        LatLng latLng = selectedLatLng;
        // Coordinates are overwritten only when a point is known.
        if (latLng != null) {
            library.setLat(latLng.latitude);
            library.setLng(latLng.longitude);
        }
        if (this.library == null) {
            return;
        }

        // If toCEModel returns null, the save ends with no request and no message.
        LibraryCreateOrEdit model = ExtKt.toCEModel(library);
        if (model != null) { LibraryRepository libraryRepository = this.libraryService;
            libraryRepository.saveLibrary(model, this.saveCallback);
        }
    }
    private final DataCallback<Library> saveCallback = new DataCallback<Library>() {
        public void onDataResponse(Library library, String str) {
            FragmentExtensionsKt.showToast(LibraryEditFragment.this, str, true);
            Intent intent = new Intent();
            Library library2 = LibraryEditFragment.this.library;
            if (library2 != null) {
                // Only the id is copied from the server response, and the other fields stay as
                // entered. A null response clears the id.
                library2.setId(library == null ? null : library.getId());
            }
            // Refresh the user's roles before returning the saved library to the caller
            new UserRoleApi(LibraryEditFragment.this.getContext()).getRoles(new DataCallback<List<Role>>() {
                public void onDataResponse(List<Role> list, String str2) {
                    FragmentExtensionsKt.hideKeyboard(LibraryEditFragment.this);
                    // The library goes back under its class name, the same key onCreate reads from
                    // the arguments.
                    intent.putExtra(Library.class.getName(), LibraryEditFragment.this.library);
                    Activity A = LibraryEditFragment.this.getActivity();
                    if (A != null) {
                        A.setResult(-1, intent);
                    }
                    Activity A2 = LibraryEditFragment.this.getActivity();
                    if (A2 != null) {
                        A2.finish();
                    }
                }

                // If the role request fails, the screen stays open and no result is set.
                public void onError(ErrorResponse errorResponse) {
                }
            });
        }

        public void onError(ErrorResponse errorResponse) {
            // Pairs each field name with its input so showErrors can place each message next to
            // the matching view.
            HashMap hashMap = new HashMap();
            hashMap.put("name", getView() == null ? null : getView().findViewById(ResourceIds.editName));
            hashMap.put("address", getView() == null ? null : getView().findViewById(ResourceIds.editAddress));
            hashMap.put("mobile", getView() == null ? null : getView().findViewById(ResourceIds.editMobile));
            hashMap.put("email", getView() == null ? null : getView().findViewById(ResourceIds.editEmail));
            if (errorResponse != null) {
                errorResponse.showErrors(getActivity(), hashMap);
            }
        }
    };

    private void showLatLng(LatLng latLng) {
        if (latLng != null) {
            // The text is latitude, then a comma and a space, then longitude; for example, 51.5
            // and -0.12 give "51.5, -0.12".
            TextView textView = getView() == null ? null : (TextView) getView().findViewById(ResourceIds.textLocation);

            if (textView != null) {
                textView.setText(latLng.latitude + ", " + latLng.longitude);
            }

        }
    }

    /**
     * Fills the form from the library being edited, including its email.
     */
    private final void bindLibrary() {
        // Name and address are filled from title() and subtitle(), not from getters matching the
        // setters used in saveLibrary.
        if (library != null) {

            ((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editName))).setText(library.title());

            ((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editAddress))).setText(library.subtitle());

            ((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editMobile))).setText(library.getMobile());

            ((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editEmail))).setText(library.getEmail());
            // Seeding selectedLatLng means a save without a new pick writes the existing
            // coordinates back unchanged.
            this.selectedLatLng = new LatLng(library.getLat(), library.getLng());
            showLatLng(this.selectedLatLng);
        }
    }
    public void onError(ErrorResponse errorResponse) {
        // Errors that come through ErrorCallback are shown with no field map, so they are not tied
        // to particular inputs.
        FragmentExtensionsKt.showErrors(this, errorResponse, null);
    }


    /**
     * Holds no state. The public constructor ignores its marker argument and delegates to the
     * private one.
     */
    public static final class Companion { private Companion() {}
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
