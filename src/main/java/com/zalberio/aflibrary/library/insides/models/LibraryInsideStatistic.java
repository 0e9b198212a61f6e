/*
 * Holds one period's counts as longs: books requested, issued, finished and collected, and members
 * requested and joined, plus a dated_at string, with plain getters and setters. It can travel
 * through an Android Parcel. writeToParcel writes the seven fields in a fixed order, and the
 * Parcel constructor, reached through CREATOR.createFromParcel, reads them back in that same
 * order.
 */
package com.zalberio.aflibrary.library.insides.models;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public final class LibraryInsideStatistic implements Serializable, Parcelable {
    public static final CREATOR CREATOR = new CREATOR(null);
    private long total_book_requested;
    private long total_book_issued;
    private long total_book_finished;
    private long total_book_collected;
    private long total_member_requested;
    private long total_member_joined;
    private String dated_at;

    /**
     * Leaves every count at 0 and dated_at null; LibraryInsideAtAGlance.load uses such an instance
     * to stand in for a missing period.
     */
    public LibraryInsideStatistic() {
    }

    /**
     * Reads must mirror writeToParcel exactly: requested, issued, finished, collected, member
     * requested, member joined, then dated_at. Swapping two readLong calls would silently move one
     * count into another field.
     */
    public LibraryInsideStatistic(final Parcel parcel) {


        total_book_requested = parcel.readLong();

        total_book_issued = parcel.readLong();

        total_book_finished = parcel.readLong();

        total_book_collected = parcel.readLong();

        total_member_requested = parcel.readLong();

        total_member_joined = parcel.readLong();

        dated_at = parcel.readString();

    }

    /**
     * 0 means no special contents, such as file descriptors, are flattened into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public final String getDated_at() {
        return dated_at;
    }

    public final long getTotal_book_collected() {
        return total_book_collected;
    }

    public final long getTotal_book_finished() {
        return total_book_finished;
    }

    public final long getTotal_book_issued() {
        return total_book_issued;
    }

    public final long getTotal_book_requested() {
        return total_book_requested;
    }

    public final long getTotal_member_joined() {
        return total_member_joined;
    }

    public final long getTotal_member_requested() {
        return total_member_requested;
    }

    public final void setDated_at(String dated_at) {
        this.dated_at = dated_at;
    }

    public final void setTotal_book_collected(long total_book_collected) {
        this.total_book_collected = total_book_collected;
    }

    public final void setTotal_book_finished(long total_book_finished) {
        this.total_book_finished = total_book_finished;
    }

    public final void setTotal_book_issued(long total_book_issued) {
        this.total_book_issued = total_book_issued;
    }

    public final void setTotal_book_requested(long total_book_requested) {
        this.total_book_requested = total_book_requested;
    }

    public final void setTotal_member_joined(long total_member_joined) {
        this.total_member_joined = total_member_joined;
    }

    public final void setTotal_member_requested(long total_member_requested) {
        this.total_member_requested = total_member_requested;
    }

    /**
     * Changing this order or adding a field needs the same change in the Parcel constructor, since
     * a Parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(total_book_requested);

        parcel.writeLong(total_book_issued);

        parcel.writeLong(total_book_finished);

        parcel.writeLong(total_book_collected);

        parcel.writeLong(total_member_requested);

        parcel.writeLong(total_member_joined);

        parcel.writeString(dated_at);

    }

    /**
     * Android looks up the public static CREATOR field to rebuild instances; the constructor
     * taking DefaultConstructorMarker only delegates to the private one, so the field can be
     * created with null.
     */
    public static final class CREATOR implements Parcelable.Creator<LibraryInsideStatistic> {
        private CREATOR() {
        }

        public CREATOR(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public LibraryInsideStatistic createFromParcel(Parcel parcel) {

            return new LibraryInsideStatistic(parcel);
        }

        /**
         * Returns an array of i null slots for the Parcel machinery to fill.
         */
        @Override
        public LibraryInsideStatistic[] newArray(int i) {
            return new LibraryInsideStatistic[i];
        }
    }
}
