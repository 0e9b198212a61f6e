/*
 * Carries one review of a book as a mutable serializable bean: the writer's name, book id, comment
 * text, numeric rating, id and product number. ReviewListFragment reads the name, rating and
 * comment to build each list row.
 */
package com.zalberio.aflibrary.book.models;

import android.content.Context;

import com.zalberio.afcommonlibrary.util.ErrorCallback;

import java.io.Serializable;

public final class BookReview implements Serializable {
    private String UserName;
    private String book_id;
    private String comment;
    private Long id;
    /**
     * Used as a star count when rows are built, one star per point; as a primitive it starts at 0,
     * and a negative value would make String.repeat throw.
     */
    private int rating;
    private int ProductId;
    public boolean isValid(Context context, ErrorCallback errorCallback) {
        return false;
    }

    public final String getBook_id() {
        return this.book_id;
    }

    public final String getComment() {
        return this.comment;
    }

    public final Long getId() {
        return this.id;
    }

    public final int getProductId() {
        return this.ProductId;
    }

    public final int getRating() {
        return this.rating;
    }

    public final String getUserName() {
        return this.UserName;
    }

    public final void setBook_id(String book_id) {
        this.book_id = book_id;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setProductId(int productId) {
        this.ProductId = productId;
    }

    public final void setRating(int rating) {
        this.rating = rating;
    }

    public final void setUserName(String userName) {
        this.UserName = userName;
    }
}
