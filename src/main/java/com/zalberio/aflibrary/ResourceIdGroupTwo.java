/*
 * Holds a second set of fixed int ids as compile-time constants in letter-keyed rows, where
 * lower-case rows a to u add a fourth Var2 value, followed by fields that alias R.string entries.
 * There is no logic or state; callers read a field and pass the int on. Names such as resIdA
 * repeat those of ResourceIdGroupOne with different values, so callers must name the class, and
 * on-demand static imports of both make such a name ambiguous. Every literal here lies between
 * 2131755035 and 2131755539, above the first group's highest literal, 2131427669.
 */
package com.zalberio.aflibrary;

/**
 * Second group of resource ids.
 */
public final class ResourceIdGroupTwo {

    /**
     * By value the columns go lower base, upper base, lower Var0, upper Var0, lower Var1, upper
     * Var1, lower Var2, each strictly rising by letter; resIdA (2131755117) is one above
     * resIdLowerZ (2131755116). Because the columns never overlap, no two literals in this class
     * are equal.
     */
    public static final int resIdA = 2131755117;
    /**
     * A descriptive name takes the Var0 place of row A; 2131755265 is the lowest upper Var0 value,
     * two above resIdLowerZVar0 (2131755263).
     */
    public static final int authTitle = 2131755265;
    /**
     * The upper Var1 column spans 2131755432 to 2131755489 and, unlike in the first group, has a
     * field for every letter A to Z.
     */
    public static final int resIdAVar1 = 2131755432;

    public static final int resIdB = 2131755118;
    public static final int resIdBVar0 = 2131755268;
    public static final int resIdBVar1 = 2131755434;

    /**
     * Steps vary: resIdB at 2131755118 to resIdC at 2131755121 is three, and resIdC to resIdD at
     * 2131755130 is nine, so no id can be derived from a neighbour by arithmetic.
     */
    public static final int resIdC = 2131755121;
    public static final int resIdCVar0 = 2131755285;
    public static final int resIdCVar1 = 2131755437;

    public static final int resIdD = 2131755130;
    public static final int resIdDVar0 = 2131755287;
    public static final int resIdDVar1 = 2131755441;

    public static final int resIdE = 2131755131;
    public static final int resIdEVar0 = 2131755288;
    public static final int resIdEVar1 = 2131755443;

    public static final int resIdF = 2131755134;
    public static final int resIdFVar0 = 2131755289;
    public static final int resIdFVar1 = 2131755447;

    public static final int resIdG = 2131755141;
    public static final int resIdGVar0 = 2131755292;
    public static final int resIdGVar1 = 2131755448;

    public static final int resIdH = 2131755142;
    public static final int resIdHVar0 = 2131755293;
    public static final int resIdHVar1 = 2131755450;

    public static final int resIdI = 2131755143;
    public static final int resIdIVar0 = 2131755297;
    public static final int resIdIVar1 = 2131755451;

    public static final int resIdJ = 2131755145;
    public static final int resIdJVar0 = 2131755298;
    public static final int resIdJVar1 = 2131755452;

    public static final int resIdK = 2131755147;
    public static final int resIdKVar0 = 2131755303;
    public static final int resIdKVar1 = 2131755453;

    public static final int resIdL = 2131755148;
    public static final int resIdLVar0 = 2131755304;
    public static final int resIdLVar1 = 2131755454;

    public static final int resIdM = 2131755149;
    public static final int resIdMVar0 = 2131755305;
    public static final int resIdMVar1 = 2131755456;

    public static final int resIdN = 2131755150;
    public static final int resIdNVar0 = 2131755307;
    public static final int resIdNVar1 = 2131755457;

    public static final int resIdO = 2131755151;
    /**
     * Var0 jumps from 2131755307 at resIdNVar0 to 2131755346 here; the column still rises and no
     * literal in this class falls in between.
     */
    public static final int resIdOVar0 = 2131755346;
    public static final int resIdOVar1 = 2131755458;

    public static final int resIdP = 2131755153;
    public static final int resIdPVar0 = 2131755347;
    public static final int resIdPVar1 = 2131755460;

