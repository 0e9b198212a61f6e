/*
 * Holds a book in a flat, serializable form in which related records appear only as id strings,
 * filled by getJsonModel from a Book. Every field is a reference type with no initial value, so
 * each reads as null until its setter is called. Because price and total_pages are boxed, they too
 * can be null when the number is not known. The snake_case accessor names mirror the field names
 * exactly.
 */
package com.zalberio.aflibrary.book.models;

import java.io.Serializable;
import java.util.List;

public final class BookJsonModel implements Serializable {
    /**
     * Each id list is stored as the reference it was given, and the getters hand back that same
     * list, so changes made through it show up in this model.
     */
    private List<String> author_ids;
    private List<String> editor_ids;
    private List<String> genre_ids;
    private String id;
    /**
     * Price and its currency are set independently; nothing here ties a non-null price to a
     * non-null currency.
     */
    private Double price;
    private String price_currency;
    private String publisher_id;
    private List<String> tag_ids;
    private String title;
    private Integer total_pages;
    private List<String> translator_ids;

    public final List<String> getAuthor_ids() {
        return this.author_ids;
    }

    public final List<String> getEditor_ids() {
        return this.editor_ids;
    }

    public final List<String> getGenre_ids() {
        return this.genre_ids;
    }

    public final String getId() {
        return this.id;
    }

    public final Double getPrice() {
        return this.price;
    }

    public final String getPrice_currency() {
        return this.price_currency;
    }

    public final String getPublisher_id() {
        return this.publisher_id;
    }

    public final List<String> getTag_ids() {
        return this.tag_ids;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Integer getTotal_pages() {
        return this.total_pages;
    }

    public final List<String> getTranslator_ids() {
        return this.translator_ids;
    }

    public final void setAuthor_ids(List<String> author_ids) {
        this.author_ids = author_ids;
    }

    public final void setEditor_ids(List<String> editor_ids) {
        this.editor_ids = editor_ids;
    }

    public final void setGenre_ids(List<String> genre_ids) {
        this.genre_ids = genre_ids;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setPrice(Double price) {
        this.price = price;
    }

    public final void setPrice_currency(String price_currency) {
        this.price_currency = price_currency;
    }

    public final void setPublisher_id(String publisher_id) {
        this.publisher_id = publisher_id;
    }

    public final void setTag_ids(List<String> tag_ids) {
        this.tag_ids = tag_ids;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setTotal_pages(Integer total_pages) {
        this.total_pages = total_pages;
    }

    public final void setTranslator_ids(List<String> translator_ids) {
        this.translator_ids = translator_ids;
    }
}
