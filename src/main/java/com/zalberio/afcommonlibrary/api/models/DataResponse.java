/*
 * Holds an API response envelope made of a status, a message and a payload of type T. Each field
 * starts as null and changes only through its own setter.
 */
package com.zalberio.afcommonlibrary.api.models;

import java.io.Serializable;

public final class DataResponse<T> implements Serializable {

    private String message;
    private APIStatus status;

    private T data;

    public final T getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public final APIStatus getStatus() {
        return status;
    }

    public final void setData(final T data) {
        this.data = data;
    }

    public final void setMessage(final String message) {
        this.message = message;
    }

    public final void setStatus(final APIStatus status) {
        this.status = status;
    }
}
