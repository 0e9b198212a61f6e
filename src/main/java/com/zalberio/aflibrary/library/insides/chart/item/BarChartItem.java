/*
 * Holds one bar's label and value, and can be written to and rebuilt from an Android Parcel.
 * Equality and hashing cover both fields.
 */
package com.zalberio.aflibrary.library.insides.chart.item;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BarChartItem implements Parcelable {
    /**
     * Parcelable requires this public static field; it rebuilds items through the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator(null);
    /**
     * Read by the chart formatters as a yyyy-MM-dd date; may be null.
     */
    private final String label;
    private final float value;

    public BarChartItem(String str, float f2) {
        this.label = str;
        this.value = f2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BarChartItem)) {
            return false;
        }
        BarChartItem barChartItem = (BarChartItem) obj;
        // Float.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ, which
        // matches the floatToIntBits hash.
        return Intrinsics.areEqual(this.label, barChartItem.label) && Intrinsics.areEqual(Float.valueOf(this.value), Float.valueOf(barChartItem.value));
    }

    public final String getLabel() {
        return this.label;
    }

    public final float getValue() {
        return this.value;
    }

    public int hashCode() {
        String str = this.label;
        // A null label hashes as 0; the 31 multiplier then combines it with the value's bits.
        return ((str == null ? 0 : str.hashCode()) * 31) + Float.floatToIntBits(this.value);
    }

    @Override
    public String toString() {
        return "BarChartItem(label=" + this.label + ", value=" + this.value + ")";
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i2) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        // The write order, string then float, must match the read order in the Parcel constructor.
        parcel.writeString(this.label);
        parcel.writeFloat(this.value);
    }

    public BarChartItem(Parcel parcel) {
        this(parcel.readString(), parcel.readFloat());
    }

    public static final class Creator implements Parcelable.Creator<BarChartItem> {
        private Creator() {
        }

        /**
         * Public entry point used to build CREATOR; the marker argument is ignored.
         */
        public Creator(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public BarChartItem createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new BarChartItem(parcel);
        }

        @Override
        public BarChartItem[] newArray(int i2) {
            return new BarChartItem[i2];
        }
    }
}
