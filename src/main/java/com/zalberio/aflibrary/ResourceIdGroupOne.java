/*
 * Holds fixed int ids as compile-time constants, mostly in letter-keyed rows of a base value plus
 * Var0 and Var1 variants, followed by fields that alias R.layout entries. There are no methods and
 * no state: other code reads a field and passes the int wherever an id is expected. A literal
 * field is inlined into each class that reads it, so a changed number reaches a caller only after
 * that caller is recompiled. The literals follow one ascending order across their columns, so no
 * two literal fields in this class share a value.
 */
package com.zalberio.aflibrary;

/**
 * First group of resource ids.
 */
public final class ResourceIdGroupOne {

    /**
     * Read by value, the columns go lower base (2131427356–2131427421), upper base
     * (2131427422–2131427455), lower Var0, upper Var0, lower Var1, upper Var1, each rising letter
     * by letter; resIdA sits directly above resIdLowerZ (2131427421). Placing a new value inside
     * this order keeps it from matching another literal.
     */
    public static final int resIdA = 2131427422;
    /**
     * The upper Var0 column runs from 2131427494 here to 2131427525 at resIdZVar0, one above
     * resIdLowerZVar0 (2131427493).
     */
    public static final int resIdAVar0 = 2131427494;
    /**
     * The upper Var1 column starts at 2131427558, three above resIdLowerZVar1 (2131427555), and
     * ends at resIdTVar1.
     */
    public static final int resIdAVar1 = 2131427558;

    public static final int resIdB = 2131427423;
    public static final int resIdBVar0 = 2131427495;
    public static final int resIdBVar1 = 2131427559;

    /**
     * Steps between letters are not fixed: resIdB is 2131427423 and resIdC 2131427425, a step of
     * two, so a letter's id cannot be worked out from its neighbour and must be read from its own
     * field.
     */
    public static final int resIdC = 2131427425;
    public static final int resIdCVar0 = 2131427496;
    public static final int resIdCVar1 = 2131427560;

    public static final int resIdD = 2131427426;
    public static final int resIdDVar0 = 2131427497;
    public static final int resIdDVar1 = 2131427561;

    public static final int resIdE = 2131427427;
    public static final int resIdEVar0 = 2131427498;
    public static final int resIdEVar1 = 2131427563;

    public static final int resIdF = 2131427428;
    public static final int resIdFVar0 = 2131427499;
    public static final int resIdFVar1 = 2131427564;

    public static final int resIdG = 2131427429;
    public static final int resIdGVar0 = 2131427502;
    public static final int resIdGVar1 = 2131427566;

    public static final int resIdH = 2131427430;
    public static final int resIdHVar0 = 2131427503;
    public static final int resIdHVar1 = 2131427567;

    public static final int resIdI = 2131427431;
    public static final int resIdIVar0 = 2131427504;
    public static final int resIdIVar1 = 2131427568;

    public static final int resIdJ = 2131427433;
    public static final int resIdJVar0 = 2131427505;
    public static final int resIdJVar1 = 2131427569;

    public static final int resIdK = 2131427434;
    public static final int resIdKVar0 = 2131427508;
    public static final int resIdKVar1 = 2131427571;

    public static final int resIdL = 2131427436;
    public static final int resIdLVar0 = 2131427509;
    public static final int resIdLVar1 = 2131427573;

    public static final int resIdM = 2131427437;
    /**
     * A descriptive name takes the Var0 place of the M row; 2131427510 lies between resIdLVar0
     * (2131427509) and resIdNVar0 (2131427511), so the column order holds and callers reach this
     * value only by this name.
     */
    public static final int fragmentAuth = 2131427510;
    public static final int resIdMVar1 = 2131427574;

    public static final int resIdN = 2131427439;
    public static final int resIdNVar0 = 2131427511;
    public static final int resIdNVar1 = 2131427575;

    public static final int resIdO = 2131427440;
    public static final int resIdOVar0 = 2131427512;
    /**
     * Var1 jumps from 2131427575 at resIdNVar1 to 2131427641 here; the column still rises and no
     * literal in this class lies in between.
     */
    public static final int resIdOVar1 = 2131427641;

    public static final int resIdP = 2131427441;
    public static final int resIdPVar0 = 2131427513;
    public static final int resIdPVar1 = 2131427646;

    public static final int resIdQ = 2131427442;
    public static final int resIdQVar0 = 2131427514;
    public static final int resIdQVar1 = 2131427662;

    public static final int resIdR = 2131427443;
    public static final int resIdRVar0 = 2131427516;
    public static final int resIdRVar1 = 2131427666;

    public static final int resIdS = 2131427444;
    public static final int resIdSVar0 = 2131427518;
    public static final int resIdSVar1 = 2131427667;

