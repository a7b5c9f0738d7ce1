/*
 * Holds ID values for the secondary package in public static int fields in the 0x7f0b block, which
 * starts at 2131427328. The hex suffix of a name is the offset, and the fields are listed in
 * interleaved order. The fields are not final, so they are read at run time, cannot be switch case
 * labels, and can be reassigned by any code.
 */
package secondary;

public final class Ids {
    /**
     * 0x398 is 920, and the block base 2131427328 plus 920 gives 2131428248.
     */
    public static int id_7f0b0398 = 2131428248;
    public static int id_7f0b0a3c = 2131429948;
    public static int id_7f0b042a = 2131428394;
    public static int id_7f0b0a64 = 2131429988;
    public static int id_7f0b044c = 2131428428;
    public static int id_7f0b0a6c = 2131429996;
    public static int id_7f0b044d = 2131428429;
    public static int id_7f0b0a70 = 2131430000;
    public static int id_7f0b0473 = 2131428467;
    public static int id_7f0b0a73 = 2131430003;
    public static int id_7f0b0480 = 2131428480;
    public static int id_7f0b0ac0 = 2131430080;
    public static int id_7f0b0484 = 2131428484;
    /**
     * 2131430099 also appears under this name in the primary Ids. The same is true for 0x396,
     * 0x49a, 0x5ac, 0x69f and 0x7c3.
     */
    public static int id_7f0b0ad3 = 2131430099;
    public static int id_7f0b0489 = 2131428489;
    public static int id_7f0b0ae7 = 2131430119;
    public static int id_7f0b048d = 2131428493;
    public static int id_7f0b0aea = 2131430122;
    public static int id_7f0b0491 = 2131428497;
    public static int id_7f0b0aec = 2131430124;
    public static int id_7f0b049a = 2131428506;
    public static int id_7f0b0b0c = 2131430156;
    public static int id_7f0b04ad = 2131428525;
    public static int id_7f0b0b0d = 2131430157;
    public static int id_7f0b0505 = 2131428613;
    public static int id_7f0b0b79 = 2131430265;
    public static int id_7f0b053b = 2131428667;
    /**
     * This is the largest value here: 0xbe0 (3040) gives 2131430368.
     */
    public static int id_7f0b0be0 = 2131430368;
    public static int id_7f0b053d = 2131428669;
    public static int id_7f0b0596 = 2131428758;
    public static int id_7f0b05ac = 2131428780;
    public static int id_7f0b05ad = 2131428781;
    public static int id_7f0b05b6 = 2131428790;
    public static int id_7f0b066e = 2131428974;
    public static int id_7f0b0670 = 2131428976;
    public static int id_7f0b069f = 2131429023;
    public static int id_7f0b06d3 = 2131429075;
    public static int id_7f0b072a = 2131429162;
    public static int id_7f0b072d = 2131429165;
    public static int id_7f0b0765 = 2131429221;
    /**
     * This is the smallest value here: 0xd6 (214) gives 2131427542.
     */
    public static int id_7f0b00d6 = 2131427542;
    public static int id_7f0b07c3 = 2131429315;
    public static int id_7f0b00dd = 2131427549;
    public static int id_7f0b07ca = 2131429322;
    public static int id_7f0b00ea = 2131427562;
    public static int id_7f0b0806 = 2131429382;
    public static int id_7f0b00ee = 2131427566;
    public static int id_7f0b0840 = 2131429440;
    /**
     * 0x119 and 0x11a are adjacent values, and so are 0x840 to 0x842. Elsewhere there are gaps, so
     * the next ID cannot be found by adding one.
     */
    public static int id_7f0b0119 = 2131427609;
    public static int id_7f0b0841 = 2131429441;
    public static int id_7f0b011a = 2131427610;
    public static int id_7f0b0842 = 2131429442;
    public static int id_7f0b015a = 2131427674;
    public static int id_7f0b0855 = 2131429461;
    public static int id_7f0b017b = 2131427707;
    public static int id_7f0b0857 = 2131429463;
    public static int id_7f0b0183 = 2131427715;
    public static int id_7f0b0878 = 2131429496;
    public static int id_7f0b019e = 2131427742;
    public static int id_7f0b087f = 2131429503;
    public static int id_7f0b01b8 = 2131427768;
    public static int id_7f0b0880 = 2131429504;
    public static int id_7f0b01ba = 2131427770;
    public static int id_7f0b0889 = 2131429513;
    public static int id_7f0b01bb = 2131427771;
    public static int id_7f0b088c = 2131429516;
    public static int id_7f0b01e9 = 2131427817;
    public static int id_7f0b088d = 2131429517;
    public static int id_7f0b01ea = 2131427818;
    public static int id_7f0b088f = 2131429519;
    public static int id_7f0b01fb = 2131427835;
    public static int id_7f0b0891 = 2131429521;
    public static int id_7f0b0226 = 2131427878;
    public static int id_7f0b0892 = 2131429522;
    public static int id_7f0b0227 = 2131427879;
    public static int id_7f0b08a8 = 2131429544;
    public static int id_7f0b0255 = 2131427925;
    public static int id_7f0b08b3 = 2131429555;
    public static int id_7f0b0256 = 2131427926;
    public static int id_7f0b08d3 = 2131429587;
    public static int id_7f0b027c = 2131427964;
    public static int id_7f0b08d4 = 2131429588;
    public static int id_7f0b02c4 = 2131428036;
    public static int id_7f0b093a = 2131429690;
    public static int id_7f0b02f7 = 2131428087;
    public static int id_7f0b095e = 2131429726;
    public static int id_7f0b02f8 = 2131428088;
    public static int id_7f0b095f = 2131429727;
    public static int id_7f0b033d = 2131428157;
    public static int id_7f0b09be = 2131429822;
    public static int id_7f0b0396 = 2131428246;
    public static int id_7f0b0a04 = 2131429892;
}
