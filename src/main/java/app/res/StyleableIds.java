/*
 * Publishes 202 integer arrays through public static fields. The class's static initializer fills
 * them once, when the JVM first initializes the class. The class has no methods, so other code
 * reads the arrays by index or scans them. Each non-empty array holds its values in strictly
 * ascending order, so any eight-digit values come before the ten-digit ones. Many arrays repeat
 * single values or whole runs found in other arrays, and five arrays are empty. All readers share
 * the same array objects, so writing an element or reassigning a field changes what every later
 * reader sees.
 */
package app.res;

/**
 * Being final, the class cannot be subclassed. With no constructor declared, Java supplies a
 * public no-argument one, but an instance carries no state because every field is static.
 */
public final class StyleableIds {
    /**
     * These fields are not final, so each starts as null and gets its array only inside the static
     * block below. A read of any of these fields from another class triggers class initialization
     * first, so such a reader sees the filled array and not null.
     */
    public static int[] attrIdSet001;
    public static int[] attrIdSet002;
    public static int[] attrIdSet003;
    /**
     * The static block assigns an empty array here, so this field is non-null but has no elements.
     */
    public static int[] attrIdSet004;
    public static int[] attrIdSet005;
    public static int[] attrIdSet006;
    public static int[] attrIdSet007;
    public static int[] attrIdSet008;
    public static int[] attrIdSet009;
    public static int[] attrIdSet010;
    public static int[] attrIdSet011;
    public static int[] attrIdSet012;
    public static int[] attrIdSet013;
    public static int[] attrIdSet014;
    /**
     * Gets an empty array, just as attrIdSet004 does.
     */
    public static int[] attrIdSet015;
    public static int[] attrIdSet016;
    public static int[] attrIdSet017;
    public static int[] attrIdSet018;
    public static int[] attrIdSet019;
    /**
     * Holds the longest array in the class, with 127 values.
     */
    public static int[] attrIdSet020;
    public static int[] attrIdSet021;
    public static int[] attrIdSet022;
    public static int[] attrIdSet023;
    public static int[] attrIdSet024;
    public static int[] attrIdSet025;
    public static int[] attrIdSet026;
    public static int[] attrIdSet027;
    public static int[] attrIdSet028;
    public static int[] attrIdSet029;
    public static int[] attrIdSet030;
    public static int[] attrIdSet031;
    public static int[] attrIdSet032;
    public static int[] attrIdSet033;
    public static int[] attrIdSet034;
    public static int[] attrIdSet035;
    public static int[] attrIdSet036;
    public static int[] attrIdSet037;
    public static int[] attrIdSet038;
    public static int[] attrIdSet039;
    public static int[] attrIdSet040;
    public static int[] attrIdSet041;
    public static int[] attrIdSet042;
    public static int[] attrIdSet043;
    public static int[] attrIdSet044;
    public static int[] attrIdSet045;
    public static int[] attrIdSet046;
    public static int[] attrIdSet047;
    public static int[] attrIdSet048;
    public static int[] attrIdSet049;
    public static int[] attrIdSet050;
    public static int[] attrIdSet051;
    public static int[] attrIdSet052;
    public static int[] attrIdSet053;
    public static int[] attrIdSet054;
    public static int[] attrIdSet055;
    public static int[] attrIdSet056;
    public static int[] attrIdSet057;
    public static int[] attrIdSet058;
    public static int[] attrIdSet059;
    public static int[] attrIdSet060;
    public static int[] attrIdSet061;
    public static int[] attrIdSet062;
    public static int[] attrIdSet063;
    public static int[] attrIdSet064;
    public static int[] attrIdSet065;
    public static int[] attrIdSet066;
    public static int[] attrIdSet067;
    public static int[] attrIdSet068;
    public static int[] attrIdSet069;
    public static int[] attrIdSet070;
    public static int[] attrIdSet071;
    public static int[] attrIdSet072;
    public static int[] attrIdSet073;
    public static int[] attrIdSet074;
    public static int[] attrIdSet075;
    public static int[] attrIdSet076;
    public static int[] attrIdSet077;
    public static int[] attrIdSet078;
    public static int[] attrIdSet079;
    public static int[] attrIdSet080;
    /**
     * This field and the next two each get a separate empty array.
     */
    public static int[] attrIdSet081;
    public static int[] attrIdSet082;
    public static int[] attrIdSet083;
    public static int[] attrIdSet084;
    public static int[] attrIdSet085;
    public static int[] attrIdSet086;
    public static int[] attrIdSet087;
    public static int[] attrIdSet088;
    public static int[] attrIdSet089;
    public static int[] attrIdSet090;
    public static int[] attrIdSet091;
    public static int[] attrIdSet092;
    public static int[] attrIdSet093;
    public static int[] attrIdSet094;
    public static int[] attrIdSet095;
    public static int[] attrIdSet096;
    public static int[] attrIdSet097;
    public static int[] attrIdSet098;
    public static int[] attrIdSet099;
    public static int[] attrIdSet100;
    public static int[] attrIdSet101;
    public static int[] attrIdSet102;
    public static int[] attrIdSet103;
    public static int[] attrIdSet104;
    public static int[] attrIdSet105;
    public static int[] attrIdSet106;
    public static int[] attrIdSet107;
    public static int[] attrIdSet108;
    public static int[] attrIdSet109;
    public static int[] attrIdSet110;
    public static int[] attrIdSet111;
    public static int[] attrIdSet112;
    public static int[] attrIdSet113;
    public static int[] attrIdSet114;
    public static int[] attrIdSet115;
    public static int[] attrIdSet116;
    public static int[] attrIdSet117;
    public static int[] attrIdSet118;
    public static int[] attrIdSet119;
    public static int[] attrIdSet120;
    public static int[] attrIdSet121;
    public static int[] attrIdSet122;
    public static int[] attrIdSet123;
    public static int[] attrIdSet124;
    public static int[] attrIdSet125;
    public static int[] attrIdSet126;
    public static int[] attrIdSet127;
    public static int[] attrIdSet128;
    public static int[] attrIdSet129;
    public static int[] attrIdSet130;
    public static int[] attrIdSet131;
    public static int[] attrIdSet132;
    public static int[] attrIdSet133;
    public static int[] attrIdSet134;
    public static int[] attrIdSet135;
    public static int[] attrIdSet136;
    public static int[] attrIdSet137;
    public static int[] attrIdSet138;
    public static int[] attrIdSet139;
    public static int[] attrIdSet140;
    public static int[] attrIdSet141;
    public static int[] attrIdSet142;
    public static int[] attrIdSet143;
    public static int[] attrIdSet144;
    public static int[] attrIdSet145;
    public static int[] attrIdSet146;
    public static int[] attrIdSet147;
    public static int[] attrIdSet148;
    public static int[] attrIdSet149;
    public static int[] attrIdSet150;
    public static int[] attrIdSet151;
    public static int[] attrIdSet152;
    public static int[] attrIdSet153;
    public static int[] attrIdSet154;
    public static int[] attrIdSet155;
    public static int[] attrIdSet156;
    public static int[] attrIdSet157;
    public static int[] attrIdSet158;
    public static int[] attrIdSet159;
    public static int[] attrIdSet160;
    public static int[] attrIdSet161;
    public static int[] attrIdSet162;
    public static int[] attrIdSet163;
    public static int[] attrIdSet164;
    public static int[] attrIdSet165;
    public static int[] attrIdSet166;
    public static int[] attrIdSet167;
    public static int[] attrIdSet168;
    public static int[] attrIdSet169;
    public static int[] attrIdSet170;
    public static int[] attrIdSet171;
    public static int[] attrIdSet172;
    public static int[] attrIdSet173;
    public static int[] attrIdSet174;
    public static int[] attrIdSet175;
    public static int[] attrIdSet176;
    public static int[] attrIdSet177;
    public static int[] attrIdSet178;
    public static int[] attrIdSet179;
    public static int[] attrIdSet180;
    public static int[] attrIdSet181;
    public static int[] attrIdSet182;
    public static int[] attrIdSet183;
    public static int[] attrIdSet184;
    public static int[] attrIdSet185;
    public static int[] attrIdSet186;
    public static int[] attrIdSet187;
    public static int[] attrIdSet188;
    public static int[] attrIdSet189;
    public static int[] attrIdSet190;
    public static int[] attrIdSet191;
    public static int[] attrIdSet192;
    public static int[] attrIdSet193;
    public static int[] attrIdSet194;
    public static int[] attrIdSet195;
    public static int[] attrIdSet196;
    public static int[] attrIdSet197;
    public static int[] attrIdSet198;
    public static int[] attrIdSet199;
    public static int[] attrIdSet200;
    public static int[] attrIdSet201;
    /**
     * Last array field; the static block assigns it last as well.
     */
    public static int[] attrIdSet202;

    public static int totalCount;


