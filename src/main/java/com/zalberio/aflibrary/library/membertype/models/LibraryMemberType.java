/*
 * Holds one membership tier of a library: its fees, an optional age band, borrowing limits and how
 * often the recurring fee repeats. It has plain getters and setters and no checks between fields.
 * Every field type is Serializable (boxed numbers, String, an enum, int), so Java serialization of
 * an instance succeeds.
 */
package com.zalberio.aflibrary.library.membertype.models;

import java.io.Serializable;

public final class LibraryMemberType implements Serializable {
    /**
     * Numeric settings are boxed, so an absent value stays null instead of becoming 0; callers
     * must null-check before unboxing.
     */
    private Double admission_fee;
    private String description;
    private String id;
    private String library_id;
    private Integer max_age;
    private Integer max_days_to_read_book;
    private Integer max_price_to_read_book;
    /**
     * Nothing here keeps min_age at or below max_age, or either one non-negative; the setters
     * accept any values.
     */
    private Integer min_age;
    private String name;
    private Double recurrent_fee;
    /**
     * Typed as RecurrentFrequency, so its JSON form is the enum's annotated string rather than the
     * constant name.
     */
    private RecurrentFrequency recurrent_frequency_month;
    private Double refundable_security_fee;
    /**
     * Unlike the other numbers this is a primitive, so it reads 0 when never set.
     */
    private int sort_order;

    public final Double getAdmission_fee() { return admission_fee; }
    public final String getDescription() { return description; }
    public final String getId() { return id; }
    public final String getLibrary_id() { return library_id; }
    public final Integer getMax_age() { return max_age; }
    public final Integer getMax_days_to_read_book() { return max_days_to_read_book; }
    public final Integer getMax_price_to_read_book() { return max_price_to_read_book; }
    public final Integer getMin_age() { return min_age; }
    public final String getName() { return name; }
    public final Double getRecurrent_fee() { return recurrent_fee; }
    public final RecurrentFrequency getRecurrent_frequency_month() { return recurrent_frequency_month; }
    public final Double getRefundable_security_fee() { return refundable_security_fee; }
    public final int getSort_order() { return sort_order; }

    public final void setAdmission_fee(Double value) { admission_fee = value; }
    public final void setDescription(String value) { description = value; }
    public final void setId(String value) { id = value; }
    public final void setLibrary_id(String value) { library_id = value; }
    public final void setMax_age(Integer value) { max_age = value; }
    public final void setMax_days_to_read_book(Integer value) { max_days_to_read_book = value; }
    public final void setMax_price_to_read_book(Integer value) { max_price_to_read_book = value; }
    public final void setMin_age(Integer value) { min_age = value; }
    public final void setName(String value) { name = value; }
    public final void setRecurrent_fee(Double value) { recurrent_fee = value; }
    public final void setRecurrent_frequency_month(RecurrentFrequency value) { recurrent_frequency_month = value; }
    public final void setRefundable_security_fee(Double value) { refundable_security_fee = value; }
    public final void setSort_order(int value) { sort_order = value; }
}
