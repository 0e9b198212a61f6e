/*
 * Names the two genders and resolves each one to a localized label. Gson writes and reads the
 * short codes in @SerializedName. getString looks up the string resource held by the constant
 * through the given Context and fails fast on a null context.
 */
package com.zalberio.afcommonlibrary.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.zalberio.afcommonlibrary.StringIds;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public enum Gender {

    @SerializedName("m") Male(StringIds.male),
    @SerializedName("f") Female(StringIds.female);

    private final int stringResId;

    private Gender(int stringResId) {
        this.stringResId = stringResId;
    }

    @NotNull
    public final String getString(@NotNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String string = context.getString(stringResId);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(stringResId)");
        return string;
    }

}
