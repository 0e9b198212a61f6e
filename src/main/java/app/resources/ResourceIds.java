/*
 * Declares a fixed set of public int constants and int arrays, with no methods and no order of
 * calls to respect. The plain int fields take small values from 0 to 62, and many of them repeat,
 * so 30 is held by both index_A0 and index_C1. The arrays hold from 0 to 127 entries each. Every
 * non-empty one lists its values in strictly ascending order, with any values near 16.8 million
 * ahead of those above 2.13 billion. No code here links an int field to an array, so a caller that
 * reads an array at one of these positions must keep it below that array's length.
 */
package app.resources;

/**
 * Marked final, so it cannot be subclassed, and every member is static, so values are read through
 * the class name and no instance is ever needed.
 */
public final class ResourceIds {
    /**
     * Each int field is a constant expression, so javac copies its value into every class that
     * reads it, and changing a value takes effect only after those readers are recompiled too. The
     * arrays below are built once when the class initializes and are read through the field at
     * runtime.
     */
    public static final int index_A0 = 30;
    /**
     * index_A1 through index_E1 count 28 to 32, one per letter. Then index_F1 jumps to 35 and
     * index_G1 to 36, matching index_F0 and index_G0. Reading position 36 needs an array of at
     * least 37 entries, which array_r1 has exactly.
     */
    public static final int index_A1 = 28;
    /**
     * index_A2 and index_B2 are 15 and 16, while index_C2 and index_D2 skip ahead to 19 and 20, so
     * neither 17 nor 18 is held by any name ending in 2.
     */
    public static final int index_A2 = 15;
    public static final int index_A4 = 8;
    /**
     * index_A5 through index_Z5 rise by exactly one per letter, from 12 at A to 37 at Z, so
     * index_M5 is 12 + 12 = 24. The lowercase names ending in 5 use separate, lower runs.
     */
    public static final int index_A5 = 12;
    public static final int index_A6 = 2;
    public static final int index_B0 = 31;
    public static final int index_B1 = 29;
    public static final int index_B2 = 16;
    public static final int index_B4 = 9;
    public static final int index_B5 = 13;
    public static final int index_C0 = 32;
    public static final int index_C1 = 30;
    public static final int index_C2 = 19;
    public static final int index_C5 = 14;
    public static final int index_D0 = 33;
    public static final int index_D1 = 31;
    public static final int index_D2 = 20;
    public static final int index_D5 = 15;
    public static final int index_E0 = 34;
    public static final int index_E1 = 32;
    public static final int index_E5 = 16;
    public static final int index_F0 = 35;
    public static final int index_F1 = 35;
    /**
     * index_F2, index_G2 and index_H2 are 0, 1 and 2, yet index_J2 and index_K2 fall back to 1 and
     * 2. The same number therefore recurs among names ending in 2, and a value alone does not
     * identify its field.
     */
    public static final int index_F2 = 0;
    public static final int index_F5 = 17;
    public static final int index_G0 = 36;
    public static final int index_G1 = 36;
    public static final int index_G2 = 1;
    /**
     * index_G4 through index_N4 count 0 to 7, one per letter, the same span that index_s4 through
     * index_z4 cover further down, while index_A4 and index_B4 sit at 8 and 9.
     */
    public static final int index_G4 = 0;
    public static final int index_G5 = 18;
    /**
     * The names with a bare letter form three runs, each one apart per letter: index_H through
     * index_S count 0 to 11, index_W through index_Z restart at 0 and reach 3, and lowercase
     * index_l through index_s count 0 to 7.
     */
    public static final int index_H = 0;
    public static final int index_H0 = 37;
    public static final int index_H2 = 2;
    /**
     * index_H3 through index_Z3 count 0 to 18, one per letter, so index_Q3 is 9. index_a3 and
     * index_b3 are 8 and 9, and the other lowercase names ending in 3 form short runs that each
     * restart at 0, such as index_n3, index_o3 and index_p3 at 0, 1 and 2.
     */
    public static final int index_H3 = 0;
    public static final int index_H4 = 1;
    public static final int index_H5 = 19;
    public static final int index_I = 1;
    /**
     * index_I0 is 39, not 38, so the count that reaches 37 at index_H0 steps over one value here,
     * then continues through index_K0 at 41.
     */
    public static final int index_I0 = 39;
    public static final int index_I1 = 0;
    public static final int index_I3 = 1;
    public static final int index_I4 = 2;
    public static final int index_I5 = 20;
    public static final int index_J = 2;
    public static final int index_J0 = 40;
    public static final int index_J2 = 1;
    public static final int index_J3 = 2;
    public static final int index_J4 = 3;
    public static final int index_J5 = 21;
    public static final int index_K = 3;
    public static final int index_K0 = 41;
    public static final int index_K1 = 0;
    public static final int index_K2 = 2;
    public static final int index_K3 = 3;
    public static final int index_K4 = 4;
    public static final int index_K5 = 22;
    public static final int index_L = 4;
    public static final int index_L1 = 1;
    public static final int index_L2 = 3;
    public static final int index_L3 = 4;
    public static final int index_L4 = 5;
    public static final int index_L5 = 23;
    public static final int index_M = 5;
    /**
     * index_M0 through index_S0 count 0 to 6. index_V0 and index_W0, and then index_Y0 and
     * index_Z0, are two more pairs at 0 and 1, so the value 0 is shared by many names ending in 0.
     */
    public static final int index_M0 = 0;
    public static final int index_M2 = 4;
    public static final int index_M3 = 5;
    public static final int index_M4 = 6;
    public static final int index_M5 = 24;
    public static final int index_N = 6;
    public static final int index_N0 = 1;
    public static final int index_N2 = 6;
    public static final int index_N3 = 6;
    public static final int index_N4 = 7;
    public static final int index_N5 = 25;
    public static final int index_O = 7;
    public static final int index_O0 = 2;
    public static final int index_O2 = 7;
    public static final int index_O3 = 7;
    public static final int index_O5 = 26;
    public static final int index_P = 8;
    public static final int index_P0 = 3;
    public static final int index_P1 = 0;
    public static final int index_P2 = 8;
    public static final int index_P3 = 8;
    public static final int index_P5 = 27;
    public static final int index_Q = 9;
    public static final int index_Q0 = 4;
    public static final int index_Q1 = 1;
    public static final int index_Q2 = 9;
    public static final int index_Q3 = 9;
    public static final int index_Q5 = 28;
    public static final int index_R = 10;
    public static final int index_R0 = 5;
    public static final int index_R1 = 2;
    public static final int index_R3 = 10;
    public static final int index_R5 = 29;
    public static final int index_S = 11;
    public static final int index_S0 = 6;
    public static final int index_S2 = 0;
    public static final int index_S3 = 11;
    public static final int index_S5 = 30;
    public static final int index_T2 = 1;
    public static final int index_T3 = 12;
    public static final int index_T5 = 31;
    public static final int index_U2 = 2;
    public static final int index_U3 = 13;
    public static final int index_U5 = 32;
    public static final int index_V0 = 0;
    public static final int index_V2 = 3;
    public static final int index_V3 = 14;
    public static final int index_V5 = 33;
    public static final int index_W = 0;
    public static final int index_W0 = 1;
    public static final int index_W2 = 4;
    public static final int index_W3 = 15;
    public static final int index_W5 = 34;
    public static final int index_X = 1;
    public static final int index_X2 = 5;
    public static final int index_X3 = 16;
    public static final int index_X5 = 35;
    public static final int index_Y = 2;
    public static final int index_Y0 = 0;
    public static final int index_Y2 = 6;
    public static final int index_Y3 = 17;
    public static final int index_Y4 = 0;
    public static final int index_Y5 = 36;
    public static final int index_Z = 3;
    public static final int index_Z0 = 1;
    public static final int index_Z2 = 7;
    public static final int index_Z3 = 18;
    public static final int index_Z4 = 1;
    public static final int index_Z5 = 37;
    /**
     * Read from index_a0 through index_z0 and on into index_A0 through index_H0, the names ending
     * in 0 count up without a gap from 4 to 37. For instance, index_z0 at 29 is followed by
     * index_A0 at 30.
     */
    public static final int index_a0 = 4;
    public static final int index_a1 = 2;
    public static final int index_a3 = 8;
    public static final int index_a4 = 19;
    public static final int index_a5 = 2;
    /**
     * index_a6 through index_o6 count 38 to 52, one per letter. index_p6 through index_w6 resume
     * at 55 and reach 62, the largest value of any int field here. Reading position 62 needs an
     * array of at least 63 entries, which array_n5 has exactly.
     */
    public static final int index_a6 = 38;
    public static final int index_b0 = 5;
    public static final int index_b3 = 9;
    public static final int index_b4 = 20;
    public static final int index_b5 = 3;
    public static final int index_b6 = 39;
    public static final int index_c0 = 6;
    public static final int index_c5 = 4;
    public static final int index_c6 = 40;
    public static final int index_d0 = 7;
    public static final int index_d5 = 5;
    public static final int index_d6 = 41;
    public static final int index_e0 = 8;
    public static final int index_e3 = 0;
    public static final int index_e5 = 6;
    public static final int index_e6 = 42;
    public static final int index_f0 = 9;
    public static final int index_f3 = 1;
    public static final int index_f5 = 7;
    public static final int index_f6 = 43;
    public static final int index_g0 = 10;
    public static final int index_g5 = 8;
    public static final int index_g6 = 44;
    public static final int index_h0 = 11;
    public static final int index_h3 = 0;
    public static final int index_h5 = 9;
    public static final int index_h6 = 45;
    public static final int index_i0 = 12;
    public static final int index_i3 = 1;
    public static final int index_i4 = 0;
    public static final int index_i5 = 10;
    public static final int index_i6 = 46;
    public static final int index_j0 = 13;
    public static final int index_j2 = 0;
    public static final int index_j5 = 12;
    public static final int index_j6 = 47;
    public static final int index_k0 = 14;
    public static final int index_k3 = 0;
    public static final int index_k5 = 14;
    public static final int index_k6 = 48;
    public static final int index_l = 0;
    public static final int index_l0 = 15;
    /**
     * index_l2 through index_z2 count 0 to 14, one per letter, so index_s2 is 7 and index_z2 holds
     * the highest value among lowercase names ending in 2.
     */
    public static final int index_l2 = 0;
    public static final int index_l3 = 1;
    public static final int index_l6 = 49;
    public static final int index_m = 1;
    public static final int index_m0 = 16;
    public static final int index_m2 = 1;
    /**
     * index_m5 and index_o5 are both 0, after which index_p5 through index_z5 count 1 to 11.
     * Earlier, index_a5 through index_i5 count 2 to 10, and index_j5 and index_k5 then step by
     * two, to 12 and 14.
     */
    public static final int index_m5 = 0;
    public static final int index_m6 = 50;
    public static final int index_n = 2;
    public static final int index_n0 = 17;
    public static final int index_n2 = 2;
    public static final int index_n3 = 0;
    public static final int index_n4 = 0;
    public static final int index_n6 = 51;
    public static final int index_o = 3;
    public static final int index_o0 = 18;
    public static final int index_o2 = 3;
    public static final int index_o3 = 1;
    public static final int index_o5 = 0;
    public static final int index_o6 = 52;