    static {
        // Has 29 values at indices 0 to 28. It shares the run 2130968950 to 2130968955 with
        // attrIdSet186 and five of its values with attrIdSet005. Because the values ascend, a
        // sorted-array search such as java.util.Arrays.binarySearch can be used on it. An
        // insertion must keep that order.
        StyleableIds.attrIdSet001 = new int[]{
                2130968669,
                2130968676,
                2130968677,
                2130968950,
                2130968951,
                2130968952,
                2130968953,
                2130968954,
                2130968955,
                2130968997,
                2130969018,
                2130969019,
                2130969051,
                2130969178,
                2130969186,
                2130969198,
                2130969199,
                2130969214,
                2130969234,
                2130969259,
                2130969400,
                2130969555,
                2130969680,
                2130969693,
                2130969694,
                2130969863,
                2130969867,
                2130970026,
                2130970040,
        };
        // A single value, so only index 0 is valid. The same value also appears inside
        // attrIdSet056, attrIdSet090 and attrIdSet129.
        StyleableIds.attrIdSet002 = new int[]{
                16842931,
        };
        // A single value at index 0. The same value also appears in attrIdSet037, attrIdSet049,
        // attrIdSet050, attrIdSet053, attrIdSet054, attrIdSet182 and attrIdSet188.
        StyleableIds.attrIdSet003 = new int[]{
                16843071,
        };
        // Zero-length array. A loop over it runs no times, and reading index 0 throws
        // ArrayIndexOutOfBoundsException, but the field itself is not null.
        StyleableIds.attrIdSet004 = new int[]{
        };
        // Six values. Five of them also appear in attrIdSet001; 2130968861 is the only one that
        // does not.
        StyleableIds.attrIdSet005 = new int[]{
                2130968669,
                2130968676,
                2130968861,
                2130969178,
                2130969867,
                2130970040,
        };
        // Two values that are not adjacent numbers, so neither can be worked out from the other.
        StyleableIds.attrIdSet006 = new int[]{
                2130969085,
                2130969241,
        };
        // Five consecutive values, so index i holds 2130968619 + i. For example, index 3 holds
        // 2130968622 and index 4, the last, holds 2130968623.
        StyleableIds.attrIdSet007 = new int[]{
                2130968619,
                2130968620,
                2130968621,
                2130968622,
                2130968623,
        };
        // Eight values: one eight-digit value at index 0, then seven ten-digit values in ascending
        // order.
        StyleableIds.attrIdSet008 = new int[]{
                16842994,
                2130968771,
                2130968774,
                2130969388,
                2130969389,
                2130969549,
                2130969786,
                2130969805,
        };
        // Six values, the same values in the same order as attrIdSet167. The two are separate
        // array objects, so writing into one leaves the other unchanged, and comparing them with
        // == gives false.
        StyleableIds.attrIdSet009 = new int[]{
                16843036,
                16843156,
                16843157,
                16843158,
                16843532,
                16843533,
        };
        // Two values. Its second value, 16843161, is also the only value of attrIdSet168 and the
        // first value of attrIdSet011.
        StyleableIds.attrIdSet010 = new int[]{
                16842960,
                16843161,
        };
        // Four values. It opens with 16843161 and is followed by the consecutive run 16843849 to
        // 16843851 at indices 1 to 3.
        StyleableIds.attrIdSet011 = new int[]{
                16843161,
                16843849,
                16843850,
                16843851,
        };
        // Nine values: three eight-digit ones at indices 0 to 2, then six larger ones. Its
        // 2130969051 at index 3 is the only value of attrIdSet060.
        StyleableIds.attrIdSet012 = new int[]{
                16842964,
                16843919,
                16844096,
                2130969051,
                2130969086,
                2130969377,
                2130969378,
                2130969379,
                2130969853,
        };
        // Four values in two adjacent pairs, 2130969844 to 2130969845 and 2130969849 to
        // 2130969850. Because of the gap, index 2 holds 2130969849, not 2130969846.
        StyleableIds.attrIdSet013 = new int[]{
                2130969844,
                2130969845,
                2130969849,
                2130969850,
        };
        // Three consecutive values: index 0 holds 2130969373 and index 2 holds 2130969375.
        StyleableIds.attrIdSet014 = new int[]{
                2130969373,
                2130969374,
                2130969375,
        };
        // Another zero-length array. It is a separate object from attrIdSet004 even though both
        // are empty.
        StyleableIds.attrIdSet015 = new int[]{
        };
        // Four values: one eight-digit value, then 2130969824, then the adjacent pair 2130970023
        // and 2130970024.
        StyleableIds.attrIdSet016 = new int[]{
                16843033,
                2130969824,
                2130970023,
                2130970024,
        };
        // Four values: one eight-digit value at index 0, then the consecutive run 2130970015 to
        // 2130970017 at indices 1 to 3.
        StyleableIds.attrIdSet017 = new int[]{
                16843074,
                2130970015,
                2130970016,
                2130970017,
        };
        // Seven values, all eight-digit. The run 16843117 to 16843120 sits at indices 1 to 4,
        // between 16842804 and the pair 16843666 and 16843667.
        StyleableIds.attrIdSet018 = new int[]{
                16842804,
                16843117,
                16843118,
                16843119,
                16843120,
                16843666,
                16843667,
        };
        // Has 22 values. Its first value, 16842804, also opens attrIdSet018, attrIdSet040,
        // attrIdSet110, attrIdSet151, attrIdSet152, attrIdSet184 and attrIdSet188. The four values
        // 2130969154, 2130969163, 2130969930 and 2130969985 also end attrIdSet179, in the same
        // order.
        StyleableIds.attrIdSet019 = new int[]{
                16842804,
                2130968660,
                2130968661,
                2130968662,
                2130968663,
                2130968664,
                2130969031,
                2130969032,
                2130969033,
                2130969034,
                2130969036,
                2130969037,
                2130969038,
                2130969039,
                2130969055,
                2130969118,
                2130969154,
                2130969163,
                2130969295,
                2130969381,
                2130969930,
                2130969985,
        };
        // The longest array, with 127 values at indices 0 to 126. Two eight-digit values come
        // first, so the first ten-digit value, 2130968578, is at index 2. Its long runs have gaps;
        // for example, 2130968591 is absent, so 2130968592 follows 2130968590 directly at index
        // 15.
        StyleableIds.attrIdSet020 = new int[]{
                16842839,
                16842926,
                2130968578,
                2130968579,
                2130968580,
                2130968581,
                2130968582,
                2130968583,
                2130968584,
                2130968585,
                2130968586,
                2130968587,
                2130968588,
                2130968589,
                2130968590,
                2130968592,
                2130968593,
                2130968594,
                2130968595,
                2130968596,
                2130968597,
                2130968598,
                2130968599,
                2130968600,
                2130968601,
                2130968602,
                2130968603,
                2130968604,
                2130968605,
                2130968606,
                2130968607,
                2130968608,
                2130968609,
                2130968610,
                2130968615,
                2130968624,
                2130968625,
                2130968626,
                2130968627,
                2130968658,
                2130968740,
                2130968763,
                2130968764,
                2130968765,
                2130968766,
                2130968767,
                2130968776,
                2130968777,
                2130968807,
                2130968818,
                2130968874,
                2130968877,
                2130968878,
                2130968880,
                2130968881,
                2130968882,
                2130968883,
                2130968908,
                2130968910,
                2130968932,
                2130968965,
                2130969015,
                2130969016,
                2130969017,
                2130969021,
                2130969026,
                2130969044,
                2130969045,
                2130969048,
                2130969049,
                2130969050,
                2130969198,
                2130969227,
                2130969384,
                2130969385,
                2130969386,
                2130969387,
                2130969390,
                2130969391,
                2130969392,
                2130969393,
                2130969394,
                2130969395,
                2130969396,
                2130969397,
                2130969398,
                2130969631,
                2130969632,
                2130969633,
                2130969679,
                2130969681,
                2130969702,
                2130969704,
                2130969705,
                2130969706,
                2130969753,
                2130969754,
                2130969755,
                2130969756,
                2130969815,
                2130969816,
                2130969876,
                2130969953,
                2130969955,
                2130969956,
                2130969957,
                2130969959,
                2130969960,
                2130969961,
                2130969962,
                2130969973,
                2130969974,
                2130970047,
                2130970048,
                2130970050,
                2130970051,
                2130970112,
                2130970126,
                2130970127,
                2130970128,
                2130970129,
                2130970130,
                2130970131,
                2130970132,
                2130970133,
                2130970134,
                2130970135,
        };
        // Two consecutive values. Neither appears in attrIdSet020, which holds the numbers just
        // below and just above them.
        StyleableIds.attrIdSet021 = new int[]{
                2130968875,
                2130968876,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet022 = new int[]{
                2130970079,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet023 = new int[]{
                2130968667,
        };
        // Has 27 values. The run starting 2130968680 skips 2130968685, so an offset counted from
        // index 2 is correct only up to index 6, which holds 2130968684; index 7 holds 2130968686.
        StyleableIds.attrIdSet024 = new int[]{
                2130968656,
                2130968670,
                2130968680,
                2130968681,
                2130968682,
                2130968683,
                2130968684,
                2130968686,
                2130968687,
                2130968688,
                2130968689,
                2130968690,
                2130968691,
                2130968692,
                2130968693,
                2130968694,
                2130968695,
                2130968696,
                2130969200,
                2130969201,
                2130969294,
                2130969480,
                2130969484,
                2130969603,
                2130969609,
                2130970110,
                2130970111,
        };
        // Ten values: one eight-digit value at index 0, then nine larger ones ending with
        // 2130970070 at index 9.
        StyleableIds.attrIdSet025 = new int[]{
                16843065,
                2130969183,
                2130969235,
                2130969240,
                2130969493,
                2130969778,
                2130969780,
                2130970060,
                2130970063,
                2130970070,
        };
        // Nine consecutive values, so index i holds 2130968705 + i. For example, index 8, the
        // last, holds 2130968713.
        StyleableIds.attrIdSet026 = new int[]{
                2130968705,
                2130968706,
                2130968707,
                2130968708,
                2130968709,
                2130968710,
                2130968711,
                2130968712,
                2130968713,
        };
        // Has 17 values. The run 2130969104 to 2130969110 fills indices 3 to 9, and 2130969622,
        // 2130969624 and 2130969625 also appear in attrIdSet030 and attrIdSet078.
        StyleableIds.attrIdSet027 = new int[]{
                2130968618,
                2130968678,
                2130969051,
                2130969104,
                2130969105,
                2130969106,
                2130969107,
                2130969108,
                2130969109,
                2130969110,
                2130969187,
                2130969489,
                2130969554,
                2130969622,
                2130969624,
                2130969625,
                2130969722,
        };
        // Two consecutive values, 2130968743 and 2130968744.
        StyleableIds.attrIdSet028 = new int[]{
                2130968743,
                2130968744,
        };
        // Five values. The last two, 2130969765 and 2130969773, form a pair that recurs together
        // in many other arrays.
        StyleableIds.attrIdSet029 = new int[]{
                16843072,
                2130968940,
                2130969252,
                2130969765,
                2130969773,
        };
        // Has 24 values. Its first five, from 16843039 to 2130968716, also open attrIdSet158 in
        // the same order. It also holds seven of attrIdSet078's eight values.
        StyleableIds.attrIdSet030 = new int[]{
                16843039,
                16843040,
                16843840,
                2130968678,
                2130968716,
                2130968717,
                2130968718,
                2130968719,
                2130968720,
                2130968722,
                2130968723,
                2130968724,
                2130968725,
                2130969172,
                2130969427,
                2130969428,
                2130969429,
                2130969622,
                2130969624,
                2130969625,
                2130969629,
                2130969765,
                2130969773,
                2130969777,
        };
        // Three consecutive values, 2130969203 to 2130969205.
        StyleableIds.attrIdSet031 = new int[]{
                2130969203,
                2130969204,
                2130969205,
        };
        // Seven consecutive values, so index i holds 2130968727 + i; index 6 holds 2130968733.
        StyleableIds.attrIdSet032 = new int[]{
                2130968727,
                2130968728,
                2130968729,
                2130968730,
                2130968731,
                2130968732,
                2130968733,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet033 = new int[]{
                2130968761,
        };
        // Three consecutive values, so index 2 holds 2130968782.
        StyleableIds.attrIdSet034 = new int[]{
                2130968780,
                2130968781,
                2130968782,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet035 = new int[]{
                2130968638,
        };
        // Two non-adjacent values.
        StyleableIds.attrIdSet036 = new int[]{
                2130969700,
                2130969776,
        };
        // Has 13 values. Its five values 2130968956, 2130968957, 2130968959, 2130968960 and
        // 2130968962 reappear in attrIdSet156, which also fills the gaps 2130968958 and
        // 2130968961.
        StyleableIds.attrIdSet037 = new int[]{
                16843071,
                16843072,
                2130968783,
                2130968784,
                2130968785,
                2130968787,
                2130968788,
                2130968789,
                2130968956,
                2130968957,
                2130968959,
                2130968960,
                2130968962,
        };
        // Eleven consecutive values, so index i holds 2130968791 + i; index 10, the last, holds
        // 2130968801.
        StyleableIds.attrIdSet038 = new int[]{
                2130968791,
                2130968792,
                2130968793,
                2130968794,
                2130968795,
                2130968796,
                2130968797,
                2130968798,
                2130968799,
                2130968800,
                2130968801,
        };
        // Four values: one eight-digit value, then the consecutive run 2130968804 to 2130968806.
        StyleableIds.attrIdSet039 = new int[]{
                16843016,
                2130968804,
                2130968805,
                2130968806,
        };
        // Has 42 values: seven eight-digit ones at indices 0 to 6, then 35 ten-digit ones from
        // index 7. Inserting an eight-digit value would therefore shift every ten-digit value up
        // by one index.
        StyleableIds.attrIdSet040 = new int[]{
                16842804,
                16842901,
                16842904,
                16842923,
                16843039,
                16843087,
                16843237,
                2130968810,
                2130968811,
                2130968815,
                2130968816,
                2130968819,
                2130968820,
                2130968821,
                2130968823,
                2130968824,
                2130968825,
                2130968826,
                2130968827,
                2130968828,
                2130968829,
                2130968834,
                2130968835,
                2130968836,
                2130968838,
                2130968854,
                2130968855,
                2130968856,
                2130968857,
                2130968858,
                2130968859,
                2130968860,
                2130969068,
                2130969184,
                2130969215,
                2130969219,
                2130969728,
                2130969765,
                2130969773,
                2130969783,
                2130969975,
                2130969990,
        };
        // Seven values. It shares 2130969757 and 2130969807 with attrIdSet099, and 2130968830 to
        // 2130968832 form a run at indices 1 to 3.
        StyleableIds.attrIdSet041 = new int[]{
                2130968809,
                2130968830,
                2130968831,
                2130968832,
                2130969757,
                2130969806,
                2130969807,
        };
        // Three values with a gap: 2130969236, then the adjacent 2130969238 and 2130969239.
        StyleableIds.attrIdSet042 = new int[]{
                2130969236,
                2130969238,
                2130969239,
        };
        // Two values, 2130968850 and 2130968853. The number between them, 2130968851, opens
        // attrIdSet044 instead.
        StyleableIds.attrIdSet043 = new int[]{
                2130968850,
                2130968853,
        };
        // Three values. Its middle value, 2130969458, is also the only value of attrIdSet144.
        StyleableIds.attrIdSet044 = new int[]{
                2130968851,
                2130969458,
                2130969758,
        };
        // Has 24 values. The eight consecutive values 2130969088 to 2130969095 sit at indices 4 to
        // 11, so index 4 + k holds 2130969088 + k for k from 0 to 7.
        StyleableIds.attrIdSet045 = new int[]{
                2130968865,
                2130968866,
                2130968867,
                2130968963,
                2130969088,
                2130969089,
                2130969090,
                2130969091,
                2130969092,
                2130969093,
                2130969094,
                2130969095,
                2130969103,
                2130969165,
                2130969483,
                2130969742,
                2130969744,
                2130969854,
                2130970026,
                2130970028,
                2130970029,
                2130970036,
                2130970039,
                2130970046,
        };
        // Two consecutive values, 2130969304 and 2130969305.
        StyleableIds.attrIdSet046 = new int[]{
                2130969304,
                2130969305,
        };
        // Five values: three eight-digit ones, then two ten-digit ones. Its first value, 16843173,
        // also opens attrIdSet075 and appears in attrIdSet125.
        StyleableIds.attrIdSet047 = new int[]{
                16843173,
                16843551,
                16844359,
                2130968639,
                2130969283,
        };
        // Four values. All four reappear inside attrIdSet103, which adds further values between
        // and after them.
        StyleableIds.attrIdSet048 = new int[]{
                16843015,
                2130968768,
                2130968778,
                2130968779,
        };
        // Has 124 values. Its first 27, ending with 16843840 at index 26, match the first 27 of
        // attrIdSet053 in order, so the first ten-digit value, 2130968642, is at index 27. It
        // lacks 2130969147, so 2130969148 follows 2130969146 directly.
        StyleableIds.attrIdSet049 = new int[]{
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
                2130968642,
                2130968645,
                2130968702,
                2130968703,
                2130968704,
                2130968803,
                2130968945,
                2130968946,
                2130969030,
                2130969134,
                2130969135,
                2130969136,
                2130969137,
                2130969138,
                2130969139,
                2130969140,
                2130969141,
                2130969142,
                2130969143,
                2130969144,
                2130969145,
                2130969146,
                2130969148,
                2130969149,
                2130969150,
                2130969151,
                2130969152,
                2130969174,
                2130969309,
                2130969310,
                2130969311,
                2130969312,
                2130969313,
                2130969314,
                2130969315,
                2130969316,
                2130969317,
                2130969318,
                2130969319,
                2130969320,
                2130969321,
                2130969322,
                2130969323,
                2130969324,
                2130969325,
                2130969326,
                2130969327,
                2130969328,
                2130969329,
                2130969330,
                2130969331,
                2130969332,
                2130969333,
                2130969334,
                2130969335,
                2130969336,
                2130969337,
                2130969338,
                2130969339,
                2130969340,
                2130969341,
                2130969342,
                2130969343,
                2130969344,
                2130969345,
                2130969346,
                2130969347,
                2130969348,
                2130969349,
                2130969350,
                2130969351,
                2130969352,
                2130969353,
                2130969354,
                2130969356,
                2130969357,
                2130969358,
                2130969359,
                2130969360,
                2130969361,
                2130969362,
                2130969363,
                2130969364,
                2130969368,
                2130969376,
                2130969543,
                2130969544,
                2130969639,
                2130969669,
                2130969677,
                2130969695,
                2130969696,
                2130969697,
                2130970073,
                2130970075,
                2130970077,
                2130970117,
        };
        // Has 115 values. Unlike attrIdSet049, it includes the run 16842965 to 16842969 and the
        // pair 16844091 and 16844092. Its largest value, 2130969376 at the last index, 114, is
        // much lower than the largest values of attrIdSet049.
        StyleableIds.attrIdSet050 = new int[]{
                16842948,
                16842965,
                16842966,
                16842967,
                16842968,
                16842969,
                16842972,
                16842996,
                16842997,
                16842998,
                16842999,
                16843000,
                16843001,
                16843002,
                16843039,
                16843040,
                16843071,
                16843072,
                16843699,
                16843700,
                16843701,
                16843702,
                16843840,
                16844091,
                16844092,
                2130968702,
                2130968703,
                2130968704,
                2130968803,
                2130968843,
                2130968844,
                2130968845,
                2130968846,
                2130968847,
                2130968942,
                2130968945,
                2130968946,
                2130969134,
                2130969135,
                2130969136,
                2130969137,
                2130969138,
                2130969139,
                2130969140,
                2130969141,
                2130969142,
                2130969143,
                2130969144,
                2130969145,
                2130969146,
                2130969148,
                2130969149,
                2130969150,
                2130969151,
                2130969152,
                2130969174,
                2130969298,
                2130969309,
                2130969310,
                2130969311,
                2130969312,
                2130969313,
                2130969314,
                2130969315,
                2130969316,
                2130969317,
                2130969318,
                2130969319,
                2130969320,
                2130969321,
                2130969322,
                2130969323,
                2130969324,
                2130969325,
                2130969326,
                2130969327,
                2130969328,
                2130969329,
                2130969330,
                2130969331,
                2130969332,
                2130969333,
                2130969334,
                2130969335,
                2130969336,
                2130969337,
                2130969338,
                2130969339,
                2130969340,
                2130969341,
                2130969342,
                2130969343,
                2130969344,
                2130969345,
                2130969346,
                2130969347,
                2130969348,
                2130969349,
                2130969350,
                2130969351,
                2130969352,
                2130969353,
                2130969354,
                2130969356,
                2130969357,
                2130969358,
                2130969359,
                2130969360,
                2130969361,
                2130969362,
                2130969363,
                2130969364,
                2130969368,
                2130969369,
                2130969376,
        };
        // Four consecutive values, 2130969707 to 2130969710.
        StyleableIds.attrIdSet051 = new int[]{
                2130969707,
                2130969708,
                2130969709,
                2130969710,
        };
        // Two non-adjacent values.
        StyleableIds.attrIdSet052 = new int[]{
                2130968948,
                2130969673,
        };
        // Has 108 values. It starts with the same 27 eight-digit values as attrIdSet049 but skips
        // many larger ones, such as 2130969312 to 2130969314. It adds 2130969545, which
        // attrIdSet049 does not hold.
        StyleableIds.attrIdSet053 = new int[]{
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
                2130968642,
                2130968645,
                2130968702,
                2130968703,
                2130968704,
                2130968803,
                2130968945,
                2130969030,
                2130969134,
                2130969135,
                2130969136,
                2130969137,
                2130969138,
                2130969139,
                2130969140,
                2130969141,
                2130969142,
                2130969143,
                2130969144,
                2130969145,
                2130969146,
                2130969148,
                2130969149,
                2130969150,
                2130969151,
                2130969152,
                2130969174,
                2130969309,
                2130969310,
                2130969311,
                2130969315,
                2130969319,
                2130969320,
                2130969321,
                2130969324,
                2130969325,
                2130969326,
                2130969327,
                2130969328,
                2130969329,
                2130969330,
                2130969331,
                2130969332,
                2130969333,
                2130969334,
                2130969335,
                2130969338,
                2130969343,
                2130969344,
                2130969347,
                2130969348,
                2130969349,
                2130969350,
                2130969351,
                2130969352,
                2130969353,
                2130969354,
                2130969356,
                2130969357,
                2130969358,
                2130969359,
                2130969360,
                2130969361,
                2130969362,
                2130969363,
                2130969364,
                2130969368,
                2130969376,
                2130969543,
                2130969544,
                2130969545,
                2130969639,
                2130969669,
                2130969677,
                2130969695,
                2130969696,
                2130969697,
                2130970073,
                2130970075,
                2130970077,
                2130970117,
        };
        // Has 122 values. Compared with attrIdSet049, it inserts 16843189 and 16843190 after
        // 16843072. Every later value therefore moves two positions: 16843551 is at index 13 in
        // attrIdSet049 but at index 15 here.
        StyleableIds.attrIdSet054 = new int[]{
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
                2130968642,
                2130968645,
                2130968702,
                2130968703,
                2130968704,
                2130968803,
                2130968941,
                2130968945,
                2130968946,
                2130969014,
                2130969030,
                2130969134,
                2130969135,
                2130969136,
                2130969137,
                2130969138,
                2130969139,
                2130969140,
                2130969141,
                2130969142,
                2130969143,
                2130969144,
                2130969145,
                2130969146,
                2130969148,
                2130969149,
                2130969150,
                2130969151,
                2130969152,
                2130969174,
                2130969309,
                2130969310,
                2130969311,
                2130969312,
                2130969313,
                2130969314,
                2130969315,
                2130969316,
                2130969317,
                2130969318,
                2130969319,
                2130969320,
                2130969321,
                2130969322,
                2130969323,
                2130969324,
                2130969325,
                2130969326,
                2130969328,
                2130969329,
                2130969330,
                2130969331,
                2130969332,
                2130969333,
                2130969334,
                2130969335,
                2130969336,
                2130969337,
                2130969338,
                2130969339,
                2130969340,
                2130969341,
                2130969342,
                2130969343,
                2130969344,
                2130969345,
                2130969346,
                2130969347,
                2130969348,
                2130969349,
                2130969351,
                2130969352,
                2130969353,
                2130969354,
                2130969356,
                2130969357,
                2130969358,
                2130969359,
                2130969360,
                2130969361,
                2130969362,
                2130969363,
                2130969364,
                2130969368,
                2130969376,
                2130969543,
                2130969544,
                2130969639,
                2130969669,
                2130969677,
                2130969697,
                2130970075,
                2130970077,
        };
        // Two non-adjacent values.
        StyleableIds.attrIdSet055 = new int[]{
                2130969282,
                2130969852,
        };
        // Seven values. It opens with 16842931, the only value of attrIdSet002, followed by six
        // ten-digit values.
        StyleableIds.attrIdSet056 = new int[]{
                16842931,
                2130969301,
                2130969302,
                2130969303,
                2130969355,
                2130969366,
                2130969367,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet057 = new int[]{
                2130968839,
        };
        // Eleven values. The run 2130968991 to 2130968996 at indices 1 to 6 skips 2130968997, so
        // index 7 holds 2130968998 and not 2130968997.
        StyleableIds.attrIdSet058 = new int[]{
                2130968655,
                2130968991,
                2130968992,
                2130968993,
                2130968994,
                2130968995,
                2130968996,
                2130968998,
                2130968999,
                2130969000,
                2130969491,
        };
        // Eight values spread across the ten-digit range, with 2130968651 and 2130968652 as the
        // only adjacent pair.
        StyleableIds.attrIdSet059 = new int[]{
                2130968651,
                2130968652,
                2130968699,
                2130968873,
                2130969035,
                2130969171,
                2130969814,
                2130969996,
        };
        // A single value, 2130969051. It also appears in attrIdSet001, attrIdSet012, attrIdSet027,
        // attrIdSet061, attrIdSet065, attrIdSet098, attrIdSet127, attrIdSet129, attrIdSet151 and
        // attrIdSet162.
        StyleableIds.attrIdSet060 = new int[]{
                2130969051,
        };
        // Seven values, including 2130969051 at index 1 and the adjacent pair 2130969096 and
        // 2130969097 at indices 2 and 3.
        StyleableIds.attrIdSet061 = new int[]{
                2130968864,
                2130969051,
                2130969096,
                2130969097,
                2130969184,
                2130969783,
                2130969797,
        };
        // Two consecutive values. Its first value is the only value of attrIdSet066.
        StyleableIds.attrIdSet062 = new int[]{
                2130968714,
                2130968715,
        };
        // Two consecutive values, 2130969168 and 2130969169.
        StyleableIds.attrIdSet063 = new int[]{
                2130969168,
                2130969169,
        };
        // Four consecutive values, so index 3 holds 2130970142.
        StyleableIds.attrIdSet064 = new int[]{
                2130970139,
                2130970140,
                2130970141,
                2130970142,
        };
        // Has 17 values: one eight-digit value at index 0, then 16 ten-digit ones. It includes the
        // recurring pair 2130969765 and 2130969773.
        StyleableIds.attrIdSet065 = new int[]{
                16842766,
                2130968678,
                2130968679,
                2130968739,
                2130969051,
                2130969068,
                2130969111,
                2130969112,
                2130969184,
                2130969202,
                2130969482,
                2130969692,
                2130969728,
                2130969765,
                2130969773,
                2130969783,
                2130970103,
        };
        // A single value, the same number as the first element of attrIdSet062.
        StyleableIds.attrIdSet066 = new int[]{
                2130968714,
        };
        // Two non-adjacent values.
        StyleableIds.attrIdSet067 = new int[]{
                2130969270,
                2130969382,
        };
        // Seven consecutive values, so index i holds 2130969155 + i; index 6 holds 2130969161.
        StyleableIds.attrIdSet068 = new int[]{
                2130969155,
                2130969156,
                2130969157,
                2130969158,
                2130969159,
                2130969160,
                2130969161,
        };
        // Ten values: five eight-digit ones at indices 0 to 4, then five ten-digit ones starting
        // at index 5.
        StyleableIds.attrIdSet069 = new int[]{
                16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130969153,
                2130969162,
                2130969163,
                2130969164,
                2130970086,
        };
        // Three values: two eight-digit ones, then 2130969167.
        StyleableIds.attrIdSet070 = new int[]{
                16843017,
                16843264,
                2130969167,
        };
        // Three eight-digit values, with 16842960 and 16842961 adjacent.
        StyleableIds.attrIdSet071 = new int[]{
                16842755,
                16842960,
                16842961,
        };
        // The same as attrIdSet071 without its middle value. As a result, 16842961 is at index 1
        // here but at index 2 in attrIdSet071.
        StyleableIds.attrIdSet072 = new int[]{
                16842755,
                16842961,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet073 = new int[]{
                2130969723,
        };
        // Twelve values, all eight-digit. The four consecutive values 16844048 to 16844051 fill
        // indices 8 to 11.
        StyleableIds.attrIdSet074 = new int[]{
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
        // Two eight-digit values. The first, 16843173, also appears in attrIdSet047 and
        // attrIdSet125.
        StyleableIds.attrIdSet075 = new int[]{
                16843173,
                16844052,
        };
        // Has 14 values. Its run 2130969228 to 2130969231 fills indices 5 to 8.
        StyleableIds.attrIdSet076 = new int[]{
                2130968641,
                2130968726,
                2130968760,
                2130968964,
                2130968986,
                2130969228,
                2130969229,
                2130969230,
                2130969231,
                2130969620,
                2130969734,
                2130969735,
                2130969738,
                2130970119,
        };
        // Eight consecutive values, so index i holds 2130969206 + i; index 7 holds 2130969213.
        StyleableIds.attrIdSet077 = new int[]{
                2130969206,
                2130969207,
                2130969208,
                2130969209,
                2130969210,
                2130969211,
                2130969212,
                2130969213,
        };
        // Eight values. Seven of them also appear in attrIdSet030; 2130969627 at index 6 is the
        // one that does not.
        StyleableIds.attrIdSet078 = new int[]{
                2130969427,
                2130969428,
                2130969429,
                2130969622,
                2130969624,
                2130969625,
                2130969627,
                2130969629,
        };
        // Has 19 values. The ten consecutive values 16843551 to 16843560 fill indices 0 to 9,
        // followed by 16843770 and 16843840. attrIdSet189 repeats this lead except 16843551, and
        // also contains 2130970073.
        StyleableIds.attrIdSet079 = new int[]{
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
                2130968990,
                2130969170,
                2130969543,
                2130969545,
                2130970073,
                2130970075,
                2130970077,
        };
        // Has 21 values. Its first 16 match attrIdSet085 in order. The two differ only in their
        // last five values: here 2130970121 to 2130970125, there 2130970120 to 2130970124.
        StyleableIds.attrIdSet080 = new int[]{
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
                2130968990,
                2130969170,
                2130969543,
                2130969545,
                2130970075,
                2130970077,
                2130970121,
                2130970122,
                2130970123,
                2130970124,
                2130970125,
        };
        // Zero-length array, assigned a fresh object.
        StyleableIds.attrIdSet081 = new int[]{
        };
        // Zero-length array. It is a separate object from its empty neighbours, so comparing any
        // two of them with == gives false.
        StyleableIds.attrIdSet082 = new int[]{
        };
        // Zero-length array; reading any index throws ArrayIndexOutOfBoundsException.
        StyleableIds.attrIdSet083 = new int[]{
        };
        // Twelve values, all ten-digit. It contains the run 2130969660 to 2130969663 at indices 6
        // to 9.
        StyleableIds.attrIdSet084 = new int[]{
                2130968990,
                2130969030,
                2130969170,
                2130969280,
                2130969545,
                2130969639,
                2130969660,
                2130969661,
                2130969662,
                2130969663,
                2130969808,
                2130970075,
        };
        // Has 21 values. It shares its first 16 with attrIdSet080 and ends with the consecutive
        // run 2130970120 to 2130970124 at indices 16 to 20.
        StyleableIds.attrIdSet085 = new int[]{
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
                2130968990,
                2130969170,
                2130969543,
                2130969545,
                2130970075,
                2130970077,
                2130970120,
                2130970121,
                2130970122,
                2130970123,
                2130970124,
        };
        // Has 13 values, all ten-digit. It contains the triples 2130970080 to 2130970082 and
        // 2130970114 to 2130970116.
        StyleableIds.attrIdSet086 = new int[]{
                2130969170,
                2130969545,
                2130969546,
                2130969547,
                2130969610,
                2130969612,
                2130969613,
                2130970080,
                2130970081,
                2130970082,
                2130970114,
                2130970115,
                2130970116,
        };
        // Seven consecutive values, so index i holds 2130969286 + i.
        StyleableIds.attrIdSet087 = new int[]{
                2130969286,
                2130969287,
                2130969288,
                2130969289,
                2130969290,
                2130969291,
                2130969292,
        };
        // Has 76 values: nine eight-digit ones, then 67 larger ones. It skips 2130969343, which
        // attrIdSet049 holds, so 2130969344 directly follows 2130969342. It ends with 2130969481,
        // 2130969486, 2130969492 and 2130969496.
        StyleableIds.attrIdSet088 = new int[]{
                16842948,
                16842996,
                16842997,
                16842999,
                16843000,
                16843001,
                16843002,
                16843701,
                16843702,
                2130968702,
                2130968703,
                2130968704,
                2130968803,
                2130968945,
                2130968946,
                2130969174,
                2130969309,
                2130969310,
                2130969311,
                2130969312,
                2130969313,
                2130969314,
                2130969315,
                2130969316,
                2130969317,
                2130969318,
                2130969319,
                2130969320,
                2130969321,
                2130969322,
                2130969323,
                2130969324,
                2130969325,
                2130969326,
                2130969327,
                2130969328,
                2130969329,
                2130969330,
                2130969331,
                2130969332,
                2130969333,
                2130969334,
                2130969335,
                2130969336,
                2130969337,
                2130969338,
                2130969339,
                2130969340,
                2130969341,
                2130969342,
                2130969344,
                2130969345,
                2130969346,
                2130969347,
                2130969348,
                2130969349,
                2130969350,
                2130969351,
                2130969352,
                2130969353,
                2130969354,
                2130969356,
                2130969357,
                2130969358,
                2130969359,
                2130969360,
                2130969361,
                2130969362,
                2130969363,
                2130969364,
                2130969368,
                2130969376,
                2130969481,
                2130969486,
                2130969492,
                2130969496,
        };
        // Nine values: five eight-digit ones, including the run 16843046 to 16843048, then four
        // ten-digit ones.
        StyleableIds.attrIdSet089 = new int[]{
                16842927,
                16842948,
                16843046,
                16843047,
                16843048,
                2130969019,
                2130969024,
                2130969487,
                2130969781,
        };
        // Four eight-digit values. The pair 16842996 and 16842997 is adjacent.
        StyleableIds.attrIdSet090 = new int[]{
                16842931,
                16842996,
                16842997,
                16843137,
        };
        // Three values. The last, 2130970069, also ends attrIdSet160.
        StyleableIds.attrIdSet091 = new int[]{
                2130969233,
                2130969237,
                2130970069,
        };
        // Two consecutive eight-digit values.
        StyleableIds.attrIdSet092 = new int[]{
                16843436,
                16843437,
        };
        // Fifteen consecutive values, so index i holds 2130969404 + i. For example, index 14, the
        // last, holds 2130969418.
        StyleableIds.attrIdSet093 = new int[]{
                2130969404,
                2130969405,
                2130969406,
                2130969407,
                2130969408,
                2130969409,
                2130969410,
                2130969411,
                2130969412,
                2130969413,
                2130969414,
                2130969415,
                2130969416,
                2130969417,
                2130969418,
        };
        // Three values, with 2130969225 and 2130969226 adjacent.
        StyleableIds.attrIdSet094 = new int[]{
                2130968840,
                2130969225,
                2130969226,
        };
        // Five values: the run 2130968671 to 2130968674 at indices 0 to 3, then 2130968678 at
        // index 4.
        StyleableIds.attrIdSet095 = new int[]{
                2130968671,
                2130968672,
                2130968673,
                2130968674,
                2130968678,
        };
        // Six consecutive values, 2130969430 to 2130969435.
        StyleableIds.attrIdSet096 = new int[]{
                2130969430,
                2130969431,
                2130969432,
                2130969433,
                2130969434,
                2130969435,
        };
        // Seven values: two eight-digit ones, then 2130969043, then the run 2130969801 to
        // 2130969804.
        StyleableIds.attrIdSet097 = new int[]{
                16843296,
                16843916,
                2130969043,
                2130969801,
                2130969802,
                2130969803,
                2130969804,
        };
        // Has 22 values. Its eight-digit run 16843191 to 16843194 also opens attrIdSet101, and it
        // includes the recurring pair 2130969765 and 2130969773.
        StyleableIds.attrIdSet098 = new int[]{
                16842964,
                16843191,
                16843192,
                16843193,
                16843194,
                16843237,
                2130968678,
                2130968679,
                2130968974,
                2130969051,
                2130969214,
                2130969216,
                2130969217,
                2130969218,
                2130969220,
                2130969221,
                2130969728,
                2130969765,
                2130969773,
                2130969855,
                2130969856,
                2130970045,
        };
        // Four values. Two of them, 2130969757 and 2130969807, also appear in attrIdSet041.
        StyleableIds.attrIdSet099 = new int[]{
                16842766,
                2130968808,
                2130969757,
                2130969807,
        };
        // Eleven values, ending with the consecutive run 2130970136 to 2130970138 at indices 8 to
        // 10.
        StyleableIds.attrIdSet100 = new int[]{
                16843277,
                2130968678,
                2130969002,
                2130969003,
                2130969004,
                2130969005,
                2130969561,
                2130969703,
                2130970136,
                2130970137,
                2130970138,
        };
        // Ten values. Its first four, 16843191 to 16843194, are consecutive and also appear in
        // attrIdSet098.
        StyleableIds.attrIdSet101 = new int[]{
                16843191,
                16843192,
                16843193,
                16843194,
                2130969250,
                2130969263,
                2130969264,
                2130969271,
                2130969272,
                2130969277,
        };
        // Has 13 values. The run 2130968812 to 2130968815 sits at indices 3 to 6, after 2130968786
        // and 2130968810.
        StyleableIds.attrIdSet102 = new int[]{
                16843237,
                2130968786,
                2130968810,
                2130968812,
                2130968813,
                2130968814,
                2130968815,
                2130969728,
                2130969765,
                2130969773,
                2130969846,
                2130969855,
                2130969856,
        };
        // Eleven values. It contains every value of attrIdSet048, every value of attrIdSet106 and
        // the single value of attrIdSet174.
        StyleableIds.attrIdSet103 = new int[]{
                16843015,
                2130968768,
                2130968770,
                2130968772,
                2130968773,
                2130968778,
                2130968802,
                2130968817,
                2130969069,
                2130969076,
                2130970106,
        };
        // Two consecutive values, 2130969847 and 2130969848.
        StyleableIds.attrIdSet104 = new int[]{
                2130969847,
                2130969848,
        };
        // Five values. The gap after 2130969020 means index 1 holds 2130969022.
        StyleableIds.attrIdSet105 = new int[]{
                2130969020,
                2130969022,
                2130969023,
                2130969025,
                2130969296,
        };
        // Two values. Both also appear in attrIdSet103.
        StyleableIds.attrIdSet106 = new int[]{
                2130968778,
                2130970106,
        };
        // Two values. This pair appears together in many other arrays, among them attrIdSet029,
        // attrIdSet030, attrIdSet040 and attrIdSet065.
        StyleableIds.attrIdSet107 = new int[]{
                2130969765,
                2130969773,
        };
        // Seven values in two runs: 2130970000 to 2130970003 at indices 0 to 3, and 2130970064 to
        // 2130970066 at indices 4 to 6.
        StyleableIds.attrIdSet108 = new int[]{
                2130970000,
                2130970001,
                2130970002,
                2130970003,
                2130970064,
                2130970065,
                2130970066,
        };
        // Three values. It differs from attrIdSet110 only at index 0.
        StyleableIds.attrIdSet109 = new int[]{
                16843958,
                16844159,
                2130969381,
        };
        // Three values. It shares 16844159 and 2130969381 with attrIdSet109 but starts with
        // 16842804 instead.
        StyleableIds.attrIdSet110 = new int[]{
                16842804,
                16844159,
                2130969381,
        };
        // Three values spread across the ten-digit range.
        StyleableIds.attrIdSet111 = new int[]{
                2130968678,
                2130968852,
                2130969281,
        };
        // Five non-adjacent values.
        StyleableIds.attrIdSet112 = new int[]{
                2130969401,
                2130969403,
                2130969554,
                2130969864,
                2130970027,
        };
        // Six eight-digit values. The run 16843230 to 16843232 fills indices 3 to 5.
        StyleableIds.attrIdSet113 = new int[]{
                16842766,
                16842960,
                16843156,
                16843230,
                16843231,
                16843232,
        };
        // Has 23 values: 13 eight-digit ones at indices 0 to 12, then 10 ten-digit ones starting
        // at index 13.
        StyleableIds.attrIdSet114 = new int[]{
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
                2130968591,
                2130968611,
                2130968613,
                2130968640,
                2130968949,
                2130969220,
                2130969221,
                2130969604,
                2130969779,
                2130970053,
        };
        // Nine values. The six consecutive values 16843052 to 16843057 fill indices 1 to 6.
        StyleableIds.attrIdSet115 = new int[]{
                16842926,
                16843052,
                16843053,
                16843054,
                16843055,
                16843056,
                16843057,
                2130969691,
                2130969857,
        };
        // Six consecutive values, so index 5 holds 2130969502.
        StyleableIds.attrIdSet116 = new int[]{
                2130969497,
                2130969498,
                2130969499,
                2130969500,
                2130969501,
                2130969502,
        };
        // Ten values, all of them ten-digit.
        StyleableIds.attrIdSet117 = new int[]{
                2130968642,
                2130968645,
                2130969030,
                2130969542,
                2130969544,
                2130969639,
                2130969695,
                2130969696,
                2130969697,
                2130970075,
        };
        // Eight consecutive values, so index i holds 2130969532 + i.
        StyleableIds.attrIdSet118 = new int[]{
                2130969532,
                2130969533,
                2130969534,
                2130969535,
                2130969536,
                2130969537,
                2130969538,
                2130969539,
        };
        // Two non-adjacent values.
        StyleableIds.attrIdSet119 = new int[]{
                2130969611,
                2130969614,
        };
        // Has 25 values: nine eight-digit ones, then 16 ten-digit ones. The runs 2130969968 to
        // 2130969972 and 2130969986 to 2130969994 skip 2130969990, so 2130969991 directly follows
        // 2130969989.
        StyleableIds.attrIdSet120 = new int[]{
                16842901,
                16842902,
                16842903,
                16842904,
                16842927,
                16843087,
                16843108,
                16843692,
                16844085,
                2130968736,
                2130968737,
                2130969739,
                2130969968,
                2130969969,
                2130969970,
                2130969971,
                2130969972,
                2130969986,
                2130969987,
                2130969988,
                2130969989,
                2130969991,
                2130969992,
                2130969993,
                2130969994,
        };
        // Six values spread across the ten-digit range.
        StyleableIds.attrIdSet121 = new int[]{
                2130968649,
                2130968987,
                2130969298,
                2130969503,
                2130969543,
                2130969784,
        };
        // Two values. The second, 2130969299, also appears in attrIdSet190.
        StyleableIds.attrIdSet122 = new int[]{
                2130969006,
                2130969299,
        };
        // Three consecutive values, 2130969927 to 2130969929.
        StyleableIds.attrIdSet123 = new int[]{
                2130969927,
                2130969928,
                2130969929,
        };
        // Six non-adjacent values.
        StyleableIds.attrIdSet124 = new int[]{
                2130969001,
                2130969056,
                2130969079,
                2130969399,
                2130969602,
                2130969725,
        };
        // Five values: three eight-digit ones, then 2130969426 and 2130969765.
        StyleableIds.attrIdSet125 = new int[]{
                16843093,
                16843097,
                16843173,
                2130969426,
                2130969765,
        };
        // Two consecutive values.
        StyleableIds.attrIdSet126 = new int[]{
                2130969550,
                2130969551,
        };
        // Has 16 values. The run 2130969274 to 2130969277 fills indices 10 to 13.
        StyleableIds.attrIdSet127 = new int[]{
                2130968614,
                2130968678,
                2130969051,
                2130969248,
                2130969249,
                2130969254,
                2130969255,
                2130969260,
                2130969261,
                2130969262,
                2130969274,
                2130969275,
                2130969276,
                2130969277,
                2130969293,
                2130969488,
        };
        // Eight values, ending with the recurring pair 2130969765 and 2130969773.
        StyleableIds.attrIdSet128 = new int[]{
                2130969177,
                2130969258,
                2130969490,
                2130969622,
                2130969627,
                2130969629,
                2130969765,
                2130969773,
        };
        // Has 36 values: four eight-digit ones, then 32 ten-digit ones. Its run 2130969262 to
        // 2130969269 fills indices 16 to 23.
        StyleableIds.attrIdSet129 = new int[]{
                16842931,
                16842964,
                16842973,
                16843039,
                2130968742,
                2130969022,
                2130969023,
                2130969041,
                2130969051,
                2130969177,
                2130969249,
                2130969251,
                2130969253,
                2130969254,
                2130969255,
                2130969257,
                2130969262,
                2130969263,
                2130969264,
                2130969265,
                2130969266,
                2130969267,
                2130969268,
                2130969269,
                2130969273,
                2130969275,
                2130969277,
                2130969278,
                2130969488,
                2130969765,
                2130969773,
                2130969858,
                2130969859,
                2130969860,
                2130969861,
                2130970054,
        };
        // Forty consecutive values, so index i holds 2130969562 + i; index 39, the last, holds
        // 2130969601. Any insertion would shift every later value by one.
        StyleableIds.attrIdSet130 = new int[]{
                2130969562,
                2130969563,
                2130969564,
                2130969565,
                2130969566,
                2130969567,
                2130969568,
                2130969569,
                2130969570,
                2130969571,
                2130969572,
                2130969573,
                2130969574,
                2130969575,
                2130969576,
                2130969577,
                2130969578,
                2130969579,
                2130969580,
                2130969581,
                2130969582,
                2130969583,
                2130969584,
                2130969585,
                2130969586,
                2130969587,
                2130969588,
                2130969589,
                2130969590,
                2130969591,
                2130969592,
                2130969593,
                2130969594,
                2130969595,
                2130969596,
                2130969597,
                2130969598,
                2130969599,
                2130969600,
                2130969601,
        };
        // Five consecutive values, so index 4 holds 2130969084.
        StyleableIds.attrIdSet131 = new int[]{
                2130969080,
                2130969081,
                2130969082,
                2130969083,
                2130969084,
        };
        // Seven consecutive values, so index i holds 2130969419 + i.
        StyleableIds.attrIdSet132 = new int[]{
                2130969419,
                2130969420,
                2130969421,
                2130969422,
                2130969423,
                2130969424,
                2130969425,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet133 = new int[]{
                2130969558,
        };
        // Nineteen consecutive values, so index i holds 2130969641 + i; index 18 holds 2130969659.
        StyleableIds.attrIdSet134 = new int[]{
                2130969641,
                2130969642,
                2130969643,
                2130969644,
                2130969645,
                2130969646,
                2130969647,
                2130969648,
                2130969649,
                2130969650,
                2130969651,
                2130969652,
                2130969653,
                2130969654,
                2130969655,
                2130969656,
                2130969657,
                2130969658,
                2130969659,
        };
        // Four consecutive values, 2130969605 to 2130969608.
        StyleableIds.attrIdSet135 = new int[]{
                2130969605,
                2130969606,
                2130969607,
                2130969608,
        };
        // Two non-adjacent values.
        StyleableIds.attrIdSet136 = new int[]{
                2130968849,
                2130969907,
        };
        // Has 19 values. Its runs are 2130969027 to 2130969029, 2130969818 to 2130969822 and
        // 2130970055 to 2130970057.
        StyleableIds.attrIdSet137 = new int[]{
                2130968657,
                2130969027,
                2130969028,
                2130969029,
                2130969380,
                2130969477,
                2130969485,
                2130969548,
                2130969559,
                2130969616,
                2130969733,
                2130969818,
                2130969819,
                2130969820,
                2130969821,
                2130969822,
                2130970055,
                2130970056,
                2130970057,
        };
        // Six consecutive values, 2130969682 to 2130969687.
        StyleableIds.attrIdSet138 = new int[]{
                2130969682,
                2130969683,
                2130969684,
                2130969685,
                2130969686,
                2130969687,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet139 = new int[]{
                2130969664,
        };
        // Three values: two eight-digit ones, then 2130969619.
        StyleableIds.attrIdSet140 = new int[]{
                16843126,
                16843465,
                2130969619,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet141 = new int[]{
                2130969843,
        };
        // Three consecutive values, 2130969666 to 2130969668.
        StyleableIds.attrIdSet142 = new int[]{
                2130969666,
                2130969667,
                2130969668,
        };
        // Five values: two eight-digit ones, then three ten-digit ones, each of which also appears
        // in attrIdSet049.
        StyleableIds.attrIdSet143 = new int[]{
                16842972,
                16843551,
                2130969343,
                2130969543,
                2130970117,
        };
        // A single value, also found at index 1 of attrIdSet044.
        StyleableIds.attrIdSet144 = new int[]{
                2130969458,
        };
        // Two non-adjacent values.
        StyleableIds.attrIdSet145 = new int[]{
                2130969494,
                2130970109,
        };
        // Four consecutive values, 2130969729 to 2130969732.
        StyleableIds.attrIdSet146 = new int[]{
                2130969729,
                2130969730,
                2130969731,
                2130969732,
        };
        // Two non-adjacent values.
        StyleableIds.attrIdSet147 = new int[]{
                2130969621,
                2130969628,
        };
        // Twelve values: three eight-digit ones, then nine ten-digit ones, including the run
        // 2130969113 to 2130969117.
        StyleableIds.attrIdSet148 = new int[]{
                16842948,
                16842987,
                16842993,
                2130969113,
                2130969114,
                2130969115,
                2130969116,
                2130969117,
                2130969300,
                2130969727,
                2130969813,
                2130969825,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet149 = new int[]{
                2130969242,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet150 = new int[]{
                2130968721,
        };
        // Has 13 values. Its three eight-digit values sit at indices 0 to 2, with the adjacent
        // pair 16843087 and 16843088.
        StyleableIds.attrIdSet151 = new int[]{
                16842804,
                16843087,
                16843088,
                2130968678,
                2130969007,
                2130969009,
                2130969051,
                2130969166,
                2130969185,
                2130969554,
                2130969855,
                2130969856,
                2130970025,
        };
        // Has 29 values: seven eight-digit ones, then 22 ten-digit ones. It includes the run
        // 2130969750 to 2130969752.
        StyleableIds.attrIdSet152 = new int[]{
                16842804,
                16842970,
                16843039,
                16843087,
                16843088,
                16843296,
                16843364,
                2130968643,
                2130968644,
                2130968659,
                2130968668,
                2130968678,
                2130968854,
                2130968939,
                2130969008,
                2130969173,
                2130969177,
                2130969185,
                2130969222,
                2130969297,
                2130969698,
                2130969699,
                2130969750,
                2130969751,
                2130969752,
                2130969862,
                2130969871,
                2130970105,
                2130970118,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet153 = new int[]{
                2130969787,
        };
        // Four consecutive values, 2130969760 to 2130969763.
        StyleableIds.attrIdSet154 = new int[]{
                2130969760,
                2130969761,
                2130969762,
                2130969763,
        };
        // Ten values in two runs of five, 2130968969 to 2130968973 and 2130968975 to 2130968979.
        // Because 2130968974 is skipped, index 5 holds 2130968975.
        StyleableIds.attrIdSet155 = new int[]{
                2130968969,
                2130968970,
                2130968971,
                2130968972,
                2130968973,
                2130968975,
                2130968976,
                2130968977,
                2130968978,
                2130968979,
        };
        // Eleven values. The run 2130968956 to 2130968962 fills indices 0 to 6 and covers every
        // value of that range in attrIdSet037.
        StyleableIds.attrIdSet156 = new int[]{
                2130968956,
                2130968957,
                2130968958,
                2130968959,
                2130968960,
                2130968961,
                2130968962,
                2130969765,
                2130969773,
                2130969855,
                2130969856,
        };
        // Five consecutive values, 2130970148 to 2130970152.
        StyleableIds.attrIdSet157 = new int[]{
                2130970148,
                2130970149,
                2130970150,
                2130970151,
                2130970152,
        };
        // Eight values. It shares its first five with attrIdSet030, then continues with 2130968968
        // and the recurring pair 2130969765 and 2130969773.
        StyleableIds.attrIdSet158 = new int[]{
                16843039,
                16843040,
                16843840,
                2130968678,
                2130968716,
                2130968968,
                2130969765,
                2130969773,
        };
        // Three non-adjacent values.
        StyleableIds.attrIdSet159 = new int[]{
                2130968775,
                2130968916,
                2130969741,
        };
        // Has 30 values: five eight-digit ones, then 25 ten-digit ones, grouped in runs such as
        // 2130970010 to 2130970014 and 2130970067 to 2130970069.
        StyleableIds.attrIdSet160 = new int[]{
                16842766,
                16842788,
                16843078,
                16843486,
                16843487,
                2130969175,
                2130969176,
                2130969284,
                2130969285,
                2130969495,
                2130969997,
                2130969998,
                2130969999,
                2130970004,
                2130970005,
                2130970006,
                2130970010,
                2130970011,
                2130970012,
                2130970013,
                2130970014,
                2130970018,
                2130970019,
                2130970020,
                2130970060,
                2130970061,
                2130970062,
                2130970067,
                2130970068,
                2130970069,
        };
        // Three consecutive values, 2130969810 to 2130969812.
        StyleableIds.attrIdSet161 = new int[]{
                2130969810,
                2130969811,
                2130969812,
        };
        // Ten values: one eight-digit value, then nine ten-digit ones.
        StyleableIds.attrIdSet162 = new int[]{
                16843039,
                2130968612,
                2130968646,
                2130968675,
                2130968678,
                2130968679,
                2130969051,
                2130969478,
                2130969765,
                2130969773,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet163 = new int[]{
                2130969617,
        };
        // Five values. Its last, 2130969680, also appears in attrIdSet001 and attrIdSet186.
        StyleableIds.attrIdSet164 = new int[]{
                16842930,
                16843126,
                16843131,
                16843362,
                2130969680,
        };
        // Eight consecutive values, so index i holds 2130969827 + i.
        StyleableIds.attrIdSet165 = new int[]{
                2130969827,
                2130969828,
                2130969829,
                2130969830,
                2130969831,
                2130969832,
                2130969833,
                2130969834,
        };
        // Two values. The second, 2130968947, also opens attrIdSet193.
        StyleableIds.attrIdSet166 = new int[]{
                16842960,
                2130968947,
        };
        // Six values, the same values in the same order as attrIdSet009, but held in a separate
        // array object.
        StyleableIds.attrIdSet167 = new int[]{
                16843036,
                16843156,
                16843157,
                16843158,
                16843532,
                16843533,
        };
        // A single value, 16843161, the same number as the second value of attrIdSet010 and the
        // first of attrIdSet011.
        StyleableIds.attrIdSet168 = new int[]{
                16843161,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet169 = new int[]{
                2130969010,
        };
        // Six non-adjacent values spread across the ten-digit range.
        StyleableIds.attrIdSet170 = new int[]{
                2130968654,
                2130969630,
                2130969701,
                2130969823,
                2130970021,
                2130970168,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet171 = new int[]{
                2130969873,
        };
        // Has 14 values: three eight-digit ones at indices 0 to 2, then eleven ten-digit ones.
        StyleableIds.attrIdSet172 = new int[]{
                16843044,
                16843045,
                16843074,
                2130969785,
                2130969817,
                2130969874,
                2130969875,
                2130969877,
                2130970007,
                2130970008,
                2130970009,
                2130970059,
                2130970071,
                2130970072,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet173 = new int[]{
                2130969764,
        };
        // A single value, also present in attrIdSet103 and attrIdSet106.
        StyleableIds.attrIdSet174 = new int[]{
                2130970106,
        };
        // Three eight-digit values.
        StyleableIds.attrIdSet175 = new int[]{
                16842754,
                16842994,
                16843087,
        };
        // Has 27 values. The run 2130969878 to 2130969899 fills indices 0 to 21. 2130969900 and
        // 2130969903 are skipped, so index 22 holds 2130969901 and index 24 holds 2130969904.
        StyleableIds.attrIdSet176 = new int[]{
                2130969878,
                2130969879,
                2130969880,
                2130969881,
                2130969882,
                2130969883,
                2130969884,
                2130969885,
                2130969886,
                2130969887,
                2130969888,
                2130969889,
                2130969890,
                2130969891,
                2130969892,
                2130969893,
                2130969894,
                2130969895,
                2130969896,
                2130969897,
                2130969898,
                2130969899,
                2130969901,
                2130969902,
                2130969904,
                2130969905,
                2130969906,
        };
        // Three consecutive values, 2130970083 to 2130970085.
        StyleableIds.attrIdSet177 = new int[]{
                2130970083,
                2130970084,
                2130970085,
        };
        // Eight consecutive values, so index i holds 2130970093 + i.
        StyleableIds.attrIdSet178 = new int[]{
                2130970093,
                2130970094,
                2130970095,
                2130970096,
                2130970097,
                2130970098,
                2130970099,
                2130970100,
        };
        // Has 16 values: twelve eight-digit ones, then the four ten-digit values that also end
        // attrIdSet019.
        StyleableIds.attrIdSet179 = new int[]{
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
                2130969154,
                2130969163,
                2130969930,
                2130969985,
        };
        // Has 14 values: nine eight-digit ones, then five ten-digit ones.
        StyleableIds.attrIdSet180 = new int[]{
                16842901,
                16842902,
                16842903,
                16843087,
                16843105,
                16843106,
                16843107,
                16843108,
                16843692,
                2130968736,
                2130968737,
                2130969976,
                2130969986,
                2130969987,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet181 = new int[]{
                2130969980,
        };
        // Has 74 values: seven eight-digit ones at indices 0 to 6, then 67 ten-digit ones in many
        // short runs. The first ten-digit run is 2130968749 to 2130968759.
        StyleableIds.attrIdSet182 = new int[]{
                16842766,
                16842906,
                16843039,
                16843071,
                16843088,
                16843095,
                16843098,
                2130968749,
                2130968750,
                2130968751,
                2130968752,
                2130968753,
                2130968754,
                2130968755,
                2130968756,
                2130968757,
                2130968758,
                2130968759,
                2130968980,
                2130968981,
                2130968982,
                2130968983,
                2130968984,
                2130968985,
                2130968988,
                2130968989,
                2130969058,
                2130969059,
                2130969060,
                2130969061,
                2130969062,
                2130969063,
                2130969064,
                2130969065,
                2130969070,
                2130969071,
                2130969072,
                2130969073,
                2130969074,
                2130969075,
                2130969077,
                2130969078,
                2130969087,
                2130969179,
                2130969180,
                2130969181,
                2130969182,
                2130969190,
                2130969191,
                2130969192,
                2130969193,
                2130969634,
                2130969635,
                2130969636,
                2130969637,
                2130969638,
                2130969670,
                2130969671,
                2130969672,
                2130969688,
                2130969689,
                2130969690,
                2130969765,
                2130969773,
                2130969836,
                2130969837,
                2130969838,
                2130969839,
                2130969840,
                2130969841,
                2130969842,
                2130969868,
                2130969869,
                2130969870,
        };
        // Four consecutive values, 2130969908 to 2130969911.
        StyleableIds.attrIdSet183 = new int[]{
                2130969908,
                2130969909,
                2130969910,
                2130969911,
        };
        // Three values: 16842804, then the adjacent pair 2130969066 and 2130969067.
        StyleableIds.attrIdSet184 = new int[]{
                16842804,
                2130969066,
                2130969067,
        };
        // Six consecutive values, 2130970087 to 2130970092.
        StyleableIds.attrIdSet185 = new int[]{
                2130970087,
                2130970088,
                2130970089,
                2130970090,
                2130970091,
                2130970092,
        };
        // Has 30 values. The run 2130968950 to 2130968955 at indices 5 to 10 also appears in
        // attrIdSet001.
        StyleableIds.attrIdSet186 = new int[]{
                16842927,
                16843072,
                2130968769,
                2130968862,
                2130968863,
                2130968950,
                2130968951,
                2130968952,
                2130968953,
                2130968954,
                2130968955,
                2130969400,
                2130969402,
                2130969479,
                2130969488,
                2130969552,
                2130969553,
                2130969680,
                2130969863,
                2130969865,
                2130969866,
                2130970026,
                2130970030,
                2130970031,
                2130970032,
                2130970033,
                2130970034,
                2130970035,
                2130970037,
                2130970038,
        };
        // Fifteen consecutive values, so index i holds 2130969912 + i; index 14 holds 2130969926.
        StyleableIds.attrIdSet187 = new int[]{
                2130969912,
                2130969913,
                2130969914,
                2130969915,
                2130969916,
                2130969917,
                2130969918,
                2130969919,
                2130969920,
                2130969921,
                2130969922,
                2130969923,
                2130969924,
                2130969925,
                2130969926,
        };
        // Nine values: seven eight-digit ones, then 2130968678 and 2130969782.
        StyleableIds.attrIdSet188 = new int[]{
                16842804,
                16842904,
                16842965,
                16842998,
                16843071,
                16843072,
                16843087,
                2130968678,
                2130969782,
        };
        // Twelve values. The run 16843552 to 16843560 fills indices 0 to 8, and 2130970073 is at
        // index 11.
        StyleableIds.attrIdSet189 = new int[]{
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
                2130970073,
        };
        // Eleven values: one eight-digit value, then ten ten-digit ones.
        StyleableIds.attrIdSet190 = new int[]{
                16842960,
                2130968665,
                2130968943,
                2130968944,
                2130969046,
                2130969299,
                2130969540,
                2130969639,
                2130969826,
                2130970074,
                2130970076,
        };
        // Four consecutive values, 2130970041 to 2130970044.
        StyleableIds.attrIdSet191 = new int[]{
                2130970041,
                2130970042,
                2130970043,
                2130970044,
        };
        // Two consecutive values.
        StyleableIds.attrIdSet192 = new int[]{
                2130968697,
                2130968698,
        };
        // Five values. The first, 2130968947, is followed by the run 2130969718 to 2130969721.
        StyleableIds.attrIdSet193 = new int[]{
                2130968947,
                2130969718,
                2130969719,
                2130969720,
                2130969721,
        };
        // Five values: two eight-digit ones, then three ten-digit ones.
        StyleableIds.attrIdSet194 = new int[]{
                16842752,
                16842970,
                2130969623,
                2130969626,
                2130969995,
        };
        // Three values. The last two, 2130968678 and 2130968679, also occur as an adjacent pair in
        // attrIdSet065, attrIdSet098 and attrIdSet162.
        StyleableIds.attrIdSet195 = new int[]{
                16842964,
                2130968678,
                2130968679,
        };
        // A single value, the same number as the first element of attrIdSet049, attrIdSet050,
        // attrIdSet053, attrIdSet054, attrIdSet088 and attrIdSet148.
        StyleableIds.attrIdSet196 = new int[]{
                16842948,
        };
        // Three eight-digit values, with 16842994 and 16842995 adjacent.
        StyleableIds.attrIdSet197 = new int[]{
                16842960,
                16842994,
                16842995,
        };
        // Has 15 values: one eight-digit value, then fourteen ten-digit ones, starting with the
        // pair 2130968576 and 2130968577.
        StyleableIds.attrIdSet198 = new int[]{
                16842960,
                2130968576,
                2130968577,
                2130968848,
                2130969046,
                2130969223,
                2130969224,
                2130969540,
                2130969545,
                2130969615,
                2130969639,
                2130969759,
                2130970074,
                2130970102,
                2130970113,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet199 = new int[]{
                2130969256,
        };
        // A single value, also found in attrIdSet050.
        StyleableIds.attrIdSet200 = new int[]{
                2130968942,
        };
        // A single value at index 0.
        StyleableIds.attrIdSet201 = new int[]{
                2130969244,
        };
        // Five consecutive values, 2130970143 to 2130970147. This is the last assignment, so once
        // it runs, each of the 202 array fields holds an array.
        StyleableIds.attrIdSet202 = new int[]{
                2130970143,
                2130970144,
                2130970145,
                2130970146,
                2130970147,
        };

    }
}
