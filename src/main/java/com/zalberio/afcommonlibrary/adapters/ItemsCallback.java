/*
 * Declares a single callback that receives a list of items of type T.
 */
package com.zalberio.afcommonlibrary.adapters;

import java.util.List;

public interface ItemsCallback<T> {
    void submitItems(final List<? extends T> items);
}
