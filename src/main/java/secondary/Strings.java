/*
 * Holds string IDs for the secondary package in public static int fields in the 0x7f14 block,
 * which starts at 2132017152. A name's hex suffix is its offset. The fields are listed in
 * interleaved order, and that order does not affect any value. The fields are not final, so they
 * cannot be switch case labels and any code can reassign them.
 */
package secondary;

public final class Strings {
    /**
     * 0x761 is 1889, and 2132017152 plus 1889 gives 2132019041.
     */
    public static int string_7f140761 = 2132019041;
    public static int string_7f140b4f = 2132020047;
    public static int string_7f140765 = 2132019045;
    public static int string_7f140bff = 2132020223;
    public static int string_7f140766 = 2132019046;
    public static int string_7f140cd1 = 2132020433;
    public static int string_7f140767 = 2132019047;
    public static int string_7f140d9e = 2132020638;
    public static int string_7f140768 = 2132019048;
    public static int string_7f14076d = 2132019053;
    /**
     * 0x773 to 0x776 are consecutive, and so are 0x778 to 0x77b. No field holds 0x777.
     */
    public static int string_7f140773 = 2132019059;
    public static int string_7f140774 = 2132019060;
    public static int string_7f140775 = 2132019061;
    public static int string_7f140776 = 2132019062;
    public static int string_7f140778 = 2132019064;
    public static int string_7f140779 = 2132019065;
    public static int string_7f14077a = 2132019066;
    public static int string_7f14077b = 2132019067;
    public static int string_7f14077d = 2132019069;
    public static int string_7f14077e = 2132019070;
    public static int string_7f140780 = 2132019072;
    public static int string_7f140781 = 2132019073;
    public static int string_7f140783 = 2132019075;
    public static int string_7f140784 = 2132019076;
    public static int string_7f140785 = 2132019077;
    public static int string_7f140786 = 2132019078;
    public static int string_7f140787 = 2132019079;
    public static int string_7f140788 = 2132019080;
    public static int string_7f140789 = 2132019081;
    public static int string_7f14078a = 2132019082;
    /**
     * This is the smallest value here: 0x2da (730) gives 2132017882.
     */
    public static int string_7f1402da = 2132017882;
    public static int string_7f14078b = 2132019083;
    /**
     * 2132018363 equals the primary Strings field with this name. 0xd9e is shared in the same way.
     */
    public static int string_7f1404bb = 2132018363;
    public static int string_7f14078c = 2132019084;
    public static int string_7f1404c1 = 2132018369;
    public static int string_7f14078d = 2132019085;
    public static int string_7f1404c9 = 2132018377;
    public static int string_7f14078e = 2132019086;
    /**
     * 0x748 through 0x756 are fifteen consecutive values, 2132019016 to 2132019030. They are
     * listed alternately with the run that starts at 0x78f.
     */
    public static int string_7f140748 = 2132019016;
    public static int string_7f14078f = 2132019087;
    public static int string_7f140749 = 2132019017;
    public static int string_7f140790 = 2132019088;
    public static int string_7f14074a = 2132019018;
    public static int string_7f140791 = 2132019089;
    public static int string_7f14074b = 2132019019;
    public static int string_7f140792 = 2132019090;
    public static int string_7f14074c = 2132019020;
    public static int string_7f140793 = 2132019091;
    public static int string_7f14074d = 2132019021;
    public static int string_7f140794 = 2132019092;
    public static int string_7f14074e = 2132019022;
    public static int string_7f140795 = 2132019093;
    public static int string_7f14074f = 2132019023;
    public static int string_7f140797 = 2132019095;
    public static int string_7f140750 = 2132019024;
    public static int string_7f140798 = 2132019096;
    public static int string_7f140751 = 2132019025;
    public static int string_7f140799 = 2132019097;
    public static int string_7f140752 = 2132019026;
    public static int string_7f14079a = 2132019098;
    public static int string_7f140753 = 2132019027;
    public static int string_7f14079b = 2132019099;
    public static int string_7f140754 = 2132019028;
    public static int string_7f14079c = 2132019100;
    public static int string_7f140755 = 2132019029;
    public static int string_7f14079d = 2132019101;
    public static int string_7f140756 = 2132019030;
    public static int string_7f14079e = 2132019102;
    public static int string_7f140758 = 2132019032;
    public static int string_7f14079f = 2132019103;
    public static int string_7f140759 = 2132019033;
    public static int string_7f14086c = 2132019308;
    public static int string_7f14075a = 2132019034;
    public static int string_7f14086d = 2132019309;
    public static int string_7f14075b = 2132019035;
    public static int string_7f140a96 = 2132019862;
    public static int string_7f14075d = 2132019037;
    public static int string_7f140a97 = 2132019863;
    public static int string_7f14075f = 2132019039;
    public static int string_7f140a99 = 2132019865;
    public static int string_7f140760 = 2132019040;
    /**
     * 0xaa9 (2729) gives 2132019881. The largest value in this class is 0xd9e, which is
     * 2132020638.
     */
    public static int string_7f140aa9 = 2132019881;
}
