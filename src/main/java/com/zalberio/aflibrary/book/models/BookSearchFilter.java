/*
 * Keeps the authors, genres and publishers picked for a book search as three separate lists,
 * serializable so it can travel with its contents. Each list is null until set, and the setters
 * keep the caller's list itself, so later changes to it are seen here.
 */
package com.zalberio.aflibrary.book.models;

import com.zalberio.aflibrary.models.Author;
import com.zalberio.aflibrary.models.Genre;
import com.zalberio.aflibrary.models.Publisher;

import java.io.Serializable;
import java.util.ArrayList;

public final class BookSearchFilter implements Serializable {
    /**
     * An empty list and null are distinct states; nothing here turns one into the other.
     */
    private ArrayList<Author> selectedAuthors;
    private ArrayList<Genre> selectedGenres;
    private ArrayList<Publisher> selectedPublishers;

    public final ArrayList<Author> getSelectedAuthors() {
        return this.selectedAuthors;
    }

    public final ArrayList<Genre> getSelectedGenres() {
        return this.selectedGenres;
    }

    public final ArrayList<Publisher> getSelectedPublishers() {
        return this.selectedPublishers;
    }

    public final void setSelectedAuthors(ArrayList<Author> selectedAuthors) {
        this.selectedAuthors = selectedAuthors;
    }

    public final void setSelectedGenres(ArrayList<Genre> selectedGenres) {
        this.selectedGenres = selectedGenres;
    }

    public final void setSelectedPublishers(ArrayList<Publisher> selectedPublishers) {
        this.selectedPublishers = selectedPublishers;
    }
}