    public static final int resIdQ = 2131755156;
    public static final int resIdQVar0 = 2131755348;
    public static final int resIdQVar1 = 2131755462;

    public static final int resIdR = 2131755157;
    public static final int resIdRVar0 = 2131755351;
    public static final int resIdRVar1 = 2131755464;

    public static final int resIdS = 2131755158;
    public static final int resIdSVar0 = 2131755360;
    public static final int resIdSVar1 = 2131755468;

    public static final int resIdT = 2131755173;
    /**
     * A descriptive name takes the Var0 place of row T; 2131755362 lies between resIdSVar0
     * (2131755360) and passwordErrorTitle (2131755363).
     */
    public static final int passwordStrengthHint = 2131755362;
    public static final int resIdTVar1 = 2131755469;

    public static final int resIdU = 2131755183;
    /**
     * A descriptive name takes the Var0 place of row U, one above passwordStrengthHint, while the
     * row's base and Var1 keep the resIdU name.
     */
    public static final int passwordErrorTitle = 2131755363;
    public static final int resIdUVar1 = 2131755474;

    public static final int resIdV = 2131755187;
    public static final int resIdVVar0 = 2131755364;
    public static final int resIdVVar1 = 2131755475;

    public static final int resIdW = 2131755188;
    public static final int resIdWVar0 = 2131755365;
    public static final int resIdWVar1 = 2131755477;

    public static final int resIdX = 2131755189;
    public static final int resIdXVar0 = 2131755366;
    public static final int resIdXVar1 = 2131755485;

    public static final int resIdY = 2131755190;
    public static final int resIdYVar0 = 2131755367;
    public static final int resIdYVar1 = 2131755488;

    public static final int resIdZ = 2131755195;
    public static final int resIdZVar0 = 2131755369;
    /**
     * resIdZVar1, 2131755489, ends the upper Var1 column; the lower Var2 column continues at
     * 2131755490.
     */
    public static final int resIdZVar1 = 2131755489;

    /**
     * Lower-case rows hold the smallest values although they are listed after the upper-case rows:
     * resIdLowerA, 2131755035, is the lowest literal in the class. Rows a to u carry a fourth
     * field whose Var2 column, 2131755490 to 2131755539, sits above every other literal here.
     */
    public static final int resIdLowerA = 2131755035;
    /**
     * The lower Var0 column spans 2131755197 to 2131755263, between resIdZ (2131755195) and
     * authTitle (2131755265).
     */
    public static final int resIdLowerAVar0 = 2131755197;
    /**
     * The lower Var1 column spans 2131755374 to 2131755428, between resIdZVar0 (2131755369) and
     * resIdAVar1 (2131755432).
     */
    public static final int resIdLowerAVar1 = 2131755374;
    public static final int resIdLowerAVar2 = 2131755490;

    /**
     * A descriptive name takes the base place of row B; 2131755036 sits between resIdLowerA
     * (2131755035) and resIdLowerC (2131755041), and the row's Var0 to Var2 keep the LowerB name.
     */
    public static final int languageSettingsTitle = 2131755036;
    public static final int resIdLowerBVar0 = 2131755204;
    public static final int resIdLowerBVar1 = 2131755375;
    public static final int resIdLowerBVar2 = 2131755491;

    public static final int resIdLowerC = 2131755041;
    public static final int resIdLowerCVar0 = 2131755206;
    public static final int resIdLowerCVar1 = 2131755379;
    public static final int resIdLowerCVar2 = 2131755492;

    public static final int resIdLowerD = 2131755042;
    public static final int resIdLowerDVar0 = 2131755212;
    public static final int resIdLowerDVar1 = 2131755383;
    public static final int resIdLowerDVar2 = 2131755493;

    public static final int resIdLowerE = 2131755043;
    public static final int resIdLowerEVar0 = 2131755217;
    public static final int resIdLowerEVar1 = 2131755384;
    public static final int resIdLowerEVar2 = 2131755494;

    public static final int resIdLowerF = 2131755045;
    public static final int resIdLowerFVar0 = 2131755218;
    public static final int resIdLowerFVar1 = 2131755385;
    public static final int resIdLowerFVar2 = 2131755496;

