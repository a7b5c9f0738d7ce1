/*
 * Holds ID values in public static int fields, which other code reads by name. Each value lies in
 * the 0x7f0b block, which starts at 2131427328, and the hex suffix of a name is the offset within
 * that block. The fields are not final, so they are not constant expressions: javac does not copy
 * them into classes that read them, a switch cannot use them as case labels, and an assignment
 * made anywhere changes what every later reader sees.
 */
package primary;

/**
 * Marked final, so it cannot be subclassed. It declares no constructor, so Java gives it a public
 * no-argument one, but it has no instance state.
 */
public final class Ids {
    /**
     * 0x396 is 918, and 2131427328 plus 918 gives 2131428246.
     */
    public static int id_7f0b0396 = 2131428246;
    /**
     * The fields are listed in interleaved order, not sorted. Each field has its own literal
     * initializer, so moving lines around changes no value.
     */
    public static int id_7f0b090a = 2131429642;
    public static int id_7f0b039c = 2131428252;
    public static int id_7f0b090b = 2131429643;
    public static int id_7f0b03e0 = 2131428320;
    public static int id_7f0b090d = 2131429645;
    public static int id_7f0b041c = 2131428380;
    public static int id_7f0b090e = 2131429646;
    public static int id_7f0b0428 = 2131428392;
    public static int id_7f0b0910 = 2131429648;
    public static int id_7f0b042b = 2131428395;
    public static int id_7f0b0942 = 2131429698;
    public static int id_7f0b042f = 2131428399;
    public static int id_7f0b095a = 2131429722;
    public static int id_7f0b0432 = 2131428402;
    public static int id_7f0b09c4 = 2131429828;
    public static int id_7f0b0433 = 2131428403;
    public static int id_7f0b09df = 2131429855;
    public static int id_7f0b0442 = 2131428418;
    /**
     * 0xa13 through 0xa1c are ten consecutive values, 2131429907 to 2131429916.
     */
    public static int id_7f0b0a13 = 2131429907;
    /**
     * This name and value, 2131428506, also appear in the secondary package's Ids. Both classes
     * are called Ids, so code that uses both must write at least one with its package name.
     */
    public static int id_7f0b049a = 2131428506;
    public static int id_7f0b0a14 = 2131429908;
    public static int id_7f0b04a9 = 2131428521;
    public static int id_7f0b0a15 = 2131429909;
    public static int id_7f0b04b8 = 2131428536;
    public static int id_7f0b0a16 = 2131429910;
    public static int id_7f0b04bd = 2131428541;
    public static int id_7f0b0a17 = 2131429911;
    public static int id_7f0b04d6 = 2131428566;
    public static int id_7f0b0a18 = 2131429912;
    public static int id_7f0b0595 = 2131428757;
    public static int id_7f0b0a19 = 2131429913;
    public static int id_7f0b059a = 2131428762;
    public static int id_7f0b0a1a = 2131429914;
    public static int id_7f0b05ac = 2131428780;
    public static int id_7f0b0a1b = 2131429915;
    /**
     * 0x613 through 0x618 are six consecutive values, 2131428883 to 2131428888. The next field is
     * 0x64c, so adding one to a value does not always reach another field.
     */
    public static int id_7f0b0613 = 2131428883;
    public static int id_7f0b0a1c = 2131429916;
    public static int id_7f0b0614 = 2131428884;
    public static int id_7f0b0a1e = 2131429918;
    public static int id_7f0b0615 = 2131428885;
    public static int id_7f0b0a23 = 2131429923;
    public static int id_7f0b0616 = 2131428886;
    public static int id_7f0b0a24 = 2131429924;
    public static int id_7f0b0617 = 2131428887;
    public static int id_7f0b0a26 = 2131429926;
    public static int id_7f0b0618 = 2131428888;
    public static int id_7f0b0a27 = 2131429927;
    /**
     * 0x64c through 0x651 are another run of six, 2131428940 to 2131428945.
     */
    public static int id_7f0b064c = 2131428940;
    public static int id_7f0b0a2f = 2131429935;
    public static int id_7f0b064d = 2131428941;
    public static int id_7f0b0a30 = 2131429936;
    /**
     * This is the lowest value here: 0x46 is 70, which gives 2131427398.
     */
    public static int id_7f0b0046 = 2131427398;
    public static int id_7f0b064e = 2131428942;
    public static int id_7f0b0a5d = 2131429981;
    public static int id_7f0b0081 = 2131427457;
    public static int id_7f0b064f = 2131428943;
    public static int id_7f0b0a6a = 2131429994;
    public static int id_7f0b00c8 = 2131427528;
    public static int id_7f0b0650 = 2131428944;
    public static int id_7f0b0a9b = 2131430043;
    public static int id_7f0b00e3 = 2131427555;
    public static int id_7f0b0651 = 2131428945;
    public static int id_7f0b0a9c = 2131430044;
    public static int id_7f0b011b = 2131427611;
    public static int id_7f0b0693 = 2131429011;
    public static int id_7f0b0a9d = 2131430045;
    public static int id_7f0b0172 = 2131427698;
    public static int id_7f0b069c = 2131429020;
    public static int id_7f0b0a9e = 2131430046;
    public static int id_7f0b018c = 2131427724;
    public static int id_7f0b069e = 2131429022;
    public static int id_7f0b0ad3 = 2131430099;
    public static int id_7f0b0195 = 2131427733;
    public static int id_7f0b069f = 2131429023;
    public static int id_7f0b0aee = 2131430126;
    public static int id_7f0b0239 = 2131427897;
    public static int id_7f0b06b5 = 2131429045;
    public static int id_7f0b0b11 = 2131430161;
    public static int id_7f0b023b = 2131427899;
    public static int id_7f0b0729 = 2131429161;
    public static int id_7f0b0b12 = 2131430162;
    public static int id_7f0b023e = 2131427902;
    public static int id_7f0b072e = 2131429166;
    public static int id_7f0b0b7c = 2131430268;
    public static int id_7f0b027a = 2131427962;
    public static int id_7f0b0795 = 2131429269;
    public static int id_7f0b0b97 = 2131430295;
    public static int id_7f0b0289 = 2131427977;
    public static int id_7f0b07c3 = 2131429315;
    public static int id_7f0b0b98 = 2131430296;
    public static int id_7f0b02a2 = 2131428002;
    public static int id_7f0b07d3 = 2131429331;
    public static int id_7f0b0b99 = 2131430297;
    public static int id_7f0b02c6 = 2131428038;
    public static int id_7f0b0805 = 2131429381;
    public static int id_7f0b0ba4 = 2131430308;
    public static int id_7f0b02ca = 2131428042;
    public static int id_7f0b084b = 2131429451;
    public static int id_7f0b0bb8 = 2131430328;
    public static int id_7f0b02cc = 2131428044;
    public static int id_7f0b08ce = 2131429582;
    /**
     * This is the highest value here: 0xbe4 is 3044, which gives 2131430372.
     */
    public static int id_7f0b0be4 = 2131430372;
    /**
     * 0x2d4 to 0x2d7 are four consecutive values. They are listed alternately with another run of
     * four, 0x8d8 to 0x8db.
     */
    public static int id_7f0b02d4 = 2131428052;
    public static int id_7f0b08d8 = 2131429592;
    public static int id_7f0b02d5 = 2131428053;
    public static int id_7f0b08d9 = 2131429593;
    public static int id_7f0b02d6 = 2131428054;
    public static int id_7f0b08da = 2131429594;
    public static int id_7f0b02d7 = 2131428055;
    public static int id_7f0b08db = 2131429595;
    public static int id_7f0b02e9 = 2131428073;
    public static int id_7f0b08e3 = 2131429603;
    public static int id_7f0b0377 = 2131428215;
    public static int id_7f0b08e4 = 2131429604;
    public static int id_7f0b0379 = 2131428217;
    public static int id_7f0b08e5 = 2131429605;
    public static int id_7f0b037e = 2131428222;
    public static int id_7f0b0908 = 2131429640;
    public static int id_7f0b0395 = 2131428245;
    public static int id_7f0b0909 = 2131429641;
}
