/*
 * Prices a book by cover price and percentage discount, and keeps a drawable resource id for its
 * cover. The only derived value is getSellingPrice.
 */
package com.zalberio.aflibrary.event.models;

public final class FairBook {
    private double coverPrice;
    private int coverResId;
    private int discountInPercent;

    public final double getCoverPrice() {
        return this.coverPrice;
    }

    public final int getCoverResId() {
        return this.coverResId;
    }

    public final int getDiscountInPercent() {
        return this.discountInPercent;
    }

    public final double getSellingPrice() {
        double coverPrice = this.coverPrice;
        // Subtracts discount percent of the cover price. For example, cover 200.0 at 15 gives
        // 200.0 - 15 * 200.0 / 100 = 170.0. The discount is not clamped to 0..100.
        return coverPrice - (((double)this.discountInPercent * coverPrice) / (double)100.0f);
    }

    public final void setCoverPrice(double coverPrice) {
        this.coverPrice = coverPrice;
    }

    public final void setCoverResId(int coverResId) {
        this.coverResId = coverResId;
    }

    public final void setDiscountInPercent(int discountInPercent) {
        this.discountInPercent = discountInPercent;
    }
}