    public static final int resIdT = 2131427447;
    public static final int resIdTVar0 = 2131427519;
    public static final int resIdTVar1 = 2131427669;

    /**
     * Rows U through Z declare only a base and a Var0, so these six letters have no Var1 field.
     */
    public static final int resIdU = 2131427448;
    public static final int resIdUVar0 = 2131427520;

    public static final int resIdV = 2131427450;
    public static final int resIdVVar0 = 2131427521;

    public static final int resIdW = 2131427451;
    public static final int resIdWVar0 = 2131427522;

    public static final int resIdX = 2131427452;
    public static final int resIdXVar0 = 2131427523;

    public static final int resIdY = 2131427453;
    public static final int resIdYVar0 = 2131427524;

    public static final int resIdZ = 2131427455;
    public static final int resIdZVar0 = 2131427525;

    /**
     * Lower-case rows hold the smallest numbers although they are listed after the upper-case
     * rows: resIdLowerA, 2131427356, is the lowest literal in the class.
     */
    public static final int resIdLowerA = 2131427356;
    /**
     * The lower Var0 column spans 2131427456 to 2131427493, wholly between the upper base and
     * upper Var0 columns.
     */
    public static final int resIdLowerAVar0 = 2131427456;
    /**
     * The lower Var1 column spans 2131427526 to 2131427555, between resIdZVar0 (2131427525) and
     * resIdAVar1 (2131427558).
     */
    public static final int resIdLowerAVar1 = 2131427526;

    public static final int resIdLowerB = 2131427357;
    public static final int resIdLowerBVar0 = 2131427457;
    public static final int resIdLowerBVar1 = 2131427527;

    public static final int resIdLowerC = 2131427359;
    public static final int resIdLowerCVar0 = 2131427459;
    public static final int resIdLowerCVar1 = 2131427528;

    public static final int resIdLowerD = 2131427360;
    public static final int resIdLowerDVar0 = 2131427461;
    public static final int resIdLowerDVar1 = 2131427529;

    public static final int resIdLowerE = 2131427363;
    public static final int resIdLowerEVar0 = 2131427463;
    public static final int resIdLowerEVar1 = 2131427530;

    public static final int resIdLowerF = 2131427364;
    public static final int resIdLowerFVar0 = 2131427464;
    public static final int resIdLowerFVar1 = 2131427531;

    public static final int resIdLowerG = 2131427365;
    public static final int resIdLowerGVar0 = 2131427465;
    public static final int resIdLowerGVar1 = 2131427532;

    public static final int resIdLowerH = 2131427366;
    public static final int resIdLowerHVar0 = 2131427466;
    public static final int resIdLowerHVar1 = 2131427533;

    public static final int resIdLowerI = 2131427371;
    public static final int resIdLowerIVar0 = 2131427468;
    /**
     * A descriptive name takes the Var1 place of row I; 2131427534 sits between resIdLowerHVar1
     * (2131427533) and resIdLowerJVar1 (2131427535).
     */
    public static final int fragmentResetPassword = 2131427534;

    public static final int resIdLowerJ = 2131427382;
    public static final int resIdLowerJVar0 = 2131427470;
    public static final int resIdLowerJVar1 = 2131427535;

    public static final int resIdLowerK = 2131427398;
    public static final int resIdLowerKVar0 = 2131427472;
    public static final int resIdLowerKVar1 = 2131427536;

    public static final int resIdLowerL = 2131427399;
    public static final int resIdLowerLVar0 = 2131427473;
    public static final int resIdLowerLVar1 = 2131427540;

    public static final int resIdLowerM = 2131427402;
    public static final int resIdLowerMVar0 = 2131427474;
    public static final int resIdLowerMVar1 = 2131427541;

    public static final int resIdLowerN = 2131427403;
    public static final int resIdLowerNVar0 = 2131427478;
    public static final int resIdLowerNVar1 = 2131427542;

    public static final int resIdLowerO = 2131427406;
    public static final int resIdLowerOVar0 = 2131427479;
    public static final int resIdLowerOVar1 = 2131427543;

    public static final int resIdLowerP = 2131427407;
    public static final int resIdLowerPVar0 = 2131427480;
    public static final int resIdLowerPVar1 = 2131427544;

    public static final int resIdLowerQ = 2131427408;
    public static final int resIdLowerQVar0 = 2131427481;
    public static final int resIdLowerQVar1 = 2131427545;

    /**
     * A descriptive name takes the base place of row R; 2131427409 lies between resIdLowerQ
     * (2131427408) and resIdLowerS (2131427410), while the row's Var0 and Var1 keep the LowerR
     * name.
     */
    public static final int fragmentAppVersion = 2131427409;
    public static final int resIdLowerRVar0 = 2131427483;
    public static final int resIdLowerRVar1 = 2131427546;

