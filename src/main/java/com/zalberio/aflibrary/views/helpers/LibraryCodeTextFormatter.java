/*
 * Rewrites a code field's text through padWithZeros, using the length the library sets for book
 * codes or for member codes.
 */
package com.zalberio.aflibrary.views.helpers;

import android.widget.EditText;

import com.zalberio.afcommonlibrary.util.CodePaddingKt;
import com.zalberio.afcommonlibrary.extensions.EditableExtensionsKt;
import com.zalberio.aflibrary.models.Library;

public final class LibraryCodeTextFormatter {
    public static final void formatBookCode(EditText editText, Library library) {
        // Without a library there is no length, so the text is left as typed.
        if (library == null) {
            return;
        }
        // Any exception is printed and swallowed, so a bad value does not crash the form.
        try {
            editText.setText(EditableExtensionsKt.stringToEditable(CodePaddingKt.padWithZeros(library.getBook_code_length(), editText.getText().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final void formatMemberCode(EditText editText, Library library) {
        if (library == null) {
            return;
        }
        try {
            editText.setText(EditableExtensionsKt.stringToEditable(CodePaddingKt.padWithZeros(library.getMember_code_length(), editText.getText().toString())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
