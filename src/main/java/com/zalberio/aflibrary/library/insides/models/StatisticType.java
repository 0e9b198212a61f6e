/*
 * Three period granularities in declaration order, Daily, Monthly, Yearly, with ordinals 0, 1 and
 * 2.
 */
package com.zalberio.aflibrary.library.insides.models;

public enum StatisticType {
    Daily, Monthly, Yearly
}