    public static final int resIdLowerS = 2131427410;
    public static final int resIdLowerSVar0 = 2131427484;
    public static final int resIdLowerSVar1 = 2131427547;

    public static final int resIdLowerT = 2131427411;
    public static final int resIdLowerTVar0 = 2131427485;
    public static final int resIdLowerTVar1 = 2131427548;

    public static final int resIdLowerU = 2131427412;
    public static final int resIdLowerUVar0 = 2131427486;
    /**
     * A descriptive name takes the Var1 place of row U; 2131427549 falls between resIdLowerTVar1
     * (2131427548) and resIdLowerVVar1 (2131427550).
     */
    public static final int fragmentLanguageSettings = 2131427549;

    public static final int resIdLowerV = 2131427417;
    public static final int resIdLowerVVar0 = 2131427487;
    public static final int resIdLowerVVar1 = 2131427550;

    public static final int resIdLowerW = 2131427418;
    public static final int resIdLowerWVar0 = 2131427489;
    public static final int resIdLowerWVar1 = 2131427552;

    public static final int resIdLowerX = 2131427419;
    public static final int resIdLowerXVar0 = 2131427490;
    public static final int resIdLowerXVar1 = 2131427553;

    public static final int resIdLowerY = 2131427420;
    public static final int resIdLowerYVar0 = 2131427492;
    public static final int resIdLowerYVar1 = 2131427554;

    public static final int resIdLowerZ = 2131427421;
    public static final int resIdLowerZVar0 = 2131427493;
    public static final int resIdLowerZVar1 = 2131427555;
    /**
     * From here each field copies an R.layout entry instead of holding a literal, so it follows
     * whatever number that entry has; whether it is inlined like the literals depends on how R
     * declares the entry, and the compiler does not compare these values with the literal block
     * above.
     */
    public static final int bookListItem = R.layout.book_list_item;
    public static final int fragmentMemberTypeList = R.layout.fragment_member_type_list;
    public static final int fragmentMemberTypePicker = R.layout.fragment_member_type_picker;
    /**
     * This field and fragment_suggested_books_from_my_library_to_read, item_label_value,
     * fragment_v_card, fragment_blank and fragment_library_header keep the layout's snake-case
     * name, while the other aliases use its camel-case form, so each must be referred to by its
     * exact spelling.
     */
    public static final int fragment_statistics_chart = R.layout.fragment_statistics_chart;
    public static final int fragment_suggested_books_from_my_library_to_read = R.layout.fragment_suggested_books_from_my_library_to_read;
    public static final int item_label_value = R.layout.item_label_value;
    public static final int libraryDetailLayout = R.layout.library_detail_layout;
    public static final int libraryEditLayout = R.layout.library_edit_layout;
    public static final int libraryMemberTypeFragment = R.layout.library_member_type_fragment;
    public static final int memberTypeListItem = R.layout.member_type_list_item;
    public static final int fragmentCommentList = R.layout.fragment_comment_list;
    public static final int fragmentCreateComment = R.layout.fragment_create_comment;
    public static final int fragmentUserDetail = R.layout.fragment_user_detail;
    public static final int fragmentUserProfile = R.layout.fragment_user_profile;
    public static final int fragment_v_card = R.layout.fragment_v_card;
    public static final int itemComment = R.layout.item_comment;
    public static final int itemPost = R.layout.item_post;
    public static final int bookHeaderInfoLayout = R.layout.book_header_info_layout;
    public static final int coverPickerLayout = R.layout.cover_picker_layout;
    public static final int fragmentPublisherDetail = R.layout.fragment_publisher_detail;
    public static final int fragmentPublisherEdit = R.layout.fragment_publisher_edit;
    public static final int fragmentPublisherList = R.layout.fragment_publisher_list;
    public static final int searchFilterLayout = R.layout.search_filter_layout;
    public static final int bookCard = R.layout.book_card;
    public static final int fragmentLocationPicker = R.layout.fragment_location_picker;
    public static final int fragmentPhoneCall = R.layout.fragment_phone_call;
    public static final int fragment_blank = R.layout.fragment_blank;
    public static final int fragment_library_header = R.layout.fragment_library_header;
    public static final int itemLibrary = R.layout.item_library;
    public static final int itemLibrarySimple = R.layout.item_library_simple;
    public static final int libraryFormLayout = R.layout.library_form_layout;
    public static final int updateDialog = R.layout.update_dialog;
    public static final int fragmentBookDetails = R.layout.fragment_book_details;
    public static final int fragmentBookIssueReminder = R.layout.fragment_book_issue_reminder;
    public static final int fragmentBookRequest = R.layout.fragment_book_request;
    public static final int fragmentLibraryBookCode = R.layout.fragment_library_book_code;
    public static final int fragmentLibraryBookIssueMemberHeader = R.layout.fragment_library_book_issue_member_header;
}