    public static final int resIdLowerG = 2131755046;
    public static final int resIdLowerGVar0 = 2131755220;
    public static final int resIdLowerGVar1 = 2131755388;
    public static final int resIdLowerGVar2 = 2131755498;

    public static final int resIdLowerH = 2131755047;
    public static final int resIdLowerHVar0 = 2131755221;
    public static final int resIdLowerHVar1 = 2131755390;
    public static final int resIdLowerHVar2 = 2131755501;

    public static final int resIdLowerI = 2131755052;
    public static final int resIdLowerIVar0 = 2131755225;
    public static final int resIdLowerIVar1 = 2131755391;
    public static final int resIdLowerIVar2 = 2131755502;

    public static final int resIdLowerJ = 2131755053;
    public static final int resIdLowerJVar0 = 2131755227;
    public static final int resIdLowerJVar1 = 2131755394;
    public static final int resIdLowerJVar2 = 2131755507;

    public static final int resIdLowerK = 2131755055;
    public static final int resIdLowerKVar0 = 2131755233;
    public static final int resIdLowerKVar1 = 2131755395;
    public static final int resIdLowerKVar2 = 2131755508;

    public static final int resIdLowerL = 2131755061;
    public static final int resIdLowerLVar0 = 2131755234;
    public static final int resIdLowerLVar1 = 2131755396;
    public static final int resIdLowerLVar2 = 2131755509;

    public static final int resIdLowerM = 2131755062;
    public static final int resIdLowerMVar0 = 2131755235;
    public static final int resIdLowerMVar1 = 2131755398;
    public static final int resIdLowerMVar2 = 2131755510;

    public static final int resIdLowerN = 2131755063;
    public static final int resIdLowerNVar0 = 2131755236;
    public static final int resIdLowerNVar1 = 2131755403;
    public static final int resIdLowerNVar2 = 2131755519;

    public static final int resIdLowerO = 2131755068;
    public static final int resIdLowerOVar0 = 2131755237;
    public static final int resIdLowerOVar1 = 2131755405;
    public static final int resIdLowerOVar2 = 2131755522;

    public static final int resIdLowerP = 2131755073;
    public static final int resIdLowerPVar0 = 2131755239;
    public static final int resIdLowerPVar1 = 2131755407;
    public static final int resIdLowerPVar2 = 2131755526;

    public static final int resIdLowerQ = 2131755075;
    public static final int resIdLowerQVar0 = 2131755240;
    public static final int resIdLowerQVar1 = 2131755411;
    public static final int resIdLowerQVar2 = 2131755530;

    public static final int resIdLowerR = 2131755080;
    public static final int resIdLowerRVar0 = 2131755241;
    public static final int resIdLowerRVar1 = 2131755412;
    public static final int resIdLowerRVar2 = 2131755534;

    public static final int resIdLowerS = 2131755089;
    public static final int resIdLowerSVar0 = 2131755243;
    public static final int resIdLowerSVar1 = 2131755416;
    public static final int resIdLowerSVar2 = 2131755535;

    public static final int resIdLowerT = 2131755090;
    public static final int resIdLowerTVar0 = 2131755244;
    /**
     * A descriptive name takes the Var1 place of row T; 2131755417 lies between resIdLowerSVar1
     * (2131755416) and resIdLowerUVar1 (2131755418).
     */
    public static final int resetPasswordTitle = 2131755417;
    public static final int resIdLowerTVar2 = 2131755538;

    public static final int resIdLowerU = 2131755092;
    public static final int resIdLowerUVar0 = 2131755247;
    public static final int resIdLowerUVar1 = 2131755418;
    /**
     * resIdLowerUVar2, 2131755539, is the highest literal in the class and the last Var2 field.
     */
    public static final int resIdLowerUVar2 = 2131755539;

    /**
     * Rows v to z stop at Var1, so these five letters have no Var2 field.
     */
    public static final int resIdLowerV = 2131755112;
    public static final int resIdLowerVVar0 = 2131755249;
    public static final int resIdLowerVVar1 = 2131755419;

    public static final int resIdLowerW = 2131755113;
    public static final int resIdLowerWVar0 = 2131755251;
    public static final int resIdLowerWVar1 = 2131755421;

