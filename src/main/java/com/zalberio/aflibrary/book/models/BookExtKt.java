/*
 * Turns a Book into a BookJsonModel by copying the id, title, page count, price and currency as
 * they are and reducing each related object to its id. The publisher becomes one id string, and
 * authors, editors, translators, tags and genres become lists of ids in iteration order.
 * getJsonModel is a static helper that takes the book as its receiver and returns a new model on
 * each call. A null source collection leaves the matching id list null rather than empty.
 */
package com.zalberio.aflibrary.book.models;

import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.models.Book;
import com.zalberio.aflibrary.models.Genre;
import com.zalberio.aflibrary.models.Publisher;
import com.zalberio.aflibrary.models.Tag;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class BookExtKt {
    public static final BookJsonModel getJsonModel(Book book) {
        // Throws at once if book is null, before any field is read.
        Intrinsics.checkNotNullParameter(book, "<this>");
        BookJsonModel bookJsonModel = new BookJsonModel();
        bookJsonModel.setId(book.getId());
        bookJsonModel.setTitle(book.getTitle());
        bookJsonModel.setTotal_pages(book.getTotal_pages());
        bookJsonModel.setPrice(book.getPrice());
        bookJsonModel.setPrice_currency(book.getPrice_currency());
        if (book.getPublisher() != null) {
            Publisher publisher = book.getPublisher();
            String publisherId = null;
            if (publisher != null) {
                publisherId = publisher.getId();
            }
            // A publisher whose id is null makes this throw, so the whole conversion fails instead
            // of writing a null publisher_id.
            Intrinsics.checkNotNull(publisherId);
            bookJsonModel.setPublisher_id(publisherId);
            if (bookJsonModel.getPublisher_id() == null) {
                bookJsonModel.setPublisher_id(null);
            }
        }
        Iterable<Author> authors = book.getAuthors();
        ArrayList<String> authorIds = null;
        if (authors != null) {
            // collectionSizeOrDefault uses the real size when authors is a Collection and 10
            // otherwise; three authors give a list sized for three that receives their ids in
            // order, duplicates kept.
            authorIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(authors, 10));
            for (Author author : authors) {
                authorIds.add(author.getId());
            }
        }
        // Null authors give null author_ids, never an empty list.
        bookJsonModel.setAuthor_ids(authorIds);
        Iterable<Author> editors = book.getEditors();
        ArrayList<String> editorIds = null;
        if (editors != null) {
            editorIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(editors, 10));
            for (Author editor : editors) {
                editorIds.add(editor.getId());
            }
        }
        bookJsonModel.setEditor_ids(editorIds);
        // When translators is null the setter is skipped, and the field keeps the null it has on
        // the new model, the same outcome as the author and editor branches.
        if (book.getTranslators() != null) {
            Iterable<Author> translators = book.getTranslators();
            ArrayList<String> translatorIds = null;
            if (translators != null) {
                translatorIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(translators, 10));
                for (Author translator : translators) {
                    translatorIds.add(translator.getId());
                }
            }
            bookJsonModel.setTranslator_ids(translatorIds);
        }
        if (book.getTags() != null) {
            Iterable<Tag> tags = book.getTags();
            ArrayList<String> tagIds = null;
            if (tags != null) {
                tagIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tags, 10));
                for (Tag tag : tags) {
                    tagIds.add(tag.getId());
                }
            }
            bookJsonModel.setTag_ids(tagIds);
        }
        if (book.getGenres() != null) {
            Iterable<Genre> genres = book.getGenres();
            ArrayList<String> genreIds = null;
            if (genres != null) {
                genreIds = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(genres, 10));
                for (Genre genre : genres) {
                    genreIds.add(genre.getId());
                }
            }
            bookJsonModel.setGenre_ids(genreIds);
        }
        return bookJsonModel;
    }
}
