/*
 * Static helpers that turn Library and LibraryBook values into UI text, view state or an editable
 * copy; each works only on its arguments and keeps no state.
 */
package com.zalberio.aflibrary.library.models;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalberio.afcommonlibrary.models.User;
import com.zalberio.aflibrary.StringIds;
import com.zalberio.aflibrary.models.Library;
import com.zalberio.aflibrary.models.LibraryBook;

public final class ExtKt {
    /**
     * Each branch sets both text and visibility, so a repeated call on the same view after the
     * flag changes leaves nothing from the earlier call.
     */
    public static final void setVerifiedToTextView(Library library, Context context, TextView verifiedTextView) {
        int visibility;
        if (library.is_verified()) {
            visibility = View.VISIBLE;
            verifiedTextView.setText(context.getString(StringIds.libraryVerified));
        } else {
            visibility = View.GONE;
            verifiedTextView.setText("");
        }
        verifiedTextView.setVisibility(visibility);
    }

    /**
     * Copies only the fields an edit form starts from; about, logo_url and alt stay at
     * LibraryCreateOrEdit's defaults.
     */
    public static final LibraryCreateOrEdit toCEModel(Library library) {
        LibraryCreateOrEdit library_create_or_edit = new LibraryCreateOrEdit();

        library_create_or_edit.setId(library.getId());
        library_create_or_edit.setName(library.getName());
        library_create_or_edit.setAddress(library.getAddress());
        library_create_or_edit.setPost_code(library.getPost_code());
        library_create_or_edit.setMobile(library.getMobile());
        library_create_or_edit.setEmail(library.getEmail());
        library_create_or_edit.setMade_private_at(library.getMade_private_at());
        library_create_or_edit.setHas_member_type(library.getHas_member_type());
        // Replaces the 0.0 default in LibraryCreateOrEdit with the library's own latitude.
        library_create_or_edit.setLat(library.getLat());
        library_create_or_edit.setLng(library.getLng());

        return library_create_or_edit;
    }

    public static final boolean isMember(Library library, User user) {
        return  true;
    }

    /**
     * Each part is appended only when non-null, so missing parts are dropped with no placeholder:
     * code 12, shelf 3, box 5 gives B-12/3-5; no code gives /3-5; all three missing gives an empty
     * string.
     */
    public static final String getBookCodeAndShelfInfo(LibraryBook libraryBook){
        final StringBuilder sb = new StringBuilder();

        if(libraryBook.getBook_code() != null){
            sb.append("B-" + libraryBook.getBook_code());
        }

        if(libraryBook.getShelf_number() != null){
            sb.append("/" +libraryBook.getShelf_number());
        }

        if(libraryBook.getBox_number() != null){
            sb.append("-" +libraryBook.getBox_number());
        }

        return sb.toString();
    }

}
