/*
 * Holds the parameters for book searches: the term and ordering required by SearchableParams, plus
 * optional author and publisher ids and an authorized flag. The extra fields have their own
 * getters and setters outside the interface.
 */
package com.zalberio.aflibrary.search.models;

import com.zalberio.afcommonlibrary.models.OrderType;
import com.zalberio.afcommonlibrary.models.SearchableParams;

public final class BookSearchParams implements SearchableParams {
    private String term;
    private String order_by;
    private OrderType order_type;
    /**
     * This is a primitive, so it defaults to false, while every other field starts null.
     */
    private boolean is_authorized;
    private String author_id;
    private String publisher_id;

    /**
     * Returns null unless setAuthor_id was called.
     */
    public final String getAuthor_id() {
        return this.author_id;
    }

    public final String getPublisher_id() {
        return this.publisher_id;
    }

    /**
     * The getter and setter drop the "is" prefix differently: is_authorized reads the flag,
     * set_authorized writes it.
     */
    public final boolean is_authorized() {
        return this.is_authorized;
    }

    public final void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public final void setPublisher_id(String publisher_id) {
        this.publisher_id = publisher_id;
    }

    public final void set_authorized(boolean is_authorized) {
        this.is_authorized = is_authorized;
    }

    @Override
    public String getOrder_by() {
        return this.order_by;
    }

    @Override
    public OrderType getOrder_type() {
        return this.order_type;
    }

    @Override
    public String getTerm() {
        return this.term;
    }

    @Override
    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    @Override
    public void setOrder_type(OrderType order_type) {
        this.order_type = order_type;
    }

    @Override
    public void setTerm(String term) {
        this.term = term;
    }

    @Override
    public String showMessage(int foundResults) {
        // Book searches give no summary text, so callers get null for any count.
        return null;
    }

    @Override
    public String toUrlQueryString(String url) {
        // URL building is delegated to the interface's shared default, which is passed this object
        // and the base URL.
        return SearchableParams.DefaultImpls.toUrlQueryString(this, url);
    }
}
