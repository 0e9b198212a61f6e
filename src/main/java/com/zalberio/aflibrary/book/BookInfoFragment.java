/*
 * Shows a book's details as a tappable list of label and value rows. newInstance stores the Book
 * in the arguments under the Book class name, and onCreate reads it back under that same key.
 * onViewCreated then turns each present, non-empty property into a UITextField row and gives the
 * list to a TextFieldAdapter on the RecyclerView. Rows for authors, editors and translators carry
 * a target fragment class and a bundle, and fieldClickListener opens that fragment when such a row
 * is tapped.
 */
package com.zalberio.aflibrary.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.adapters.TextFieldAdapter;
import com.zalberio.afcommonlibrary.models.UITextField;
import com.zalberio.afcommonlibrary.models.UITextFieldContentType;
import com.zalberio.afcommonlibrary.util.DateUtils;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.author.AuthorListFragment;
import com.zalberio.aflibrary.author.AuthorPagerFragment;
import com.zalberio.aflibrary.library.args.LibraryArgs;
import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.models.Genre;
import com.zalberio.aflibrary.models.Publisher;
import com.zalberio.aflibrary.models.Tag;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class BookInfoFragment extends Fragment {

    public static final CompanionObject Companion = new CompanionObject(null);

    /**
     * Set in onCreate and read in onViewCreated. It stays null when the argument is missing or is
     * not a Book, and then onViewCreated builds no rows and sets no adapter.
     */
    private Book book;

    @Override
    public void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this fragment to take part in the host's options menu.
        setHasOptionsMenu(true);
        // Reads the book under the Book class name, the key newInstance writes. The instanceof
        // test turns a missing or differently typed value into null instead of a
        // ClassCastException.
        Serializable b = LibraryArgs.companion.getLibraryArguments(this).getSerializable(Book.class.getName());
        book = b instanceof Book ? (Book) b : null;
    }

    @Override
    public View onCreateView(
            @NotNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
                R.layout.fragment_book_info,
                container,
                false
        );
    }

    @Override
    public void onViewCreated(
            @NotNull View view,
            @Nullable Bundle savedInstanceState
    ) {
        super.onViewCreated(view, savedInstanceState);
        if (book != null) {
            // Rows are added in the order of the checks below: price, pages, edition, publication
            // date, ISBN, authors, editors, translators, genres, tags, then publisher. Any absent
            // value is skipped without leaving a gap.
            ArrayList<UITextField> fields = new ArrayList<UITextField>();
            Number v = book.getPrice();
            if(v != null) {
                double price = v.doubleValue();
                String currency = book.getPrice_currency();
                String text;
                // A price of 12.5 with currency USD reads "(USD) 12.5", and without a currency it
                // reads "12.5". Because price is a double, a whole price such as 10 prints as
                // "10.0".
                if(currency == null) {
                    text = price + "";
                } else {
                    text = "(" + currency + ") " + price;
                }
                // getString resolves the label from resources, which works here because the
                // fragment is attached to a context by the time onViewCreated runs.
                UITextField field = new UITextField(getString(R.string.price), text);
                fields.add(field);
            }
            v = book.getTotal_pages();
            if(v != null) {
                int total_page = v.intValue();
                // The text comes from the Number's own toString.
                UITextField field = new UITextField(getString(R.string.total_pages), book.getTotal_pages() + "");
                fields.add(field);
            }
            CharSequence edition = book.getEdition();
            // Null and zero-length editions are both skipped, but a string of spaces still
            // produces a row.
            boolean isEmpty = edition == null || edition.length() == 0;
            if (!isEmpty) {
                UITextField field = new UITextField(getString(R.string.edition), book.getEdition());
                fields.add(field);
            }
            Date date = book.getPublished_at();
            if(date != null) {
                // Only month and year are shown, formatted by DateUtils with this pattern.
                UITextField field = new UITextField(getString(R.string.published_at), DateUtils.formatDate(date, "MMM  yyyy"));
                fields.add(field);
            }
            CharSequence isbn_no = book.getIsbn_no();
            boolean isEmpty2 = isbn_no == null || isbn_no.length() == 0;
            if (!isEmpty2) {
                UITextField field = new UITextField(getString(R.string.isbn_no), book.getIsbn_no());
                fields.add(field);
            }
            ArrayList<Author> authors = book.getAuthors();
            if(authors != null) {
                if (!authors.isEmpty()) {
                    // Joins the names with ", ", adding the separator after every name but the
                    // last, so A, B, C gives "A, B, C". StringBuilder appends a null name as the
                    // text "null".
                    StringBuilder sb = new StringBuilder();
                    int index = 0;
                    for (Author item : authors) {
                        // index only goes negative if the count wraps past Integer.MAX_VALUE, and
                        // then an exception is thrown instead of continuing.
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        String name = item.getName();
                        sb.append(name);
                        int i2 = index + 1;
                        if (index != authors.size() - 1) {
                            sb.append(", ");
                        }
                        index = i2;
                    }
                    // One author opens AuthorPagerFragment with that Author stored under the
                    // Author class name. Two or more open AuthorListFragment with the whole list
                    // stored under the "AUTHORS" key.
                    if (authors.size() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Author.class.getName(), authors.get(0));
                        UITextField field = new UITextField(getString(R.string.authors), sb.toString(), UITextFieldContentType.PlainText, AuthorPagerFragment.class, bundle);
                        fields.add(field);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AUTHORS", book.getAuthors());
                        UITextField field = new UITextField(
                                getString(R.string.authors),
                                sb.toString(),
                                UITextFieldContentType.PlainText,
                                AuthorListFragment.class,
                                bundle
                        );
                        fields.add(field);
                    }
                }
            }
            ArrayList<Author> editors = book.getEditors();
            if(editors != null) {
                if (!editors.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    int index = 0;
                    for (Author item : editors) {
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        String name = item.getName();
                        sb.append(name);
                        int i2 = index + 1;
                        if (index != editors.size() - 1) {
                            sb.append(", ");
                        }
                        index = i2;
                    }
                    // A single editor is handled like a single author: AuthorPagerFragment, with
                    // the editor stored under the Author class name key.
                    if (editors.size() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Author.class.getName(), editors.get(0));
                        UITextField field = new UITextField(
                                getString(R.string.editors),
                                sb.toString(),
                                UITextFieldContentType.PlainText,
                                AuthorPagerFragment.class,
                                bundle
                        );
                        fields.add(field);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Book.class.getName(), book);
                        UITextField field = new UITextField(
                                getString(R.string.editors),
                                sb.toString(),
                                UITextFieldContentType.PlainText,
                                AuthorListFragment.class,
                                bundle
                        );
                        fields.add(field);
                    }
                }
            }
            ArrayList<Author> translators = book.getTranslators();
            if(translators != null) {
                if (!translators.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    int index = 0;
                    for (Author item : translators) {
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        String name = item.getName();
                        sb.append(name);
                        int i2 = index + 1;
                        if (index != translators.size() - 1) {
                            sb.append(", ");
                        }
                        index = i2;
                    }
                    // Translators follow the same split, and for two or more the list is stored
                    // under "AUTHORS".
                    if (translators.size() == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(Author.class.getName(), translators.get(0));
                        UITextField field = new UITextField(
                                getString(R.string.translators),
                                sb.toString(),
                                UITextFieldContentType.PlainText,
                                AuthorPagerFragment.class,
                                bundle
                        );
                        fields.add(field);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AUTHORS", book.getTranslators());
                        UITextField field = new UITextField(
                                getString(R.string.translators),
                                sb.toString(),
                                UITextFieldContentType.PlainText,
                                AuthorListFragment.class,
                                bundle
                        );
                        fields.add(field);
                    }
                }
            }
            List<Genre> genres = book.getGenres();
            if(genres != null) {
                if (!genres.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    int index = 0;
                    for (Genre item : genres) {
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        String name = item.getName();
                        sb.append(name);
                        int i2 = index + 1;
                        if (index != genres.size() - 1) {
                            sb.append(", ");
                        }
                        index = i2;
                    }
                    // Genre rows are built from label and text only, with no fragment class or
                    // bundle given.
                    UITextField field = new UITextField(
                            getString(R.string.genres),
                            sb.toString()
                    );
                    fields.add(field);
                }
            }
            List<Tag> tags = book.getTags();
            if(tags != null) {
                if (!tags.isEmpty()) {
                    StringBuilder sb = new StringBuilder();
                    int index = 0;
                    for (Tag item : tags) {
                        if (index < 0) {
                            CollectionsKt.throwIndexOverflow();
                        }
                        String name = item.getName();
                        sb.append(name);
                        int i2 = index + 1;
                        if (index != tags.size() - 1) {
                            sb.append(", ");
                        }
                        index = i2;
                    }
                    // Tag rows, like genre rows, are built from label and text only.
                    UITextField field = new UITextField(
                            getString(R.string.tags),
                            sb.toString()
                    );
                    fields.add(field);
                }
            }
            Publisher p = book.getPublisher();
            if(p != null) {
                String publisherName = p.getName();
                // The publisher row needs both a Publisher and a non-null name, and an empty name
                // still produces a row.
                if(publisherName != null) {
                    UITextField field = new UITextField(
                            getString(R.string.publisher),
                            publisherName
                    );
                    fields.add(field);
                }
            }
            // fieldClickListener is a field set at construction, so it already exists when it is
            // attached here.
            TextFieldAdapter adapter = new TextFieldAdapter(getActivity(), fields);
            adapter.setOnItemClick(fieldClickListener);
            // getView() returns the view inflated in onCreateView, the same view passed in as the
            // view parameter.
            RecyclerView bookInfoRecyclerView = getView().findViewById(R.id.bookInfoRecyclerView);
            bookInfoRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Function object the adapter calls with the tapped row. invoke forwards to onFieldClick and
     * returns Unit because the function type requires a value.
     */
    private final Function1<UITextField, Unit> fieldClickListener = new Function1<UITextField, Unit>() {
        @Override
        public Unit invoke(UITextField uITextField) {
            onFieldClick(uITextField);
            return Unit.INSTANCE;
        }

        public void onFieldClick(@NotNull UITextField field) {
            java.lang.Class fClass = field.getFragmentClass();
            // The row's bundle is copied into a fresh Bundle, so the launched screen gets its own
            // bundle, and a row with no bundle yields an empty one.
            Bundle bundle = new Bundle();
            Bundle b = field.getBundle();
            if(b != null) {
                bundle.putAll(b);
            }
            // Nothing is launched when the row has no fragment class.
            if(fClass != null) {
                CommonActivity.launcher.launch(getActivity(), fClass, bundle, 0, true);
            }
        }
    };

    public static final class CompanionObject {
        private CompanionObject() {
        }

        public CompanionObject(
                DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @NotNull
        public final BookInfoFragment newInstance(@Nullable Book book) {
            // A null book is allowed and is stored as null. onCreate then leaves book null, so the
            // list stays empty.
            BookInfoFragment fragment = new BookInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(Book.class.getName(), book);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
