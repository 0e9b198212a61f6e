/*
 * Form for requesting to borrow a book over a date range. onCreate resolves the book, the library
 * and the member, with fallbacks for the latter two. onViewCreated binds the two header fragments
 * and wires the submit button. It then asks LibraryBookRequestService for the reading start date,
 * and only that reply creates the start and end date pickers. Submitting from the menu or the
 * button builds a body from the book id and both dates as yyyy-MM-dd and posts it for the library.
 * On success the created request is returned to the caller with RESULT_OK and the activity
 * finishes.
 */
package com.zalberio.aflibrary.library.book;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.customviews.DatePickerField;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.util.ErrorDisplay;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.MenuLayouts;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.models.LibraryBookRequest;
import com.zalberio.aflibrary.library.models.LibraryBookRequestHttpRequestBody;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.library.members.LibraryBookRequestService;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public final class BookRequestFragment extends Fragment {

    private Library library;
    private LibraryBook libraryBook;
    private LibraryMember member;
    private LibraryBookHeaderFragment headerFragment;
    private LibraryBookIssueMemberHeaderFragment issueMemberHeaderFragment;
    /**
     * Both pickers are created only when fetchReadingStartsAt answers. Until then they are null,
     * and a submit sends null dates.
     */
    private DatePickerField startDateField;
    private DatePickerField endDateField;

    /**
     * The created request is handed back to the launching screen. A null body does nothing, and
     * the form stays open.
     */
    private DataCallback<LibraryBookRequest> requestCallback = new DataCallback<LibraryBookRequest>() {
        @Override
        public void onDataResponse(LibraryBookRequest body, String message) {
            Intent result = new Intent();
            if (body != null) {
                FragmentExtensionsKt.showToast(BookRequestFragment.this, message, true);
                // The caller finds the created request in the result intent under
                // LibraryBookRequest's class name.
                result.putExtra(LibraryBookRequest.class.getName(), body);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.setResult(Activity.RESULT_OK, result);
                }
                Activity finishingActivity = getActivity();
                if (finishingActivity != null) {
                    finishingActivity.finish();
                }
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            // Only the error's message text is shown through ErrorDisplay, and a null
            // errorResponse passes a null message.
            ErrorDisplay.Companion.showMessage(getActivity(), errorResponse == null ? null : errorResponse.getMessage(), false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This enables onCreateOptionsMenu, which adds the submit item.
        setHasOptionsMenu(true);
        Bundle bundle = LibraryArgs.companion.getLibraryArguments(this);
        Serializable extra = bundle.getSerializable(LibraryBook.class.getName());
        libraryBook = extra instanceof LibraryBook ? (LibraryBook) extra : null;
        Serializable libraryExtra = bundle.getSerializable(Library.class.getName());
        library = libraryExtra instanceof Library ? (Library) libraryExtra : null;
        // With no explicit library argument the book's own library is used. With neither, library
        // stays null and the request is posted with a null library id.
        if (library == null) {
            library = libraryBook == null ? null : libraryBook.getLibrary();
        }

        Serializable memberExtra = bundle.getSerializable(LibraryMember.class.getName());
        member = memberExtra instanceof LibraryMember ? (LibraryMember) memberExtra : null;
        // Without an explicit member, fall back to the user's own membership
        Serializable buffMember = bundle.getSerializable("LIBRARY_MY_MEMBERSHIP");
        LibraryMember myMembership = buffMember instanceof LibraryMember ? (LibraryMember) buffMember : null;
        // An explicit member wins over the stored membership. If both are absent, member is null
        // and the header is bound with null.
        member = member != null ? member : myMembership;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Unlike the reminder screen, the submit item here is always inflated, with no session or
        // permission check.
        inflater.inflate(MenuLayouts.menu_options, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(ResourceIdGroupOne.fragmentBookRequest, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item and the on-screen button both lead to submitRequest, so either one sends
        // the same request.
        if (item.getItemId() == ResourceIds.actionSubmit) {
            submitRequest();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must run here because it looks up child fragments and views through getView(),
        // which is null before this point.
        bindViews();
    }

    private void bindViews() {
        Fragment fr = getChildFragmentManager().findFragmentById(ResourceIds.bookHeaderFragment);
        headerFragment = fr instanceof LibraryBookHeaderFragment ? (LibraryBookHeaderFragment) fr : null;
        if (headerFragment != null) {
            headerFragment.bindLibraryBook(libraryBook);
        }
        Fragment mfr = getChildFragmentManager().findFragmentById(ResourceIds.requestMemberHeaderFragment);
        issueMemberHeaderFragment = mfr instanceof LibraryBookIssueMemberHeaderFragment ? (LibraryBookIssueMemberHeaderFragment) mfr : null;
        if (issueMemberHeaderFragment != null) {
            issueMemberHeaderFragment.bindMember(member);
        }

        View root = getView();
        Button submitButton = (Button) (root != null ? root.findViewById(ResourceIds.submitRequestButton) : null);
        // The submit button is optional; if the layout lacks it, only the menu item can submit.
        if (submitButton != null) {
            submitButton.setOnClickListener(v -> submitRequest());
        }

        // The pickers are built asynchronously after the start date arrives, not at this point.
        loadDatePickers();
    }

    private void submitRequest() {
        LibraryBookRequestService repo = new LibraryBookRequestService(getContext());
        LibraryBookRequestHttpRequestBody reqData = buildRequestBody();
        // A new service is made for each submit, and the library id decides where the request is
        // posted.
        repo.createBookRequest(library == null ? null : library.getId(), reqData, requestCallback);
    }

    private void loadDatePickers() {
        LibraryBookRequestService repo = new LibraryBookRequestService(getActivity());
        // With no book a null id is sent, and the reply still decides the picker dates.
        repo.fetchReadingStartsAt(libraryBook == null ? null : libraryBook.getId(), new DataCallback<Date>() {
            @Override
            public void onDataResponse(Date body, String message) {
                Calendar newCal = Calendar.getInstance();
                // A null reply keeps the current time, so the start date defaults to now.
                newCal.setTime(body == null ? newCal.getTime() : body);
                View startRoot = getView();
                // If the view was destroyed before the reply arrived, no pickers are created.
                if (startRoot == null) {
                    return;
                }
                EditText startDateEditText = (EditText) (startRoot == null ? null : startRoot.findViewById(ResourceIds.startDateEditText));
                // getTime() returns a new Date, so the start picker's date is unaffected by the
                // add below.
                startDateField = new DatePickerField(startDateEditText, newCal.getTime());
                View startButtonRoot = getView();
                ImageButton startDateButton = (ImageButton) (startButtonRoot == null ? null : startButtonRoot.findViewById(ResourceIds.startDatePickerButton));
                // Clicking the calendar button opens the start picker in the hosting activity,
                // cast to AppCompatActivity.
                startDateButton.setOnClickListener(v -> startDateField.showDatePicker((AppCompatActivity) getActivity()));
                // The end date is the start plus the library's max_days_to_read_a_book. For
                // example, a maximum of 21 ends the range 21 days after the start. Without a
                // library, 15 days are added, and Calendar.add rolls over month ends.
                if (library != null) {
                    newCal.add(Calendar.DATE, library.getMax_days_to_read_a_book());
                } else {
                    newCal.add(Calendar.DATE, 15);
                }
                View endRoot = getView();
                EditText endDateEditText = (EditText) (endRoot == null ? null : endRoot.findViewById(ResourceIds.endDateEditText));
                endDateField = new DatePickerField(endDateEditText, newCal.getTime());
                View endButtonRoot = getView();
                ImageButton endDateButton = (ImageButton) (endButtonRoot != null ? endButtonRoot.findViewById(ResourceIds.endDatePickerButton) : null);
                // The end-date button opens the end picker the same way.
                endDateButton.setOnClickListener(v -> endDateField.showDatePicker((AppCompatActivity) getActivity()));
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                FragmentExtensionsKt.showErrors(BookRequestFragment.this, errorResponse, null);
            }
        });
    }

    /**
     * The book id and both dates are set only when a book exists; otherwise an empty body is sent.
     * Each date is formatted as yyyy-MM-dd, or null if its picker was never created.
     */
    private LibraryBookRequestHttpRequestBody buildRequestBody() {
        LibraryBookRequestHttpRequestBody body = new LibraryBookRequestHttpRequestBody();
        LibraryBook book = libraryBook;
        if (book != null) {
            body.setLibrary_book_id(book.getId());
            body.setReading_starts_at(startDateField == null ? null : startDateField.formatDate("yyyy-MM-dd"));
            body.setReading_ends_at(endDateField != null ? endDateField.formatDate("yyyy-MM-dd") : null);
        }
        return body;
    }
}
