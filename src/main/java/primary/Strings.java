/*
 * Holds string IDs in public static int fields in the 0x7f14 block, which starts at 2132017152.
 * The fields are not final, so readers load them at run time and a switch cannot use them as case
 * labels. The fields are listed in interleaved order, and that order does not affect any value.
 */
package primary;

public final class Strings {
    /**
     * 0x6db is 1755, and 2132017152 plus 1755 gives 2132018907.
     */
    public static int string_7f1406db = 2132018907;
    /**
     * 0x6e4 to 0x6e7 are consecutive, and so are 0x6ea to 0x6ef. Because of the gap between these
     * runs, adding one to a value does not always reach another field.
     */
    public static int string_7f1406e4 = 2132018916;
    public static int string_7f1406e5 = 2132018917;
    public static int string_7f1406e6 = 2132018918;
    public static int string_7f1406e7 = 2132018919;
    public static int string_7f1406ea = 2132018922;
    public static int string_7f1406eb = 2132018923;
    public static int string_7f1406ec = 2132018924;
    public static int string_7f1406ed = 2132018925;
    public static int string_7f1406ee = 2132018926;
    public static int string_7f1406ef = 2132018927;
    public static int string_7f1406f1 = 2132018929;
    public static int string_7f1406f2 = 2132018930;
    public static int string_7f1406f3 = 2132018931;
    public static int string_7f1406f4 = 2132018932;
    public static int string_7f1406f5 = 2132018933;
    public static int string_7f1406f6 = 2132018934;
    public static int string_7f1406f7 = 2132018935;
    public static int string_7f1406f8 = 2132018936;
    public static int string_7f1406f9 = 2132018937;
    public static int string_7f1406fb = 2132018939;
    public static int string_7f1406fc = 2132018940;
    public static int string_7f140700 = 2132018944;
    public static int string_7f140701 = 2132018945;
    public static int string_7f140704 = 2132018948;
    public static int string_7f14099c = 2132019612;
    /**
     * This is the lowest value here: 0x74 (116) gives 2132017268.
     */
    public static int string_7f140074 = 2132017268;
    public static int string_7f1409a8 = 2132019624;
    public static int string_7f140075 = 2132017269;
    public static int string_7f140ae8 = 2132019944;
    public static int string_7f1402f5 = 2132017909;
    public static int string_7f140ae9 = 2132019945;
    public static int string_7f14031b = 2132017947;
    public static int string_7f140aeb = 2132019947;
    /**
     * 2132018363 equals the secondary Strings field with the same name. Code that needs both
     * classes must write at least one with its package name.
     */
    public static int string_7f1404bb = 2132018363;
    public static int string_7f140aec = 2132019948;
    public static int string_7f1404cb = 2132018379;
    public static int string_7f140aed = 2132019949;
    public static int string_7f1404cc = 2132018380;
    public static int string_7f140aee = 2132019950;
    /**
     * 0x4d1 to 0x4dd are thirteen consecutive values, 2132018385 to 2132018397.
     */
    public static int string_7f1404d1 = 2132018385;
    public static int string_7f140af2 = 2132019954;
    public static int string_7f1404d2 = 2132018386;
    public static int string_7f140af5 = 2132019957;
    public static int string_7f1404d3 = 2132018387;
    public static int string_7f140af6 = 2132019958;
    public static int string_7f1404d4 = 2132018388;
    public static int string_7f140af9 = 2132019961;
    public static int string_7f1404d5 = 2132018389;
    public static int string_7f140afa = 2132019962;
    public static int string_7f1404d6 = 2132018390;
    public static int string_7f140afc = 2132019964;
    public static int string_7f1404d7 = 2132018391;
    public static int string_7f140b02 = 2132019970;
    public static int string_7f1404d8 = 2132018392;
    public static int string_7f140b04 = 2132019972;
    public static int string_7f1404d9 = 2132018393;
    public static int string_7f140cbc = 2132020412;
    public static int string_7f1404da = 2132018394;
    public static int string_7f140cd2 = 2132020434;
    public static int string_7f1404db = 2132018395;
    public static int string_7f140cd3 = 2132020435;
    public static int string_7f1404dc = 2132018396;
    public static int string_7f140cd4 = 2132020436;
    public static int string_7f1404dd = 2132018397;
    public static int string_7f140d13 = 2132020499;
    public static int string_7f1406bb = 2132018875;
    /**
     * This is the highest value here: 0xd9e is 3486, which gives 2132020638. The secondary Strings
     * field with this name holds the same value.
     */
    public static int string_7f140d9e = 2132020638;
    /**
     * 0x6d6 through 0x6db are six consecutive values, and the last of them, 2132018907, is the
     * field listed first.
     */
    public static int string_7f1406d6 = 2132018902;
    public static int string_7f1406d7 = 2132018903;
    public static int string_7f1406d8 = 2132018904;
    public static int string_7f1406d9 = 2132018905;
    public static int string_7f1406da = 2132018906;
}
