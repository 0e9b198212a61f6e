/*
 * Search filter for book requests by library, date range and term, with ordering, turned into a
 * URL query through SearchableParams.DefaultImpls. Every field starts null, so a fresh instance
 * holds no filter values.
 */
package com.zalberio.aflibrary.library.models;

import com.zalberio.afcommonlibrary.models.OrderType;
import com.zalberio.afcommonlibrary.models.SearchableParams;

public final class LibraryBookRequestSearchParams implements SearchableParams {
    private String from_date;
    private String library_id;
    private String order_by;
    private OrderType order_type;
    private String term;
    private String to_date;

    public final String getFrom_date() { return from_date; }
    public final String getLibrary_id() { return library_id; }
    public String getOrder_by() { return order_by; }
    public OrderType getOrder_type() { return order_type; }
    public String getTerm() { return term; }
    public final String getTo_date() { return to_date; }

    public final void setFrom_date(String from_date) { this.from_date = from_date; }
    public final void setLibrary_id(String library_id) { this.library_id = library_id; }
    public void setOrder_by(String order_by) { this.order_by = order_by; }
    public void setOrder_type(OrderType order_type) { this.order_type = order_type; }
    public void setTerm(String term) { this.term = term; }
    public final void setTo_date(String to_date) { this.to_date = to_date; }

    @Override
    public String showMessage(int it) {
        return null;
    }

    @Override
    public String toUrlQueryString(String s) {
        return SearchableParams.DefaultImpls.toUrlQueryString(this, s);
    }
}
