/*
 * Gson reads and writes each constant through its @SerializedName value instead of the constant
 * name.
 */
package com.zalberio.aflibrary.library.membertype.models;

import com.google.gson.annotations.SerializedName;

public enum RecurrentFrequency {
    @SerializedName("") None,

    @SerializedName("1") Monthly,

    @SerializedName("3") Quarterly,

    @SerializedName("6") HalfYearly,

    @SerializedName("12") Yearly
}