    public static final int index_p = 4;
    public static final int index_p0 = 19;
    public static final int index_p1 = 0;
    public static final int index_p2 = 4;
    public static final int index_p3 = 2;
    public static final int index_p4 = 0;
    public static final int index_p5 = 1;
    public static final int index_p6 = 55;
    public static final int index_q = 5;
    public static final int index_q0 = 20;
    public static final int index_q1 = 1;
    public static final int index_q2 = 5;
    public static final int index_q5 = 2;
    public static final int index_q6 = 56;
    public static final int index_r = 6;
    public static final int index_r0 = 21;
    public static final int index_r2 = 6;
    public static final int index_r3 = 0;
    public static final int index_r5 = 3;
    public static final int index_r6 = 57;
    public static final int index_s = 7;
    public static final int index_s0 = 22;
    /**
     * index_s1 through index_z1 count 0 to 7, one per letter, and index_p1 and index_q1 form a
     * separate pair at 0 and 1.
     */
    public static final int index_s1 = 0;
    public static final int index_s2 = 7;
    public static final int index_s3 = 1;
    public static final int index_s4 = 0;
    public static final int index_s5 = 4;
    public static final int index_s6 = 58;
    public static final int index_t0 = 23;

    public static final int index_t1 = 1;
    public static final int index_t2 = 8;
    public static final int index_t3 = 2;
    public static final int index_t4 = 1;
    public static final int index_t5 = 5;
    public static final int index_t6 = 59;
    public static final int index_u0 = 24;
    public static final int index_u1 = 2;
    public static final int index_u2 = 9;
    public static final int index_u4 = 2;
    public static final int index_u5 = 6;
    public static final int index_u6 = 60;
    /**
     * index_v and index_w are 0 and 1, the same values as index_l and index_m above, so these
     * names cannot be told apart by value.
     */
    public static final int index_v = 0;
    public static final int index_v0 = 25;
    public static final int index_v1 = 3;
    public static final int index_v2 = 10;
    public static final int index_v4 = 3;
    public static final int index_v5 = 7;
    public static final int index_v6 = 61;
    public static final int index_w = 1;
    public static final int index_w0 = 26;
    public static final int index_w1 = 4;
    public static final int index_w2 = 11;
    public static final int index_w3 = 0;
    public static final int index_w4 = 4;
    public static final int index_w5 = 8;
    public static final int index_w6 = 62;
    public static final int index_x0 = 27;

