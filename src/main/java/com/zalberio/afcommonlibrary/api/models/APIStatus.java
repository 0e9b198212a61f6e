/*
 * Lists the values that an API response's status field can take.
 */
package com.zalberio.afcommonlibrary.api.models;

public enum APIStatus {
    OK,
    FAILED,
    UNAUTHORIZED,
    NOT_FOUND,
    OTC_GENERATED,
    OTC_REJECTED,
    ERROR,
    FORBIDDEN,
}
