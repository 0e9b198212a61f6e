/*
 * Shows a book's header in a view inflated from the header layout: the cover image, title, authors
 * and price. onCreate pulls the Book from the library arguments, and onViewCreated passes it to
 * showBook once the view exists. showBook looks up each child view through getView, so it has to
 * run after the view is created.
 */
package com.zalberio.aflibrary.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalberio.afcommonlibrary.extensions.ImageViewExtensionsKt;
import com.zalberio.aflibrary.DrawableIds;
import com.zalberio.aflibrary.ImageSizes;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.models.Book;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class BookHeaderInfoFragment extends Fragment {
    /**
     * Null when the arguments carry no Book, in which case the header stays as the layout inflates
     * it.
     */
    private Book book;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = LibraryArgs.companion.getLibraryArguments(this);
        // The Book is stored under the fully qualified name of the Book class, and anything of
        // another type under that key is treated as absent.
        Serializable s = args.getSerializable(Book.class.getName());
        book = s instanceof Book ? (Book)s : null;
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(ResourceIdGroupOne.bookHeaderInfoLayout, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        if (book != null)
           showBook(book);
    }

    /**
     * Can also be called from outside to show another book; title and authors are rewritten each
     * time, while the price view is only written when the book has a price.
     */
    public final void showBook(@NotNull Book book) {
        Intrinsics.checkNotNullParameter(book, "book");

        ImageView bookImageView = getView() == null ? null : getView().findViewById(ResourceIds.bookImageView);
        ImageViewExtensionsKt.loadImageWithSizes(bookImageView, book.getCover_url(), ImageSizes.coverWidth, ImageSizes.coverHeight, DrawableIds.placeholderDrawable, DrawableIds.errorDrawable);

        ((TextView)(getView() == null ? null : getView().findViewById(ResourceIds.titleTextView))).setText(book.getTitle());
        ((TextView)(getView() == null ? null : getView().findViewById(ResourceIds.authorsTextView))).setText("");
        ArrayList<Author> authors = book.getAuthors();
        if (authors != null) {
            // A newline follows every author when there are two or more, the last one included, so
            // authors A and B give "A\nB\n"; a single author gets no newline.
            for (Author author : authors) {
                ((TextView)(getView() == null ? null : getView().findViewById(ResourceIds.authorsTextView))).append(author.getName());
                if (authors.size() > 1){
                    ((TextView)(getView() == null ? null : getView().findViewById(ResourceIds.authorsTextView))).append("\n");
                }
            }
        }
        Number price = book.getPrice();
        if (price != null){
            double amount = price.doubleValue();
            String priceCurrency = book.getPrice_currency();
            // The amount is turned into text as a double, so a price of 12 with currency EUR shows
            // as "EUR 12.0", and without a currency just "12.0".
            if (priceCurrency != null){
                ((TextView)(getView() == null ? null : getView().findViewById(ResourceIds.priceTextView))).setText(priceCurrency + " "+amount);
            }else{
                ((TextView)(getView() == null ? null : getView().findViewById(ResourceIds.priceTextView))).setText(String.valueOf(amount));
            }

        }
    }
}
