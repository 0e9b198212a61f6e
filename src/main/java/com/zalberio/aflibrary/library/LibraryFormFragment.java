/*
 * Edits or creates a library through a data-bound form that also covers post code, a private flag
 * and a member-type flag, plus a location from the picker screen. onCreate reads the library from
 * the arguments, onCreateView binds it into the form, and onViewCreated wires the picker row and
 * creates the repository. The save menu item copies the inputs into the library and sends it
 * through LibraryRepository. On success the library is returned to the calling activity, which is
 * then finished; on failure the errors are shown against the matching inputs.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.MenuLayouts;
import com.zalberio.aflibrary.bindings.LibraryFormBindingBase;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.members.LibraryRepository;
import com.zalberio.aflibrary.library.models.ExtKt;
import com.zalberio.aflibrary.library.models.LibraryCreateOrEdit;
import com.zalberio.aflibrary.location.LocationPickerFragment;
import com.zalberio.aflibrary.models.Library;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LibraryFormFragment extends Fragment implements ErrorCallback {
    public static final Companion companion = new Companion(null);
    private LibraryRepository libraryService;
    private LibraryFormBindingBase binding;
    private Library library;
    /**
     * Set only by a picker result and not seeded from the library. While it is null, the library's
     * coordinates are left as they were.
     */
    private LatLng selectedLatLng;

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LatLng latLng;
        super.onActivityResult(requestCode, resultCode, data);
        // 803 is the request code used when opening the location picker
        if (resultCode != -1 || requestCode != 803) {
            return;
        }
        Object extra = data == null ? null : data.getParcelableExtra("LAT_LNG");
        if (extra instanceof LatLng) {
            latLng = (LatLng) extra;
        } else {
            latLng = null;
        }
        this.selectedLatLng = latLng;
        showLatLng(latLng);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Serializable serializable = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Library.class.getName());
        library = serializable instanceof Library ? (Library)
            serializable : null;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuLayouts.saveMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
        savedInstanceState) {
        ViewDataBinding viewDataBinding = DataBindingUtil.inflate(inflater,
            ResourceIdGroupOne.libraryFormLayout, null, false);
        // The cast requires the inflated binding to be a LibraryFormBindingBase. The binding is
        // kept in a field, and its root becomes the fragment's view.
        LibraryFormBindingBase libraryFormBindingBase = (LibraryFormBindingBase) viewDataBinding; binding = libraryFormBindingBase;
        // The binding gets the library as it stood in onCreate; a null library binds nothing, and later
        // changes are not pushed back into the binding here.
        libraryFormBindingBase.setLibrary(library); ViewDataBinding mBinding = binding; return mBinding.getRoot(); } public
    boolean onOptionsItemSelected(MenuItem item) { if (item.getItemId() == ResourceIds.actionSave) { saveLibrary(); } return super.onOptionsItemSelected(item);
}
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LinearLayout) (getView() == null ? null : getView().findViewById(ResourceIds.layoutPickLocation)))
            .setOnClickListener(view1 -> openLocationPicker(LibraryFormFragment.this, view1));
        // saveLibrary uses this without a null check, so a save must come after the view is
        // created.
        this.libraryService = new LibraryRepository(getActivity());
    }

    private static final void openLocationPicker(LibraryFormFragment this$0, View view) {
        // The picker starts at the library's stored coordinates, or with a null LAT_LNG when there
        // is no library. A point picked earlier but not yet saved is not passed in.
        Bundle bundle = new
        Bundle(); Library library = this$0.library; LatLng latLng = null; if (library != null) { double lat = library.getLat(); Library library2 = this$0.library; if (library2 != null) { double lng = library2.getLng(); latLng = new LatLng(lat, lng);
    }
}bundle.putParcelable("LAT_LNG", latLng); CommonActivity.launcher.launch(this$0.getActivity(), LocationPickerFragment.class, bundle, 803, ResourceIdGroupTwo.pickLocationTitle, true);
    }
    private final void saveLibrary() {
        if (library == null) {
            library = new Library();
        }

        // Inputs are copied as typed, so an empty field becomes an empty string.
        library.setName(((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editName))).getText().toString());

        library.setAddress(((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editAddress))).getText().toString());

        library.setPost_code(((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editPostCode))).getText().toString());

        library.setMobile(((EditText) (getView() == null ? null : getView().findViewById(ResourceIds.editMobile))).getText().toString());
        // The English locale keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("en"));
        // A checked box stamps the library with the current date as four-digit year, two-digit
        // month and two-digit day each time it is saved. An unchecked box sends null.
        library.setMade_private_at(((CheckBox) (getView() == null ? null : getView().findViewById(ResourceIds.checkPrivate))).isChecked()
            ? simpleDateFormat.format(Calendar.getInstance().getTime()) : null);
        library.setHas_member_type(((CheckBox) (getView() == null ? null : getView().findViewById(ResourceIds.checkHasMemberType)))
            .isChecked());
        // Coordinates change only when a point was picked while this screen was open.
        if (this.selectedLatLng != null) { Library library4 = this.library; LatLng latLng = this.selectedLatLng; library4.setLat(latLng.latitude); Library library5 = this.library; LatLng latLng2 = this.selectedLatLng; library5.setLng(latLng2.longitude); }
        if (this.library == null) {
            return;
        }
        // If toCEModel returns null, the save ends with no request and no message.
        LibraryCreateOrEdit cEModel = ExtKt.toCEModel(this.library);
        if (cEModel == null) {
            return;
        }
        LibraryRepository repository = this.libraryService;
        repository.saveLibrary(cEModel, this.saveCallback);
    }
    private final void showLatLng(LatLng latLng) {
        if (latLng != null) {
            TextView textView = getView() == null ? null : (TextView) getView().findViewById(ResourceIds.textLocation); if (textView != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(latLng.latitude);
                sb.append(", ");
                sb.append(latLng.longitude);
                textView.setText(sb.toString());
            }
        }
    }

    public void onError(ErrorResponse errorResponse) {
        // Errors that come through ErrorCallback are shown with no field map.
        FragmentExtensionsKt.showErrors(this, errorResponse, null);
    }

    private final DataCallback<Library> saveCallback = new DataCallback<Library>() {
        public void onDataResponse(Library library, String str) {
            FragmentExtensionsKt.hideKeyboard(LibraryFormFragment.this);
            FragmentExtensionsKt.showToast(LibraryFormFragment.this, str, true);
            Intent intent = new Intent();
            // The returned library is the form's own object, not the one in the server response,
            // so nothing from the response is copied into it.
            intent.putExtra(Library.class.getName(), LibraryFormFragment.this.library); Activity A = LibraryFormFragment.this.getActivity();
            // getActivity is null once the fragment is detached; then no result is set and nothing
            // is finished.
            if (A != null) {
                A.setResult(-1, intent);
            }
            Activity A2 = LibraryFormFragment.this.getActivity();
            if (A2 != null) {
                A2.finish();
            }
        }

        public void onError(ErrorResponse errorResponse) {
            // Pairs each field name with its input so showErrors can attach each message to its
            // view; post_code covers the extra field on this form.
            HashMap hashMap = new HashMap();
            hashMap.put("name", getView() == null ? null : getView().findViewById(ResourceIds.editName));
            hashMap.put("address", getView() == null ? null : getView().findViewById(ResourceIds.editAddress));
            hashMap.put("mobile", getView() == null ? null : getView().findViewById(ResourceIds.editMobile));
            hashMap.put("post_code", getView() == null ? null : getView().findViewById(ResourceIds.editPostCode));
            hashMap.put("email", getView() == null ? null : getView().findViewById(ResourceIds.editEmail));
            if (errorResponse != null) {
                errorResponse.showErrors(getActivity(), hashMap);
            }
        }
    };

    /**
     * Holds no state. The public constructor ignores its marker argument and delegates to the
     * private one.
     */
    public static final class Companion { private Companion() {
    }
        public Companion(DefaultConstructorMarker defaultConstructorMarker) { this();
    }
}
}
