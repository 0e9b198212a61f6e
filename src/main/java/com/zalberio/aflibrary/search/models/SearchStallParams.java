/*
 * Holds the parameters for stall searches: the term and ordering required by SearchableParams,
 * plus an event id with its own accessors. Every field starts null, and the class gives no summary
 * text.
 */
package com.zalberio.aflibrary.search.models;

import com.zalberio.afcommonlibrary.models.OrderType;
import com.zalberio.afcommonlibrary.models.SearchableParams;

public final class SearchStallParams implements SearchableParams {

    /**
     * This is not part of SearchableParams, so only code holding the concrete type can set or read
     * it.
     */
    private String event_id;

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

    /**
     * These are declared after the getters that use them, which is legal because field order does
     * not matter to methods.
     */
    private String order_by;
    private OrderType order_type;
    private String term;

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

    public final void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public final String getEvent_id() {
        return this.event_id;
    }

    @Override
    public String showMessage(int foundResults) {
        // Stall searches give no summary text, so callers get null for any count.
        return null;
    }

    @Override
    public String toUrlQueryString(String url) {
        // URL building is delegated to the interface's shared default, which is passed this object
        // and the base URL.
        return SearchableParams.DefaultImpls.toUrlQueryString(this, url);
    }
}
