/*
 * Shows the details of one library membership type. onCreate reads the Library and the chosen
 * member type from the fragment arguments, onCreateView inflates the screen, and onViewCreated
 * asks MemberTypeApi for that member type by library and id. A successful reply goes through
 * onMemberTypeLoaded to bindMemberType, which sets the name and description texts and fills a
 * RecyclerView with label and value rows. An error reply is passed to showErrors.
 */
package com.zalberio.aflibrary.library.membertypeui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.adapters.TextFieldAdapter;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.models.UITextField;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.members.MemberTypeApi;
import com.zalberio.aflibrary.library.membertype.models.LibraryMemberType;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.library.args.LibraryArgs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

public final class LibraryMemberTypeFragment extends Fragment {
    private LibraryMemberType memberType;
    private Library library;

    /**
     * Entry point used by the load callback; it only forwards to the private bindMemberType.
     */
    public static final void onMemberTypeLoaded(LibraryMemberTypeFragment libraryMemberTypeFragment, LibraryMemberType libraryMemberType) {
        libraryMemberTypeFragment.bindMemberType(libraryMemberType);
    }

    private final void bindMemberType(LibraryMemberType libraryMemberType) {
        // A null result, or a fragment with no view, for example when the reply arrives after the
        // view was destroyed, binds nothing.
        if (libraryMemberType != null && getView() != null) {
            String name = libraryMemberType.getName();
            if (name != null) {
                // The view is known to exist here, so the lookup finds the text field.
                View v = getView();
                TextView nameText = (TextView) (v == null ? null : v.findViewById(ResourceIds.memberTypeName));
                nameText.setText(name);
            }
            String description = libraryMemberType.getDescription();
            if (description != null) {
                View v = getView();
                TextView descriptionText = (TextView) (v == null ? null : v.findViewById(ResourceIds.memberTypeDescription));
                descriptionText.setText(description);
            }
            // Rows are added in a fixed order: age range, admission fee, refundable security fee,
            // recurrent fee, maximum reading days. Each row whose value is null is left out, so
            // the list can be empty.
            ArrayList<UITextField> fields = new ArrayList<>();
            Number minAgeValue = libraryMemberType.getMin_age();
            if (minAgeValue != null) {
                int minAge = minAgeValue.intValue();
                Number maxAgeValue = libraryMemberType.getMax_age();
                UITextField ageRange;
                // An age row needs both bounds; a minimum without a maximum adds nothing.
                if (maxAgeValue == null) {
                    ageRange = null;
                } else {
                    int maxAge = maxAgeValue.intValue();
                    // Example: min_age 5 and max_age 12 give the value "5~12 " followed by the
                    // ageUnit string; fractional numbers are truncated by intValue.
                    ageRange = new UITextField(getString(ResourceIdGroupTwo.ageRangeLabel), minAge + "~" + maxAge + " " + getString(ResourceIdGroupTwo.ageUnit)
                            );
                }
                if (ageRange != null) {
                    fields.add(ageRange);
                }
            }
            Number admissionFeeValue = libraryMemberType.getAdmission_fee();
            UITextField admissionFeeField;
            if (admissionFeeValue == null) {
                admissionFeeField = null;
            } else {
                // The fee is printed through its double form, so a fee of 500 shows as "500.0".
                double admissionFee = admissionFeeValue.doubleValue();
                admissionFeeField = new UITextField(getString(ResourceIdGroupTwo.admissionFeeLabel),
                        String.valueOf(admissionFee));
            }
            if (admissionFeeField != null) {
                fields.add(admissionFeeField);
            }
            Number refundableFeeValue = libraryMemberType.getRefundable_security_fee();
            UITextField refundableFeeField;
            if (refundableFeeValue == null) {
                refundableFeeField = null;
            } else {
                double refundableFee = refundableFeeValue.doubleValue();
                refundableFeeField = new UITextField(getString(ResourceIdGroupTwo.refundableSecurityFeeLabel), String.valueOf(refundableFee));
            }
            if (refundableFeeField != null) {
                fields.add(refundableFeeField);
            }
            Number recurrentFeeValue = libraryMemberType.getRecurrent_fee();
            UITextField recurrentFeeField;
            if (recurrentFeeValue == null) {
                recurrentFeeField = null;
            } else {
                double recurrentFee = recurrentFeeValue.doubleValue();
                // Example: a recurrent fee of 100 gives "100.0/" followed by the string form of
                // getRecurrent_frequency_month().
                recurrentFeeField = new UITextField(getString(ResourceIdGroupTwo.recurrentFeeLabel), recurrentFee + "/" + libraryMemberType.getRecurrent_frequency_month());
            }
            if (recurrentFeeField != null) {
                fields.add(recurrentFeeField);
            }
            Number maxDaysValue = libraryMemberType.getMax_days_to_read_book();
            UITextField maxReadDays;
            if (maxDaysValue == null) {
                maxReadDays = null;
            } else {
                // intValue truncates, so a value of 7.9 shows as 7.
                int maxDays = maxDaysValue.intValue();
                maxReadDays = new UITextField(getString(ResourceIdGroupTwo.maxDaysToReadBookLabel), String.valueOf(maxDays));
            }
            if (maxReadDays != null) {
                fields.add(maxReadDays);
            }
            TextFieldAdapter criteriaAdapter = new TextFieldAdapter(getContext(), fields);
            View v = getView();
            RecyclerView valuesView = (RecyclerView) (v == null ? null : v.findViewById(ResourceIds.memberTypeFields));
            // The adapter is attached only if the layout contains the memberTypeFields list.
            if (valuesView != null) {
                valuesView.setAdapter(criteriaAdapter);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes items to the options menu.
        this.setHasOptionsMenu(true);
        // Both objects are read under their class's fully qualified name; a missing key or an
        // object of another type leaves the field null.
        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        Serializable libSerializable = args.getSerializable(Library.class.getName());
        this.library = libSerializable instanceof Library ? (Library) libSerializable : null;
        Serializable memberTypeSerializable = args.getSerializable(LibraryMemberType.class.getName());
        this.memberType = memberTypeSerializable instanceof LibraryMemberType ? (LibraryMemberType) memberTypeSerializable : null;
    }

    @NotNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToParent false; the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(ResourceIdGroupOne.libraryMemberTypeFragment, container, false);
        return root;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MemberTypeApi api = new MemberTypeApi(this.getActivity());
        Library library = this.library;
        LibraryMemberType memberType = this.memberType;
        // Without a member type argument, the request is made with a null id.
        api.getMemberTypeById(library, memberType == null ? null : memberType.getId(), new DataCallback<LibraryMemberType>() {
            @Override
            public void onDataResponse(LibraryMemberType result, String message) {
                onMemberTypeLoaded(LibraryMemberTypeFragment.this, result);
            }

            @Override
            public void onError(ErrorResponse error) {
                // On failure nothing is bound; the error response is handed to showErrors with
                // null as its third argument.
                FragmentExtensionsKt.showErrors(LibraryMemberTypeFragment.this, error, null);
            }
        });
    }
}
