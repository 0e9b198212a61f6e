/*
 * Lists visibility levels, which Gson serializes as the strings in their annotations.
 */
package com.zalberio.afcommonlibrary.models;

import com.google.gson.annotations.SerializedName;

public enum Visibility {

    @SerializedName("0") Public,

    @SerializedName("1") Private,

    @SerializedName("2") Secret,

    @SerializedName("4") OnlyForMe
}
