package com.zalberio.aflibrary;

/**
 * Layout resources of this library, by name.
 */
public final class LayoutIds {
    public static final int fragment_library_member = R.layout.fragment_library_member;
    public static final int fragment_library_member_tabs = R.layout.fragment_library_member_tabs;
    public static final int fragment_library_members = R.layout.fragment_library_members;
    public static final int libraryFragment = R.layout.library_fragment;
    public static final int roleSelectFragment = R.layout.role_select_fragment;
    public static final int activityCommentList = R.layout.activity_comment_list;
    public static final int activityCreateOrEditPost = R.layout.activity_create_or_edit_post;
    public static final int activityLikeList = R.layout.activity_like_list;
    public static final int fragmentNewsFeed = R.layout.fragment_news_feed;
    public static final int fragmentPostList = R.layout.fragment_post_list;
    public static final int fragmentSearchBookList = R.layout.fragment_search_book_list;
    public static final int fragmentSuggestedLibraries = R.layout.fragment_suggested_libraries;
    public static final int itemSuggestedLibrary = R.layout.item_suggested_library;
    public static final int otcDialogLayout = R.layout.otc_dialog_layout;
    public static final int passwordResetLayout = R.layout.password_reset_layout;
    public static final int postImagePreview = R.layout.post_image_preview;
    public static final int startADiscussion = R.layout.start_adiscussion;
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
