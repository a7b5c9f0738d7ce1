/*
 * Six integer identifiers taking the consecutive values 0x7f0e00e1 through 0x7f0e00e6, one per
 * letter a to f.
 */
package app.res.group8;

public final class IntegerIds {
    public static int integer_a = 0x7f0e00e1;
    public static int integer_b = 0x7f0e00e2;
    public static int integer_c = 0x7f0e00e3;
    public static int integer_d = 0x7f0e00e4;
    public static int integer_e = 0x7f0e00e5;
    public static int integer_f = 0x7f0e00e6;
}
