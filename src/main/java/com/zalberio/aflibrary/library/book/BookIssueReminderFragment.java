/*
 * Screen for sending a return reminder for one issued book. onCreate reads the library, book,
 * member and issue from the arguments. The submit menu item is inflated only when the session has
 * a member who holds the send-reminder permission for the book's library. onViewCreated binds two
 * embedded header fragments, one to the book and one to the member. Choosing submit passes the
 * issue and the shared reminderCallback to LibraryBookIssueRepository.remindToReturnBook. A reply
 * carrying a message shows a toast and finishes the hosting activity.
 */
package com.zalberio.aflibrary.library.book;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.callbacks.DataCallback;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.MenuLayouts;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.auth.models.AccessPermission;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.models.LibraryBookIssue;
import com.zalberio.aflibrary.library.models.LibraryMember;
import com.zalberio.aflibrary.library.members.LibraryBookIssueRepository;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;
import com.zalberio.aflibrary.session.LibrarySession;

import java.io.Serializable;

public final class BookIssueReminderFragment extends Fragment {

    private Library library;
    private LibraryBook libraryBook;
    private LibraryMember member;
    /**
     * This is the issue sent with the reminder request. It is null when the argument is missing or
     * has the wrong type.
     */
    private LibraryBookIssue issue;
    /**
     * Both header fields are filled in onViewCreated from the child fragment manager. Each stays
     * null when its child is not found or has another type.
     */
    private LibraryBookHeaderFragment headerFragment;
    private LibraryBookIssueMemberHeaderFragment memberHeaderFragment;

    /**
     * One callback serves every send. The screen closes only when the server returns a message; a
     * reply without one leaves the screen open.
     */
    private DataCallback<String> reminderCallback = new DataCallback<String>() {
        @Override
        public void onDataResponse(String body, String message) {
            if (message != null) {
                FragmentExtensionsKt.showToast(BookIssueReminderFragment.this, message, true);
                Activity activity = getActivity();
                if (activity != null) {
                    // Finishing the activity after the toast returns the user to the previous
                    // screen.
                    activity.finish();
                }
            }
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            // On failure the errors are shown and the screen stays open, so the user can try
            // again.
            FragmentExtensionsKt.showErrors(BookIssueReminderFragment.this, errorResponse, null);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the submit item could not
        // appear.
        setHasOptionsMenu(true);
        // Each argument is read under its model class name as the key. A missing or wrongly typed
        // value becomes null.
        Bundle bundle = LibraryArgs.companion.getLibraryArguments(this);
        Serializable libraryExtra = bundle.getSerializable(Library.class.getName());
        library = libraryExtra instanceof Library ? (Library) libraryExtra : null;
        Serializable bookExtra = bundle.getSerializable(LibraryBook.class.getName());
        libraryBook = bookExtra instanceof LibraryBook ? (LibraryBook) bookExtra : null;
        Serializable memberExtra = bundle.getSerializable(LibraryMember.class.getName());
        member = memberExtra instanceof LibraryMember ? (LibraryMember) memberExtra : null;
        Serializable issueExtra = bundle.getSerializable(LibraryBookIssue.class.getName());
        issue = issueExtra instanceof LibraryBookIssue ? (LibraryBookIssue) issueExtra : null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The submit item needs two things: a session member, and checkLibraryPermission granting
        // the reminder permission for the book's library. With no book, null is passed as the
        // library.
        LibrarySession.CompanionObject session = LibrarySession.Companion;
        if (session.getMember() != null) {
            if (session.checkLibraryPermission(libraryBook == null ? null : libraryBook.getLibrary(),
                    AccessPermission.library_book_send_notification_reminder_to_return, null)) {
                inflater.inflate(MenuLayouts.menu_options, menu);
            }
        }
        // The superclass is called whether or not the item was inflated.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(ResourceIdGroupOne.fragmentBookIssueReminder, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The submit action sends the reminder, and the superclass result is still returned.
        if (item.getItemId() == ResourceIds.actionSubmit) {
            sendReminder();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The headers are child fragments of this fragment's own layout, so they are looked up in
        // the child manager only after the view exists.
        Fragment fr = getChildFragmentManager().findFragmentById(ResourceIds.bookHeaderFragment);
        headerFragment = fr instanceof LibraryBookHeaderFragment ? (LibraryBookHeaderFragment) fr : null;
        if (headerFragment != null) {
            headerFragment.bindLibraryBook(libraryBook);
        }
        Fragment mfr = getChildFragmentManager().findFragmentById(ResourceIds.issueMemberHeaderFragment);
        memberHeaderFragment = mfr instanceof LibraryBookIssueMemberHeaderFragment ? (LibraryBookIssueMemberHeaderFragment) mfr : null;
        if (memberHeaderFragment != null) {
            memberHeaderFragment.bindMember(member);
        }
    }

    private void sendReminder() {
        Context context = getContext();
        // A new repository is made for each send from the current context, and the issue is passed
        // as read in onCreate, which may be null.
        new LibraryBookIssueRepository(context).remindToReturnBook(issue, reminderCallback);
    }
}
