package com.zalberio.aflibrary;

/**
 * Layout resources of this library, by name.
 */
public final class LayoutIds {
    public static final int eventDetailFragment = R.layout.event_detail_fragment;
    public static final int eventListItem = R.layout.event_list_item;
    public static final int fragmentRatingSummary1 = R.layout.fragment_rating_summary1;
    public static final int fragmentRatingSummary2 = R.layout.fragment_rating_summary2;
    public static final int fragmentReviewList = R.layout.fragment_review_list;
    public static final int fragmentStallDetail = R.layout.fragment_stall_detail;
    public static final int fragmentStallMap = R.layout.fragment_stall_map;
    public static final int fragment_author_bio = R.layout.fragment_author_bio;
    public static final int fragment_author_pager = R.layout.fragment_author_pager;
}
