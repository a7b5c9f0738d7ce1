/*
 * Fifteen color identifiers, color_a to color_o, all beginning 0x7f06 and strictly rising with the
 * letter; the group8 package has a class of the same name, so code using both must qualify one.
 */
package app.res.groupc;

public final class ColorIds {
    public static int color_a = 0x7f0600ab;
    public static int color_b = 0x7f0600c5;
    public static int color_c = 0x7f06012e;
    /**
     * color_d through color_h hold five consecutive values, 0x7f0603f2 to 0x7f0603f6.
     */
    public static int color_d = 0x7f0603f2;
    public static int color_e = 0x7f0603f3;
    public static int color_f = 0x7f0603f4;
    public static int color_g = 0x7f0603f5;
    public static int color_h = 0x7f0603f6;
    public static int color_i = 0x7f06043c;
    public static int color_j = 0x7f060448;
    public static int color_k = 0x7f06044f;
    public static int color_l = 0x7f060452;
    public static int color_m = 0x7f060454;
    public static int color_n = 0x7f060462;
    public static int color_o = 0x7f060468;
}
