/*
 * Lists blood groups, each with a display label, and maps them to and from text. Gson reads and
 * writes the @SerializedName strings in JSON, while value() and toString() return the label given
 * to the constructor. fromValue in the companion turns a string back into a constant through Gson.
 */
package com.zalberio.afcommonlibrary.models;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Type;

public enum BloodGroup {

    /**
     * Select is the only constant whose label, Unknown, differs from its serialized name, which is
     * the empty string.
     */
    @SerializedName("")
    Select("Unknown"),

    @SerializedName("A+")
    APlus("A+"),
    @SerializedName("O+")

    OPlus("O+"),
    @SerializedName("B+")

    BPlus("B+"),
    @SerializedName("AB+")

    ABPlus("AB+"),
    @SerializedName("A-") AMinus("A-"),
    @SerializedName("O-") OMinus("O-"),
    @SerializedName("B-") BMinus("B-"),
    @SerializedName("AB-") ABMinus("AB-");

    private final String groupName;

    private BloodGroup(String groupName) {
        this.groupName = groupName;
    }

    public final String value() {
        return groupName;
    }

    @Override
    @NotNull
    public String toString() {
        return groupName;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Parses the text with Gson as an enum value, so it is matched against the serialized
         * names and not the constant names. Any exception is printed, and the method then returns
         * null instead of throwing.
         */
        @Nullable
        public final BloodGroup fromValue(@NotNull String value) {
            Intrinsics.checkNotNullParameter(value, "value");
            try {
                Type type = new TypeToken<BloodGroup>() {
                }.getType();
                return (BloodGroup) new Gson().fromJson(value, type);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
