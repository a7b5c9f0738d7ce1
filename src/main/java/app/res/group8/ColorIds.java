/*
 * Three color identifiers whose values rise with their letters and all begin 0x7f06.
 */
package app.res.group8;

public final class ColorIds {
    public static int color_a = 0x7f06014d;
    public static int color_b = 0x7f06043f;
    public static int color_c = 0x7f0604ab;
}
