/*
 * Builds six display lists of label/value items from four period statistics: today, yesterday,
 * this month and last month. There is one list per measure: books issued, requested, collected and
 * finished, and members requested and joined. load clears every list and then, if given a Context,
 * fills in each period in that fixed order. Each item gets its label from a string resource, the
 * matching count, LibraryInsideStatisticsFragment as its class and the matching DateRangeType. A
 * period whose statistic is still null after its runIfNull call is skipped. The getters hand out
 * the live lists, so a list a caller holds changes in place whenever load runs again.
 */
package com.zalberio.aflibrary.library.insides.models;

import android.content.Context;

import com.zalberio.afcommonlibrary.extensions.NullChecksKt;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.library.insides.statistics.LibraryInsideStatisticsFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;
import java.util.ArrayList;

public final class LibraryInsideAtAGlance implements Serializable {
    /**
     * The four per-period statistics; the only assignments this class makes to them are the
     * runIfNull callbacks in load, which store a fresh all-zero LibraryInsideStatistic.
     */
    private LibraryInsideStatistic today_statistic;
    private LibraryInsideStatistic yesterday_statistic;
    private LibraryInsideStatistic this_month_statistic;
    private LibraryInsideStatistic last_month_statistic;

    /**
     * One list per measure; each is final and built once, so load refills the same objects and
     * every getter keeps returning the same instance.
     */
    private final ArrayList<LabelValueItem> bookIssuedStatistics = new ArrayList<>();
    private final ArrayList<LabelValueItem> bookRequestedStatistics = new ArrayList<>();
    private final ArrayList<LabelValueItem> bookCollectedStatistics = new ArrayList<>();
    private final ArrayList<LabelValueItem> bookFinishedStatistics = new ArrayList<>();
    private final ArrayList<LabelValueItem> memberRequestedStatistics = new ArrayList<>();
    private final ArrayList<LabelValueItem> memberJoinedStatistics = new ArrayList<>();

    /**
     * Returns the field itself, so an add or remove by a caller changes this object's state until
     * the next load clears it.
     */
    public final ArrayList<LabelValueItem> getBookCollectedStatistics() {
        return bookCollectedStatistics;
    }

    public final ArrayList<LabelValueItem> getBookFinishedStatistics() {
        return bookFinishedStatistics;
    }

    public final ArrayList<LabelValueItem> getBookIssuedStatistics() {
        return bookIssuedStatistics;
    }

    public final ArrayList<LabelValueItem> getBookRequestedStatistics() {
        return bookRequestedStatistics;
    }

    public final ArrayList<LabelValueItem> getMemberJoinedStatistics() {
        return memberJoinedStatistics;
    }

    public final ArrayList<LabelValueItem> getMemberRequestedStatistics() {
        return memberRequestedStatistics;
    }

    /**
     * Rebuilds all six lists. With a non-null context and all four statistics present, each list
     * ends with four items in the order Today, Yesterday, ThisMonth, LastMonth. With a null
     * context every list ends empty, because clearing happens before the context check.
     */
    public final void load(Context context) {
        // Clearing first keeps repeated calls from piling up; without it a second load would leave
        // eight items per list.
        bookIssuedStatistics.clear();
        bookRequestedStatistics.clear();
        bookCollectedStatistics.clear();
        bookFinishedStatistics.clear();
        memberRequestedStatistics.clear();
        memberJoinedStatistics.clear();

        // Labels come from string resources and need a Context, so without one nothing is added.
        if (context != null) {
            // The callback stores a new statistic whose counts are all 0 and whose dated_at is
            // null, so the period still shows with zero values; whether the callback runs is
            // decided by runIfNull.
            NullChecksKt.runIfNull(today_statistic, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    createTodayStatistic();
                    return Unit.INSTANCE;
                }

                private final void createTodayStatistic() {
                    today_statistic = new LibraryInsideStatistic();
                }
            });

