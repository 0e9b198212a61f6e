/*
 * Holds event search criteria: a free-text term, a sort field, a sort direction and a library id,
 * exposed through SearchableParams. toUrlQueryString hands this object to
 * SearchableParams.DefaultImpls, the static holder for the interface's default body, so the shared
 * code builds the query from these getters.
 */
package com.zalberio.aflibrary.event.models;

import com.zalberio.afcommonlibrary.models.OrderType;
import com.zalberio.afcommonlibrary.models.SearchableParams;

public final class EventSearchParams implements SearchableParams {
    /**
     * library_id has only class-level accessors and no SearchableParams override, unlike the other
     * three fields.
     */
    private String library_id;
    private String order_by;
    private OrderType order_type;
    private String term;

    public final String getLibrary_id() {
        return this.library_id;
    }

    @Override // com.zalberio.afcommonlibrary.models.SearchableParams
    public String getOrder_by() {
        return this.order_by;
    }

    @Override // com.zalberio.afcommonlibrary.models.SearchableParams
    public OrderType getOrder_type() {
        return this.order_type;
    }

    @Override // com.zalberio.afcommonlibrary.models.SearchableParams
    public String getTerm() {
        return this.term;
    }

    public final void setLibrary_id(String library_id) {
        this.library_id = library_id;
    }

    @Override // com.zalberio.afcommonlibrary.models.SearchableParams
    public void setOrder_by(String order_by) {
        this.order_by = order_by;
    }

    @Override // com.zalberio.afcommonlibrary.models.SearchableParams
    public void setOrder_type(OrderType orderType) {
        this.order_type = orderType;
    }

    @Override // com.zalberio.afcommonlibrary.models.SearchableParams
    public void setTerm(String term) {
        this.term = term;
    }

    /**
     * Returns null for every index.
     */
    @Override // com.zalberio.afcommonlibrary.models.SearchableParams
    public String showMessage(int index) {
        return null;
    }

    @Override // com.zalberio.afcommonlibrary.models.SearchableParams
    public String toUrlQueryString(String prefix) {
        // Passes this so the shared default implementation can read the values set on this
        // instance.
        return SearchableParams.DefaultImpls.toUrlQueryString(this, prefix);
    }
}
