/*
 * Shows a library book's code with its shelf information, and the name of the book's library.
 * onCreate reads the book from the library arguments bundle into the book field, and onCreateView
 * inflates the layout. onViewCreated then passes the stored book to bindBook, which writes both
 * text views. bindBook is public and can also be called later with another book.
 */
package com.zalberio.aflibrary.library.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.library.models.ExtKt;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class LibraryBookCodeFragment extends Fragment {
    private LibraryBook book;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable serializableExtra = LibraryArgs.companion.getLibraryArguments(this).getSerializable(LibraryBook.class.getName());
        // The book is keyed by LibraryBook's class name. A missing entry or a value of another
        // type leaves book null, and bindBook then changes nothing.
        this.book = serializableExtra instanceof LibraryBook ? (LibraryBook) serializableExtra : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(ResourceIdGroupOne.fragmentLibraryBookCode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        bindBook(this.book);
    }

    public final void bindBook(LibraryBook libraryBook) {
        // A null book leaves the text the views already show, so calling bindBook with null does
        // not clear an earlier book.
        if (libraryBook != null) {
            View view = getView();
            String str = null;
            ((TextView) (view == null ? null : view.findViewById(ResourceIds.bookCodeText))).setText(ExtKt.getBookCodeAndShelfInfo(libraryBook));
            View view2 = getView();
            TextView textView = (TextView) (view2 == null ? null : view2.findViewById(ResourceIds.bookLibraryNameText));
            Library library = libraryBook.getLibrary();
            // If the book has no library, the library name view is given null text.
            if (library != null) {
                str = library.getName();
            }
            textView.setText(str);
        }
    }
}
