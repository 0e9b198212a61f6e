/*
 * Search filter for book issues, covering a book id, a date range, a term, ordering, and collected
 * and reading flags. It is turned into a URL query through SearchableParams.DefaultImpls.
 */
package com.zalberio.aflibrary.library.models;

import com.zalberio.afcommonlibrary.models.OrderType;
import com.zalberio.afcommonlibrary.models.SearchableParams;

public final class LibraryBookIssueSearchParams implements SearchableParams {
    private String book_id;
    private String from_date;
    /**
     * A fresh instance has is_collected false and is_reading true; as primitives both flags always
     * hold a value, unlike the string filters, which start null.
     */
    private boolean is_collected;
    private boolean is_reading = true;
    private String order_by;
    private OrderType order_type;
    private String term;
    private String to_date;

    public final String getBook_id() { return book_id; }
    public final String getFrom_date() { return from_date; }
    public String getOrder_by() { return order_by; }
    public OrderType getOrder_type() { return order_type; }
    public String getTerm() { return term; }
    public final String getTo_date() { return to_date; }
    public final boolean is_collected() { return is_collected; }
    public final boolean is_reading() { return is_reading; }

    public final void setBook_id(String value) { book_id = value; }
    public final void setFrom_date(String value) { from_date = value; }
    public void setOrder_by(String value) { order_by = value; }
    public void setOrder_type(OrderType value) { order_type = value; }
    public void setTerm(String value) { term = value; }
    public final void setTo_date(String value) { to_date = value; }
    public final void set_collected(boolean value) { is_collected = value; }
    public final void set_reading(boolean value) { is_reading = value; }

    @Override
    public String showMessage(int it) {
        return null;
    }

    @Override
    public String toUrlQueryString(String s) {
        return SearchableParams.DefaultImpls.toUrlQueryString(this, s);
    }
}