    public static final int index_x1 = 5;
    public static final int index_x2 = 12;
    public static final int index_x4 = 5;
    public static final int index_x5 = 9;
    public static final int index_y0 = 28;
    public static final int index_y1 = 6;
    public static final int index_y2 = 13;
    public static final int index_y4 = 6;
    public static final int index_y5 = 10;
    /**
     * index_y6 and index_z6 are 0 and 1, far below index_w6 at 62, so the names ending in 6 reach
     * both ends of the 0 to 62 range.
     */
    public static final int index_y6 = 0;
    public static final int index_z0 = 29;
    public static final int index_z1 = 7;
    public static final int index_z2 = 14;

    public static final int index_z4 = 7;
    public static final int index_z5 = 11;
    public static final int index_z6 = 1;

    /**
     * Holds 29 entries in strictly ascending order, so positions 0 to 28 are valid and
     * Arrays.binarySearch can find a value in at most 5 comparisons. The six consecutive values
     * 2130903266 to 2130903271 reappear in array_B6. Five of its values also make up array_e,
     * which adds only 2130903227.
     */
    public static final int[] array_a = {
        2130903102,
        2130903109,
        2130903110,
        2130903266,
        2130903267,
        2130903268,
        2130903269,
        2130903270,
        2130903271,
        2130903341,
        2130903357,
        2130903358,
        2130903385,
        2130903489,
        2130903496,
        2130903502,
        2130903503,
        2130903506,
        2130903520,
        2130903538,
        2130903655,
        2130903760,
        2130903803,
        2130903810,
        2130903811,
        2130903890,
        2130903893,
        2130903983,
        2130903993,
    };
    /**
     * A one-entry array, so 0 is the only valid position. Its value 16842931 also leads array_d2
     * and array_k1.
     */
    public static final int[] array_b = {
        16842931,
    };
    /**
     * Also a single entry. 16843071 recurs in array_U, array_f1, array_g1, array_i1 and array_C6,
     * so a search for it in any of those succeeds.
     */
    public static final int[] array_c = {
        16843071,
    };
    /**
     * Empty, so its length is 0 and reading any position, even 0, throws
     * ArrayIndexOutOfBoundsException. A loop over it runs zero times, and Arrays.binarySearch on
     * it returns -1.
     */
    public static final int[] array_d = {
    };
    public static final int[] array_e = {
        2130903102,
        2130903109,
        2130903227,
        2130903489,
        2130903893,
        2130903993,
    };
    public static final int[] array_f = {
        2130903404,
        2130903526,
    };
    /**
     * Eight entries, one below 16.8 million and seven above 2.13 billion. Its first value,
     * 16842994, is also in array_V4 and array_J6.
     */
    public static final int[] array_g = {
        16842994,
        2130903156,
        2130903157,
        2130903643,
        2130903644,
        2130903756,
        2130903854,
        2130903856,
    };
    /**
     * Has the same six values in the same order as array_Q4, but the two are separate array
     * objects. Arrays.equals returns true for them while == returns false, so a change made
     * through one name is not seen through the other.
     */
    public static final int[] array_h = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533,
    };
    /**
     * Its second value, 16843161, is the only entry of array_R4 and the first of array_j, so all
     * three arrays report it as present.
     */
    public static final int[] array_i = {
        16842960,
        16843161,
    };
    public static final int[] array_j = {
        16843161,
        16843849,
        16843850,
        16843851,
    };
    /**
     * Eight entries. 16842964 also heads array_G3, array_k2 and array_H6, and 2130903385 appears
     * in nine arrays here, among them array_a, array_E, array_F and array_r1.
     */
    public static final int[] array_k = {
        16842964,
        16843919,
        16844096,
        2130903385,
        2130903405,
        2130903631,
        2130903632,
        2130903884,
    };
    /**
     * Four values close to 2130903880 but not that value itself, which sits in array_c3 instead. A
     * binarySearch for it here returns -(2)-1 = -3, because the two smaller entries put its
     * insertion point at 2.
     */
    public static final int[] array_t = {
        2130903878,
        2130903879,
        2130903881,
        2130903882,
    };
    public static final int[] array_u = {
        2130903628,
        2130903629,
    };
    public static final int[] array_x = {
        16843033,
        2130903869,
        2130903981,
        2130903982,
    };
    public static final int[] array_y = {
        16843074,
        2130903977,
        2130903978,
        2130903979,
    };
    /**
     * All seven entries are below 16.9 million. Its first value, 16842804, also opens array_A,
     * array_V, array_q3, array_x6 and array_C6, so those six arrays share their smallest entry.
     */
    public static final int[] array_z = {
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667,
    };
    /**
     * Twenty-one entries. Its last four distinct upper values, 2130903470, 2130903479, 2130903933
     * and 2130903961, also end array_X4, while 2130903096 to 2130903100 form a consecutive run of
     * five.
     */
    public static final int[] array_A = {
        16842804,
        2130903096,
        2130903097,
        2130903098,
        2130903099,
        2130903100,
        2130903369,
        2130903370,
        2130903371,
        2130903372,
        2130903374,
        2130903375,
        2130903376,
        2130903377,
        2130903448,
        2130903470,
        2130903479,
        2130903560,
        2130903636,
        2130903933,
        2130903961,
    };
    /**
     * The longest array here, with 127 entries, so valid positions run 0 to 126. Its two values
     * below 16.9 million come first because of the ascending order. Because 2 to the 7th is 128, a
     * binary search over it needs at most 7 comparisons.
     */
    public static final int[] array_B = {
        16842839,
        16842926,
        2130903040,
        2130903041,
        2130903042,
        2130903043,
        2130903044,
        2130903045,
        2130903046,
        2130903047,
        2130903048,
        2130903049,
        2130903050,
        2130903051,
        2130903052,
        2130903054,
        2130903055,
        2130903056,
        2130903057,
        2130903058,
        2130903059,
        2130903060,
        2130903061,
        2130903062,
        2130903063,
        2130903064,
        2130903065,
        2130903066,
        2130903067,
        2130903068,
        2130903069,
        2130903070,
        2130903071,
        2130903072,
        2130903077,
        2130903078,
        2130903079,
        2130903080,
        2130903081,
        2130903095,
        2130903132,
        2130903149,
        2130903150,
        2130903151,
        2130903152,
        2130903153,
        2130903159,
        2130903160,
        2130903179,
        2130903188,
        2130903235,
        2130903236,
        2130903237,
        2130903238,
        2130903239,
        2130903240,
        2130903241,
        2130903248,
        2130903249,
        2130903256,
        2130903281,
        2130903354,
        2130903355,
        2130903356,
        2130903359,
        2130903361,
        2130903379,
        2130903380,
        2130903382,
        2130903383,
        2130903384,
        2130903502,
        2130903517,
        2130903639,
        2130903640,
        2130903641,
        2130903642,
        2130903645,
        2130903646,
        2130903647,
        2130903648,
        2130903649,
        2130903650,
        2130903651,
        2130903652,
        2130903653,
        2130903781,
        2130903782,
        2130903783,
        2130903802,
        2130903804,
        2130903814,
        2130903816,
        2130903817,
        2130903818,
        2130903836,
        2130903837,
        2130903838,
        2130903839,
        2130903866,
        2130903867,
        2130903900,
        2130903944,
        2130903946,
        2130903947,
        2130903948,
        2130903950,
        2130903951,
        2130903952,
        2130903953,
        2130903956,
        2130903957,
        2130903996,
        2130903997,
        2130903998,
        2130903999,
        2130904037,
        2130904046,
        2130904047,
        2130904048,
        2130904049,
        2130904050,
        2130904051,
        2130904052,
        2130904053,
        2130904054,
        2130904055,
    };
    /**
     * Seven entries, all above 2.13 billion. None of them repeat inside the array, which strict
     * ascending order rules out.
     */
    public static final int[] array_C = {
        2130903103,
        2130903113,
        2130903115,
        2130903504,
        2130903689,
        2130903764,
        2130904036,
    };
    public static final int[] array_D = {
        16843065,
        2130903494,
        2130903521,
        2130903737,
        2130903847,
        2130903849,
        2130904006,
        2130904009,
        2130904011,
    };
    /**
     * Eleven entries. The last three, 2130903775, 2130903777 and 2130903778, make up all of
     * array_V1, and 2130903416 to 2130903420 form a run of five consecutive values.
     */
    public static final int[] array_E = {
        2130903111,
        2130903385,
        2130903416,
        2130903417,
        2130903418,
        2130903419,
        2130903420,
        2130903497,
        2130903775,
        2130903777,
        2130903778,
    };
    /**
     * Twelve entries, starting with the same two values as array_E. Five of its values,
     * 2130903530, 2130903535, 2130903536, 2130903553 and 2130903696, also appear in array_G3.
     */
    public static final int[] array_F = {
        2130903111,
        2130903385,
        2130903530,
        2130903533,
        2130903535,
        2130903536,
        2130903539,
        2130903551,
        2130903552,
        2130903553,
        2130903559,
        2130903696,
    };
    /**
     * Thirteen entries. It ends with 2130903842 and 2130903845, the pair that forms all of
     * array_j3.
     */
    public static final int[] array_G = {
        16843840,
        2130903111,
        2130903122,
        2130903123,
        2130903124,
        2130903125,
        2130903126,
        2130903128,
        2130903129,
        2130903130,
        2130903484,
        2130903842,
        2130903845,
    };
    public static final int[] array_T = {
        2130903082,
    };
    /**
     * Thirteen entries. It holds five of the seven consecutive values 2130903272 to 2130903278
     * that array_C4 lists in full, lacking 2130903274 and 2130903277.
     */
    public static final int[] array_U = {
        16843071,
        16843072,
        2130903170,
        2130903171,
        2130903172,
        2130903174,
        2130903175,
        2130903176,
        2130903272,
        2130903273,
        2130903275,
        2130903276,
        2130903278,
    };
    /**
     * Forty-two entries, the first seven below 16.9 million, so the upper values begin at position
     * 7 and the last position is 41.
     */
    public static final int[] array_V = {
        16842804,
        16842901,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130903182,
        2130903183,
        2130903186,
        2130903187,
        2130903189,
        2130903190,
        2130903191,
        2130903193,
        2130903194,
        2130903195,
        2130903196,
        2130903197,
        2130903198,
        2130903199,
        2130903204,
        2130903205,
        2130903206,
        2130903208,
        2130903220,
        2130903221,
        2130903222,
        2130903223,
        2130903224,
        2130903225,
        2130903226,
        2130903396,
        2130903495,
        2130903507,
        2130903511,
        2130903826,
        2130903842,
        2130903845,
        2130903851,
        2130903958,
        2130903962,
    };
    /**
     * Seven entries. It shares 2130903840 and 2130903858 with the three-entry array_E2, whose
     * other value, 2130903180, sits just below this array's first entry.
     */
    public static final int[] array_L0 = {
        2130903181,
        2130903200,
        2130903201,
        2130903202,
        2130903840,
        2130903857,
        2130903858,
    };
    public static final int[] array_T0 = {
        2130903522,
        2130903524,
        2130903525,
    };
    public static final int[] array_U0 = {
        2130903216,
        2130903219,
    };
    public static final int[] array_X0 = {
        2130903217,
        2130903681,
        2130903841,
    };
    /**
     * Seventeen entries, including the seven consecutive values 2130903407 to 2130903413. Its
     * value 2130903983 is also in array_a and array_B6.
     */
    public static final int[] array_b1 = {
        2130903231,
        2130903232,
        2130903279,
        2130903407,
        2130903408,
        2130903409,
        2130903410,
        2130903411,
        2130903412,
        2130903413,
        2130903692,
        2130903831,
        2130903833,
        2130903885,
        2130903983,
        2130903984,
        2130903995,
    };
    public static final int[] array_c1 = {
        2130903572,
        2130903573,
    };
    public static final int[] array_d1 = {
        16843173,
        16843551,
        2130903083,
    };
    public static final int[] array_e1 = {
        16843015,
        2130903154,
        2130903161,
        2130903162,
    };
    /**
     * 110 entries. array_i1 holds the same values except 2130904038, the last entry here, and adds
     * 16843189, 16843190 and 2130903353, so 110 - 1 + 3 gives its 112 entries.
     */
    public static final int[] array_f1 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130903087,
        2130903117,
        2130903118,
        2130903119,
        2130903178,
        2130903261,
        2130903262,
        2130903368,
        2130903450,
        2130903451,
        2130903452,
        2130903453,
        2130903454,
        2130903455,
        2130903456,
        2130903457,
        2130903458,
        2130903459,
        2130903460,
        2130903461,
        2130903462,
        2130903464,
        2130903465,
        2130903466,
        2130903467,
        2130903468,
        2130903574,
        2130903575,
        2130903576,
        2130903577,
        2130903578,
        2130903579,
        2130903580,
        2130903581,
        2130903582,
        2130903583,
        2130903584,
        2130903585,
        2130903586,
        2130903587,
        2130903588,
        2130903589,
        2130903590,
        2130903591,
        2130903592,
        2130903593,
        2130903594,
        2130903595,
        2130903596,
        2130903597,
        2130903598,
        2130903599,
        2130903600,
        2130903601,
        2130903602,
        2130903603,
        2130903604,
        2130903605,
        2130903606,
        2130903607,
        2130903608,
        2130903609,
        2130903610,
        2130903611,
        2130903612,
        2130903613,
        2130903614,
        2130903615,
        2130903617,
        2130903618,
        2130903619,
        2130903620,
        2130903621,
        2130903622,
        2130903623,
        2130903624,
        2130903750,
        2130903751,
        2130903789,
        2130903796,
        2130904015,
        2130904017,
        2130904038,
    };
    /**
     * Ninety-one entries. It shares with array_f1 and array_i1 the runs 2130903450 to 2130903468
     * without 2130903463, and 2130903574 to 2130903624 without 2130903616. Its last value,
     * 2130903627, is found in no other array here.
     */
    public static final int[] array_g1 = {
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843840,
        2130903117,
        2130903118,
        2130903119,
        2130903178,
        2130903258,
        2130903261,
        2130903262,
        2130903450,
        2130903451,
        2130903452,
        2130903453,
        2130903454,
        2130903455,
        2130903456,
        2130903457,
        2130903458,
        2130903459,
        2130903460,
        2130903461,
        2130903462,
        2130903464,
        2130903465,
        2130903466,
        2130903467,
        2130903468,
        2130903566,
        2130903574,
        2130903575,
        2130903576,
        2130903577,
        2130903578,
        2130903579,
        2130903580,
        2130903581,
        2130903582,
        2130903583,
        2130903584,
        2130903585,
        2130903586,
        2130903587,
        2130903588,
        2130903589,
        2130903590,
        2130903591,
        2130903592,
        2130903593,
        2130903594,
        2130903595,
        2130903596,
        2130903597,
        2130903598,
        2130903599,
        2130903600,
        2130903601,
        2130903602,
        2130903603,
        2130903604,
        2130903605,
        2130903606,
        2130903607,
        2130903608,
        2130903609,
        2130903610,
        2130903611,
        2130903612,
        2130903613,
        2130903614,
        2130903615,
        2130903617,
        2130903618,
        2130903619,
        2130903620,
        2130903621,
        2130903622,
        2130903623,
        2130903624,
        2130903627,
    };
    public static final int[] array_h1 = {
        2130903264,
        2130903800,
    };
    /**
     * 112 entries, the longest array after array_B, so positions 0 to 111 are valid. Its relation
     * to array_f1 is the one described there.
     */
    public static final int[] array_i1 = {
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843189,
        16843190,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130903087,
        2130903117,
        2130903118,
        2130903119,
        2130903178,
        2130903261,
        2130903262,
        2130903353,
        2130903368,
        2130903450,
        2130903451,
        2130903452,
        2130903453,
        2130903454,
        2130903455,
        2130903456,
        2130903457,
        2130903458,
        2130903459,
        2130903460,
        2130903461,
        2130903462,
        2130903464,
        2130903465,
        2130903466,
        2130903467,
        2130903468,
        2130903574,
        2130903575,
        2130903576,
        2130903577,
        2130903578,
        2130903579,
        2130903580,
        2130903581,
        2130903582,
        2130903583,
        2130903584,
        2130903585,
        2130903586,
        2130903587,
        2130903588,
        2130903589,
        2130903590,
        2130903591,
        2130903592,
        2130903593,
        2130903594,
        2130903595,
        2130903596,
        2130903597,
        2130903598,
        2130903599,
        2130903600,
        2130903601,
        2130903602,
        2130903603,
        2130903604,
        2130903605,
        2130903606,
        2130903607,
        2130903608,
        2130903609,
        2130903610,
        2130903611,
        2130903612,
        2130903613,
        2130903614,
        2130903615,
        2130903617,
        2130903618,
        2130903619,
        2130903620,
        2130903621,
        2130903622,
        2130903623,
        2130903624,
        2130903750,
        2130903751,
        2130903789,
        2130903796,
        2130904015,
        2130904017,
    };
    public static final int[] array_j1 = {
        2130903556,
        2130903883,
    };
    public static final int[] array_k1 = {
        16842931,
        2130903569,
        2130903570,
        2130903571,
        2130903616,
        2130903625,
        2130903626,
    };
    public static final int[] array_l1 = {
        2130903094,
        2130903335,
        2130903336,
        2130903337,
        2130903338,
        2130903339,
        2130903340,
        2130903342,
        2130903343,
    };
    public static final int[] array_m1 = {
        2130903092,
        2130903093,
        2130903116,
        2130903234,
        2130903373,
        2130903483,
        2130903865,
        2130903965,
    };
    public static final int[] array_n1 = {
        2130903230,
        2130903385,
        2130903414,
        2130903495,
        2130903851,
        2130903855,
    };
    /**
     * Two entries. The first, 2130903120, is the whole of the one-entry array_H1.
     */
    public static final int[] array_o1 = {
        2130903120,
        2130903121,
    };
    /**
     * Thirty-seven entries, so position 36 is its last. 2130903421 to 2130903442 form a run of 22
     * consecutive values, more than half the array.
     */
    public static final int[] array_r1 = {
        16842766,
        2130903111,
        2130903112,
        2130903131,
        2130903385,
        2130903396,
        2130903421,
        2130903422,
        2130903423,
        2130903424,
        2130903425,
        2130903426,
        2130903427,
        2130903428,
        2130903429,
        2130903430,
        2130903431,
        2130903432,
        2130903433,
        2130903434,
        2130903435,
        2130903436,
        2130903437,
        2130903438,
        2130903439,
        2130903440,
        2130903441,
        2130903442,
        2130903495,
        2130903505,
        2130903691,
        2130903809,
        2130903826,
        2130903842,
        2130903845,
        2130903851,
        2130904032,
    };
    public static final int[] array_H1 = {
        2130903120,
    };
    public static final int[] array_J1 = {
        2130903547,
        2130903637,
    };
    /**
     * Seven consecutive values, 2130903471 to 2130903477, so each entry is its predecessor plus
     * one.
     */
    public static final int[] array_M1 = {
        2130903471,
        2130903472,
        2130903473,
        2130903474,
        2130903475,
        2130903476,
        2130903477,
    };
    /**
     * Ten entries, five of them below 16.9 million. 2130903479 also appears in array_A and
     * array_X4.
     */
    public static final int[] array_N1 = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130903469,
        2130903478,
        2130903479,
        2130903480,
        2130904022,
    };
    public static final int[] array_O1 = {
        16843017,
        16843264,
        2130903481,
    };
    /**
     * Twelve entries, all below 16.9 million, ending with the four consecutive values 16844048 to
     * 16844051.
     */
    public static final int[] array_S1 = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051,
    };
    public static final int[] array_T1 = {
        16843173,
        16844052,
    };
    public static final int[] array_U1 = {
        2130903085,
        2130903148,
        2130903280,
        2130903332,
        2130903773,
        2130903827,
        2130903828,
        2130903829,
        2130904040,
    };
    /**
     * The last three entries of array_E, in the same order.
     */
    public static final int[] array_V1 = {
        2130903775,
        2130903777,
        2130903778,
    };
    /**
     * Eighteen entries. Its second through twelfth values, 16843552 to 16843840, are exactly
     * array_D6.
     */
    public static final int[] array_W1 = {
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130903334,
        2130903482,
        2130903750,
        2130903752,
        2130904015,
        2130904017,
    };
    /**
     * Matches array_W1 except that it lacks 16843552 and 16843553 and adds 2130904042 to
     * 2130904045, so 18 - 2 + 4 gives its 20 entries.
     */
    public static final int[] array_X1 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130903334,
        2130903482,
        2130903750,
        2130903752,
        2130904015,
        2130904017,
        2130904042,
        2130904043,
        2130904044,
        2130904045,
    };
    public static final int[] array_Y1 = {
        2130903334,
        2130903368,
        2130903482,
        2130903554,
        2130903752,
        2130903789,
        2130903791,
        2130903792,
        2130903793,
        2130903794,
        2130903859,
        2130904015,
    };
    /**
     * Built like array_X1 from array_W1, but its four added values are 2130904041 to 2130904044.
     * It therefore has 20 entries and differs from array_X1 only in its first and last extra
     * value.
     */
    public static final int[] array_Z1 = {
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130903334,
        2130903482,
        2130903750,
        2130903752,
        2130904015,
        2130904017,
        2130904041,
        2130904042,
        2130904043,
        2130904044,
    };
    public static final int[] array_a2 = {
        2130903482,
        2130903752,
        2130903753,
        2130903754,
        2130903766,
        2130903768,
        2130903769,
        2130904019,
        2130904020,
        2130904021,
    };
    /**
     * Sixty-eight entries. Its run from 2130903574 to 2130903624 lacks both 2130903605 and
     * 2130903616, one value more than the same run in array_g1.
     */
    public static final int[] array_b2 = {
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130903117,
        2130903118,
        2130903119,
        2130903178,
        2130903261,
        2130903262,
        2130903574,
        2130903575,
        2130903576,
        2130903577,
        2130903578,
        2130903579,
        2130903580,
        2130903581,
        2130903582,
        2130903583,
        2130903584,
        2130903585,
        2130903586,
        2130903587,
        2130903588,
        2130903589,
        2130903590,
        2130903591,
        2130903592,
        2130903593,
        2130903594,
        2130903595,
        2130903596,
        2130903597,
        2130903598,
        2130903599,
        2130903600,
        2130903601,
        2130903602,
        2130903603,
        2130903604,
        2130903606,
        2130903607,
        2130903608,
        2130903609,
        2130903610,
        2130903611,
        2130903612,
        2130903613,
        2130903614,
        2130903615,
        2130903617,
        2130903618,
        2130903619,
        2130903620,
        2130903621,
        2130903622,
        2130903623,
        2130903624,
        2130903690,
        2130903694,
        2130903736,
        2130903740,
    };
    public static final int[] array_c2 = {
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130903358,
        2130903360,
        2130903695,
        2130903850,
    };
    /**
     * Begins with 16842931, the single value of array_b. The next two values, 16842996 and
     * 16842997, also appear in array_f1, array_i1 and array_b2.
     */
    public static final int[] array_d2 = {
        16842931,
        16842996,
        16842997,
        16843137,
    };
    public static final int[] array_e2 = {
        2130903519,
        2130903523,
    };
    public static final int[] array_f2 = {
        16843436,
        16843437,
    };
    /**
     * Four consecutive values, 2130903104 to 2130903107.
     */
    public static final int[] array_g2 = {
        2130903104,
        2130903105,
        2130903106,
        2130903107,
    };
    /**
     * Five consecutive values, 2130903658 to 2130903662.
     */
    public static final int[] array_h2 = {
        2130903658,
        2130903659,
        2130903660,
        2130903661,
        2130903662,
    };
    public static final int[] array_i2 = {
        16843296,
    };
    /**
     * Twenty-one entries. It includes 2130903288, the one value that array_r4 skips in its run,
     * and shares 16843191 to 16843194 with array_R2.
     */
    public static final int[] array_k2 = {
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130903111,
        2130903112,
        2130903288,
        2130903385,
        2130903506,
        2130903508,
        2130903509,
        2130903510,
        2130903512,
        2130903513,
        2130903826,
        2130903842,
        2130903845,
        2130903886,
        2130903887,
    };
    public static final int[] array_E2 = {
        2130903180,
        2130903840,
        2130903858,
    };
    /**
     * Ten entries. Its final value, 2130904058, is the largest in any array here and still below
     * Integer.MAX_VALUE, 2147483647. Every value therefore fits in a signed int without turning
     * negative, which keeps the signed ascending order equal to numeric order.
     */
    public static final int[] array_I2 = {
        16843277,
        2130903344,
        2130903345,
        2130903346,
        2130903347,
        2130903763,
        2130903815,
        2130904056,
        2130904057,
        2130904058,
    };
    public static final int[] array_R2 = {
        16843191,
        16843192,
        16843193,
        16843194,
        2130903531,
        2130903540,
        2130903541,
        2130903548,
        2130903549,
        2130903553,
    };
    public static final int[] array_c3 = {
        16843237,
        2130903173,
        2130903182,
        2130903184,
        2130903185,
        2130903186,
        2130903826,
        2130903842,
        2130903845,
        2130903880,
        2130903886,
        2130903887,
    };
    /**
     * Same two values as array_g3. Its last value, 2130904033, is also the whole of array_U4.
     */
    public static final int[] array_d3 = {
        2130903161,
        2130904033,
    };
    /**
     * Equal in content to array_d3 but a distinct object, so Arrays.equals is true and == is
     * false.
     */
    public static final int[] array_g3 = {
        2130903161,
        2130904033,
    };
    /**
     * This pair, 2130903842 and 2130903845, appears in eight other arrays: array_G, array_V,
     * array_r1, array_k2, array_c3, array_G3, array_C4 and array_n5.
     */
    public static final int[] array_j3 = {
        2130903842,
        2130903845,
    };
    /**
     * Differs from array_q3 only in its first entry, 16843958 here against 16842804 there, and
     * both end with 16844159 and 2130903636.
     */
    public static final int[] array_m3 = {
        16843958,
        16844159,
        2130903636,
    };
    public static final int[] array_q3 = {
        16842804,
        16844159,
        2130903636,
    };
    public static final int[] array_u3 = {
        2130903218,
        2130903555,
    };
    public static final int[] array_v3 = {
        2130903759,
    };
    public static final int[] array_x3 = {
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232,
    };
    /**
     * Twenty-three entries, 13 below 16.9 million and 10 above 2.13 billion, so the first upper
     * value sits at position 13.
     */
    public static final int[] array_y3 = {
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130903053,
        2130903073,
        2130903075,
        2130903084,
        2130903265,
        2130903512,
        2130903513,
        2130903765,
        2130903848,
        2130904001,
    };
    public static final int[] array_z3 = {
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130903808,
        2130903888,
    };
    /**
     * Six consecutive values, 2130903741 to 2130903746.
     */
    public static final int[] array_A3 = {
        2130903741,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
    };
    public static final int[] array_B3 = {
        2130903087,
        2130903368,
        2130903749,
        2130903751,
        2130903789,
        2130904015,
    };
    public static final int[] array_C3 = {
        2130903767,
        2130903770,
    };
    public static final int[] array_D3 = {
        2130903090,
        2130903333,
        2130903566,
        2130903747,
        2130903750,
        2130903852,
    };
    public static final int[] array_E3 = {
        2130903348,
        2130903567,
    };
    public static final int[] array_F3 = {
        2130903930,
        2130903931,
        2130903932,
    };
    /**
     * Twenty-three entries. It has 2130903540 to 2130903546 as a run of seven, and 2130903540 and
     * 2130903541 are also in array_R2.
     */
    public static final int[] array_G3 = {
        16842964,
        16842973,
        16843039,
        2130903385,
        2130903488,
        2130903530,
        2130903532,
        2130903534,
        2130903535,
        2130903536,
        2130903537,
        2130903540,
        2130903541,
        2130903542,
        2130903543,
        2130903544,
        2130903545,
        2130903546,
        2130903550,
        2130903553,
        2130903696,
        2130903842,
        2130903845,
    };
    public static final int[] array_c4 = {
        2130903215,
        2130903929,
    };
    public static final int[] array_d4 = {
        2130903365,
        2130903366,
        2130903367,
        2130903635,
        2130903686,
        2130903693,
        2130903755,
        2130903762,
        2130903771,
        2130904002,
        2130904003,
        2130904004,
    };
    public static final int[] array_e4 = {
        16843126,
        16843465,
        2130903772,
    };
    public static final int[] array_f4 = {
        2130903877,
    };
    public static final int[] array_g4 = {
        16842972,
        16843551,
        2130903605,
        2130903750,
        2130904038,
    };
    /**
     * One entry, 2130903681, which is the middle value of array_X0.
     */
    public static final int[] array_h4 = {
        2130903681,
    };
    public static final int[] array_j4 = {
        2130903738,
        2130904035,
    };
    public static final int[] array_k4 = {
        2130903774,
        2130903780,
    };
    public static final int[] array_l4 = {
        16842948,
        16842987,
        16842993,
        2130903443,
        2130903444,
        2130903445,
        2130903446,
        2130903447,
        2130903568,
        2130903824,
        2130903864,
        2130903870,
    };
    public static final int[] array_m4 = {
        2130903527,
    };
    public static final int[] array_o4 = {
        2130903127,
    };
    public static final int[] array_q4 = {
        16842970,
        16843039,
        16843296,
        16843364,
        2130903220,
        2130903257,
        2130903349,
        2130903485,
        2130903514,
        2130903565,
        2130903812,
        2130903813,
        2130903834,
        2130903835,
        2130903889,
        2130903897,
        2130904039,
    };
    /**
     * Ten values from 2130903283 to 2130903293, skipping only 2130903288, which appears in
     * array_k2.
     */
    public static final int[] array_r4 = {
        2130903283,
        2130903284,
        2130903285,
        2130903286,
        2130903287,
        2130903289,
        2130903290,
        2130903291,
        2130903292,
        2130903293,
    };
    /**
     * The full run 2130903272 to 2130903278, followed by the pair in array_j3 and 2130903886 and
     * 2130903887, which also end array_k2.
     */
    public static final int[] array_C4 = {
        2130903272,
        2130903273,
        2130903274,
        2130903275,
        2130903276,
        2130903277,
        2130903278,
        2130903842,
        2130903845,
        2130903886,
        2130903887,
    };
    /**
     * Twenty-two entries, five below 16.9 million, so the upper values start at position 5.
     * 2130903966 to 2130903970 form a run of five.
     */
    public static final int[] array_D4 = {
        16842766,
        16842788,
        16843078,
        16843486,
        16843487,
        2130903486,
        2130903487,
        2130903557,
        2130903558,
        2130903966,
        2130903967,
        2130903968,
        2130903969,
        2130903970,
        2130903974,
        2130903975,
        2130903976,
        2130903980,
        2130904006,
        2130904007,
        2130904008,
        2130904010,
    };
    public static final int[] array_E4 = {
        2130903861,
        2130903862,
        2130903863,
    };
    public static final int[] array_F4 = {
        16843039,
        2130903074,
        2130903088,
        2130903108,
        2130903111,
        2130903112,
        2130903385,
        2130903687,
    };
    public static final int[] array_O4 = {
        16842930,
        16843126,
        16843131,
        16843362,
        2130903803,
    };
    /**
     * Two entries. 2130903263 also opens array_F6, and 16842960 opens array_E6 and array_J6.
     */
    public static final int[] array_P4 = {
        16842960,
        2130903263,
    };
    /**
     * Same six values as array_h, and as with array_h, the two arrays are separate objects.
     */
    public static final int[] array_Q4 = {
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533,
    };
    /**
     * One entry, 16843161, also present in array_i and array_j.
     */
    public static final int[] array_R4 = {
        16843161,
    };
    public static final int[] array_S4 = {
        2130903350,
    };
    public static final int[] array_T4 = {
        16843044,
        16843045,
        16843074,
        2130903853,
        2130903868,
        2130903898,
        2130903899,
        2130903901,
        2130903971,
        2130903972,
        2130903973,
        2130904005,
        2130904012,
        2130904013,
    };
    /**
     * One entry, 2130904033, the last value of both array_d3 and array_g3.
     */
    public static final int[] array_U4 = {
        2130904033,
    };
    public static final int[] array_V4 = {
        16842754,
        16842994,
        16843087,
    };
    /**
     * Twenty-six values covering 2130903902 to 2130903928 without 2130903925, so the 27 numbers in
     * that span give 27 - 1 = 26 entries.
     */
    public static final int[] array_W4 = {
        2130903902,
        2130903903,
        2130903904,
        2130903905,
        2130903906,
        2130903907,
        2130903908,
        2130903909,
        2130903910,
        2130903911,
        2130903912,
        2130903913,
        2130903914,
        2130903915,
        2130903916,
        2130903917,
        2130903918,
        2130903919,
        2130903920,
        2130903921,
        2130903922,
        2130903923,
        2130903924,
        2130903926,
        2130903927,
        2130903928,
    };
    /**
     * Sixteen entries, twelve below 16.9 million. Its last four match values in array_A.
     */
    public static final int[] array_X4 = {
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130903470,
        2130903479,
        2130903933,
        2130903961,
    };
    public static final int[] array_l5 = {
        2130903959,
    };
    /**
     * Sixty-three entries, so position 62 is its last, the same as the largest int field value
     * here, index_w6.
     */
    public static final int[] array_n5 = {
        16842766,
        16842906,
        16843088,
        2130903137,
        2130903138,
        2130903139,
        2130903140,
        2130903141,
        2130903142,
        2130903143,
        2130903144,
        2130903145,
        2130903146,
        2130903147,
        2130903294,
        2130903295,
        2130903296,
        2130903297,
        2130903298,
        2130903299,
        2130903388,
        2130903389,
        2130903390,
        2130903391,
        2130903392,
        2130903393,
        2130903397,
        2130903398,
        2130903399,
        2130903400,
        2130903401,
        2130903402,
        2130903403,
        2130903406,
        2130903490,
        2130903491,
        2130903492,
        2130903493,
        2130903498,
        2130903499,
        2130903500,
        2130903501,
        2130903784,
        2130903785,
        2130903786,
        2130903787,
        2130903788,
        2130903797,
        2130903798,
        2130903799,
        2130903805,
        2130903806,
        2130903807,
        2130903842,
        2130903845,
        2130903872,
        2130903873,
        2130903874,
        2130903875,
        2130903876,
        2130903894,
        2130903895,
        2130903896,
    };
    public static final int[] array_x6 = {
        16842804,
        2130903394,
        2130903395,
    };
    /**
     * Thirty entries. It contains 2130903985 to 2130903992 as a run of eight, and 2130903983 just
     * below that run.
     */
    public static final int[] array_B6 = {
        16842927,
        16843072,
        2130903155,
        2130903228,
        2130903229,
        2130903266,
        2130903267,
        2130903268,
        2130903269,
        2130903270,
        2130903271,
        2130903655,
        2130903656,
        2130903688,
        2130903696,
        2130903757,
        2130903758,
        2130903803,
        2130903890,
        2130903891,
        2130903892,
        2130903983,
        2130903985,
        2130903986,
        2130903987,
        2130903988,
        2130903989,
        2130903990,
        2130903991,
        2130903992,
    };
    public static final int[] array_C6 = {
        16842804,
        16842965,
        16842998,
        16843071,
        16843072,
        16843087,
        2130903111,
    };
    /**
     * Eleven entries, all below 16.9 million, the same values as positions 1 to 11 of array_W1.
     */
    public static final int[] array_D6 = {
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
    };
    public static final int[] array_E6 = {
        16842960,
        2130903101,
        2130903259,
        2130903260,
        2130903381,
        2130903567,
        2130903748,
        2130903789,
        2130903871,
        2130904014,
        2130904016,
    };
    public static final int[] array_F6 = {
        2130903263,
        2130903820,
        2130903821,
        2130903822,
        2130903823,
    };
    public static final int[] array_G6 = {
        16842752,
        16842970,
        2130903776,
        2130903779,
        2130903963,
    };
    public static final int[] array_H6 = {
        16842964,
        2130903111,
        2130903112,
    };
    /**
     * One entry, 16842948, which is also the first value of array_f1, array_g1, array_i1, array_b2
     * and array_l4.
     */
    public static final int[] array_I6 = {
        16842948,
    };
    /**
     * Three entries. 16842994 is shared with array_g and array_V4, and 16842995 follows it by one.
     */
    public static final int[] array_J6 = {
        16842960,
        16842994,
        16842995,
    };
}
