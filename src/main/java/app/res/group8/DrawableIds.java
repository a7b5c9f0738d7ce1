/*
 * Six drawable identifiers whose values ascend by letter and all begin 0x7f08.
 */
package app.res.group8;

public final class DrawableIds {
    /**
     * drawable_a to drawable_d take four consecutive values, 0x7f080329 through 0x7f08032c.
     */
    public static int drawable_a = 0x7f080329;
    public static int drawable_b = 0x7f08032a;
    public static int drawable_c = 0x7f08032b;
    public static int drawable_d = 0x7f08032c;
    public static int drawable_e = 0x7f0803b1;
    public static int drawable_f = 0x7f080597;
}
