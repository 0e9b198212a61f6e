/*
 * Search criteria made of a free-text term, a sort field and direction, and a list of role ids.
 * They are exposed through the SearchableParams interface so shared code can read them and build a
 * query string.
 */
package com.zalberio.aflibrary.library.models;

import com.zalberio.afcommonlibrary.models.OrderType;
import com.zalberio.afcommonlibrary.models.SearchableParams;

import java.util.List;

public final class MemberSearchParams implements SearchableParams {

    private String term;
    private String order_by;
    private OrderType order_type;

    /**
     * Sits outside the interface's term and order accessors; whether it reaches the query string
     * depends on DefaultImpls.
     */
    private List<String> role_ids;

    public final List<String> getRole_ids() {
        return role_ids;
    }

    public final void setRole_ids(List<String> role_ids) {
        this.role_ids = role_ids;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String value) {
        term = value;
    }

    public String getOrder_by() {
        return order_by;
    }

    public void setOrder_by(String value) {
        order_by = value;
    }

    public OrderType getOrder_type() {
        return order_type;
    }

    public void setOrder_type(OrderType value) {
        order_type = value;
    }

    @Override
    public String showMessage(int value) {
        // Returns null for every value.
        return null;
    }

    @Override
    public String toUrlQueryString(String url) {
        // Builds the query string through the interface's DefaultImpls helper, passing this
        // instance as the source of the parameters.
        return SearchableParams.DefaultImpls.toUrlQueryString(this, url);
    }
}
