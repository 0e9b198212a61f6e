/*
 * Holds the term and ordering, meaning a field name and an OrderType, for author searches through
 * the SearchableParams interface. Every field starts null until set.
 */
package com.zalberio.aflibrary.search.models;

import com.zalberio.afcommonlibrary.models.OrderType;
import com.zalberio.afcommonlibrary.models.SearchableParams;

public final class AuthorSearchParams implements SearchableParams {
    private String order_by;
    private OrderType order_type;
    private String term;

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
        // Author searches give no summary text, so callers get null for any count.
        return null;
    }

    @Override
    public String toUrlQueryString(String url) {
        // URL building is delegated to the interface's shared default, which is passed this object
        // and the base URL.
        return SearchableParams.DefaultImpls.toUrlQueryString(this, url);
    }
}