            // Guards the case where the field is still null; otherwise each of the six lists gets
            // exactly one Today item, and each count must go to its own list, for example
            // getTotal_book_issued to bookIssuedStatistics.
            if (today_statistic != null) {
                // Label from the today string resource, value from the statistic,
                // LibraryInsideStatisticsFragment as the class the item carries, and
                // DateRangeType.Today as its range.
                bookIssuedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.today), today_statistic.getTotal_book_issued(), LibraryInsideStatisticsFragment.class, DateRangeType.Today));
                bookRequestedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.today), today_statistic.getTotal_book_requested(), LibraryInsideStatisticsFragment.class, DateRangeType.Today));
                bookCollectedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.today), today_statistic.getTotal_book_collected(), LibraryInsideStatisticsFragment.class, DateRangeType.Today));
                bookFinishedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.today), today_statistic.getTotal_book_finished(), LibraryInsideStatisticsFragment.class, DateRangeType.Today));
                memberRequestedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.today), today_statistic.getTotal_member_requested(), LibraryInsideStatisticsFragment.class, DateRangeType.Today));
                memberJoinedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.today), today_statistic.getTotal_member_joined(), LibraryInsideStatisticsFragment.class, DateRangeType.Today));
            }

            // Same pattern for yesterday; its items land second in each list because this block
            // follows the today block.
            NullChecksKt.runIfNull(yesterday_statistic, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    createYesterdayStatistic();
                    return Unit.INSTANCE;
                }

                private final void createYesterdayStatistic() {
                    yesterday_statistic = new LibraryInsideStatistic();
                }
            });

            if (yesterday_statistic != null) {
                bookIssuedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.yesterday), yesterday_statistic.getTotal_book_issued(), LibraryInsideStatisticsFragment.class, DateRangeType.Yesterday));
                bookRequestedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.yesterday), yesterday_statistic.getTotal_book_requested(), LibraryInsideStatisticsFragment.class, DateRangeType.Yesterday));
                bookCollectedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.yesterday), yesterday_statistic.getTotal_book_collected(), LibraryInsideStatisticsFragment.class, DateRangeType.Yesterday));
                bookFinishedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.yesterday), yesterday_statistic.getTotal_book_finished(), LibraryInsideStatisticsFragment.class, DateRangeType.Yesterday));
                memberRequestedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.yesterday), yesterday_statistic.getTotal_member_requested(), LibraryInsideStatisticsFragment.class, DateRangeType.Yesterday));
                memberJoinedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.yesterday), yesterday_statistic.getTotal_member_joined(), LibraryInsideStatisticsFragment.class, DateRangeType.Yesterday));
            }

            // This month's items come third; the this_month label and DateRangeType.ThisMonth must
            // stay paired, or an item would show one period's label with another period's range.
            NullChecksKt.runIfNull(this_month_statistic, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    createThisMonthStatistic();
                    return Unit.INSTANCE;
                }

                private final void createThisMonthStatistic() {
                    this_month_statistic = new LibraryInsideStatistic();
                }
            });

            if (this_month_statistic != null) {
                bookIssuedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.this_month), this_month_statistic.getTotal_book_issued(), LibraryInsideStatisticsFragment.class, DateRangeType.ThisMonth));
                bookRequestedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.this_month), this_month_statistic.getTotal_book_requested(), LibraryInsideStatisticsFragment.class, DateRangeType.ThisMonth));
                bookCollectedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.this_month), this_month_statistic.getTotal_book_collected(), LibraryInsideStatisticsFragment.class, DateRangeType.ThisMonth));
                bookFinishedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.this_month), this_month_statistic.getTotal_book_finished(), LibraryInsideStatisticsFragment.class, DateRangeType.ThisMonth));
                memberRequestedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.this_month), this_month_statistic.getTotal_member_requested(), LibraryInsideStatisticsFragment.class, DateRangeType.ThisMonth));
                memberJoinedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.this_month), this_month_statistic.getTotal_member_joined(), LibraryInsideStatisticsFragment.class, DateRangeType.ThisMonth));
            }

            // Last month is handled last, so when present its item sits at the end of each list.
            NullChecksKt.runIfNull(last_month_statistic, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    createLastMonthStatistic();
                    return Unit.INSTANCE;
                }

                private final void createLastMonthStatistic() {
                    last_month_statistic = new LibraryInsideStatistic();
                }
            });

            if (last_month_statistic != null) {
                bookIssuedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.last_month), last_month_statistic.getTotal_book_issued(), LibraryInsideStatisticsFragment.class, DateRangeType.LastMonth));
                bookRequestedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.last_month), last_month_statistic.getTotal_book_requested(), LibraryInsideStatisticsFragment.class, DateRangeType.LastMonth));
                bookCollectedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.last_month), last_month_statistic.getTotal_book_collected(), LibraryInsideStatisticsFragment.class, DateRangeType.LastMonth));
                bookFinishedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.last_month), last_month_statistic.getTotal_book_finished(), LibraryInsideStatisticsFragment.class, DateRangeType.LastMonth));
                memberRequestedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.last_month), last_month_statistic.getTotal_member_requested(), LibraryInsideStatisticsFragment.class, DateRangeType.LastMonth));
                memberJoinedStatistics.add(new LabelValueItem(context.getString(ResourceIdGroupTwo.last_month), last_month_statistic.getTotal_member_joined(), LibraryInsideStatisticsFragment.class, DateRangeType.LastMonth));
            }
        }
    }
}
