/*
 * Declares adding, position-based reading and removal of items of one type.
 */
package com.zalberio.afcommonlibrary.adapters;

public interface ItemCollection<T> {

    void addItem(final T item);

    T getItem(final int position);

    void removeItem(final T item);
}