    public static final int resIdLowerX = 2131755114;
    public static final int resIdLowerXVar0 = 2131755256;
    public static final int resIdLowerXVar1 = 2131755422;

    public static final int resIdLowerY = 2131755115;
    public static final int resIdLowerYVar0 = 2131755259;
    public static final int resIdLowerYVar1 = 2131755427;

    public static final int resIdLowerZ = 2131755116;
    public static final int resIdLowerZVar0 = 2131755263;
    /**
     * resIdLowerZVar1, 2131755428, tops the lower Var1 column and is the last literal field.
     */
    public static final int resIdLowerZVar1 = 2131755428;
    /**
     * From here each field copies an R.string entry rather than holding a literal, so it tracks
     * that entry; whether it is inlined depends on how R declares the entry, and the compiler does
     * not compare these values with the literals above.
     */
    public static final int addMemberType = R.string.addMemberType;
    public static final int address = R.string.address;
    public static final int admissionFeeLabel = R.string.admissionFeeLabel;
    public static final int ageRangeLabel = R.string.ageRangeLabel;
    public static final int ageUnit = R.string.ageUnit;
    public static final int edit = R.string.edit;
    public static final int email = R.string.email;
    /**
     * Alias names keep the string entry's own spelling, snake case as in last_month or camel case
     * as in maxDaysToReadBookLabel, so each is found under the same name in R.string.
     */
    public static final int last_month = R.string.last_month;
    public static final int maxDaysToReadBookLabel = R.string.maxDaysToReadBookLabel;
    public static final int pickLocationTitle = R.string.pickLocationTitle;
    public static final int recurrentFeeLabel = R.string.recurrentFeeLabel;
    public static final int refundableSecurityFeeLabel = R.string.refundableSecurityFeeLabel;
    public static final int requested = R.string.requested;
    public static final int this_month = R.string.this_month;
    public static final int today = R.string.today;
    public static final int yesterday = R.string.yesterday;
    public static final int addressLabel = R.string.addressLabel;
    public static final int bloodGroupLabel = R.string.bloodGroupLabel;
    public static final int comments = R.string.comments;
    public static final int confirm_password_required = R.string.confirm_password_required;
    public static final int dateOfBirthLabel = R.string.dateOfBirthLabel;
    public static final int editProfileTitle = R.string.editProfileTitle;
    public static final int emailLabel = R.string.emailLabel;
    public static final int first_name_required = R.string.first_name_required;
    public static final int fullNameLabel = R.string.fullNameLabel;
    public static final int gender_required = R.string.gender_required;
    public static final int lastDonationLabel = R.string.lastDonationLabel;
    public static final int likeEmoji = R.string.likeEmoji;
    public static final int likeEmojiHtml = R.string.likeEmojiHtml;
    public static final int likes = R.string.likes;
    public static final int likesSuffix = R.string.likesSuffix;
    public static final int mobileLabel = R.string.mobileLabel;
    public static final int mobile_or_email_required = R.string.mobile_or_email_required;
    public static final int new_password_required = R.string.new_password_required;
    public static final int noComments = R.string.noComments;
    public static final int noLikes = R.string.noLikes;
    public static final int otc_type_required = R.string.otc_type_required;
    public static final int password_mismatch = R.string.password_mismatch;
    public static final int password_required = R.string.password_required;
    public static final int required_field_missing = R.string.required_field_missing;
    public static final int username_required = R.string.username_required;
    public static final int newPublisherTitle = R.string.newPublisherTitle;
    public static final int phone = R.string.phone;
    public static final int publisherListTitle = R.string.publisherListTitle;
    public static final int readMore = R.string.readMore;
    public static final int latLngFormat = R.string.latLngFormat;
    /**
     * The five password aliases from passwordEmpty to passwordWeak are listed alphabetically, not
     * by strength, so their order here implies no ranking.
     */
    public static final int passwordEmpty = R.string.passwordEmpty;
    public static final int passwordMedium = R.string.passwordMedium;
    public static final int passwordStrong = R.string.passwordStrong;
    public static final int passwordVeryWeak = R.string.passwordVeryWeak;
    public static final int passwordWeak = R.string.passwordWeak;
}
