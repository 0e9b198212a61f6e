/*
 * Holds a search term and an ordering (order_by and order_type) as a SearchableParams
 * implementation. toUrlQueryString passes this object to the interface's shared DefaultImpls
 * implementation instead of building a query itself.
 */
package com.zalberio.aflibrary.blooddonor.models;

import com.zalberio.afcommonlibrary.models.OrderType;
import com.zalberio.afcommonlibrary.models.SearchableParams;

public final class BloodDonorSearchParams implements SearchableParams {
    private String order_by;
    private OrderType order_type;
    private String term;

    @Override
    public String getTerm() {
        return term;
    }

    @Override
    public void setTerm(String term) {
        this.term = term;
    }

    @Override
    public OrderType getOrder_type() {
        return order_type;
    }

    @Override
    public void setOrder_type(OrderType orderType) {
        order_type = orderType;
    }

    @Override
    public String getOrder_by() {
        return order_by;
    }

    @Override
    public void setOrder_by(String orderBy) {
        order_by = orderBy;
    }

    @Override
    public String showMessage(int i) {
        // Returns null for every index, so this type supplies no message.
        return null;
    }

    @Override
    public String toUrlQueryString(String s) {
        // Passes this instance and s on unchanged, so the query string comes entirely from the
        // interface's shared implementation.
        return SearchableParams.DefaultImpls.toUrlQueryString(this, s);
    }
}
