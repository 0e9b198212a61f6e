/*
 * Gives the two sort directions, ascending and descending.
 */
package com.zalberio.afcommonlibrary.models;

public enum OrderType {
    ASC,
    DESC
}
