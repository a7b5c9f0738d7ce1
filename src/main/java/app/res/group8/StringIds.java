/*
 * Four string identifiers in ascending value order; string_d equals groupc StringIds.string_f,
 * 0x7f1404c9.
 */
package app.res.group8;

public final class StringIds {
    public static int string_a = 0x7f140414;
    public static int string_b = 0x7f140415;
    public static int string_c = 0x7f1404a0;
    public static int string_d = 0x7f1404c9;
}
