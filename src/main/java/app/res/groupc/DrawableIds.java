/*
 * Eleven drawable identifiers, drawable_a to drawable_k, all beginning 0x7f08 and rising with the
 * letter.
 */
package app.res.groupc;

public final class DrawableIds {
    public static int drawable_a = 0x7f08040c;
    /**
     * drawable_b to drawable_e run 0x7f080587 to 0x7f08058a, then drawable_f to drawable_k run
     * 0x7f08058e to 0x7f080593 without gaps.
     */
    public static int drawable_b = 0x7f080587;
    public static int drawable_c = 0x7f080588;
    public static int drawable_d = 0x7f080589;
    public static int drawable_e = 0x7f08058a;
    public static int drawable_f = 0x7f08058e;
    public static int drawable_g = 0x7f08058f;
    public static int drawable_h = 0x7f080590;
    public static int drawable_i = 0x7f080591;
    public static int drawable_j = 0x7f080592;
    public static int drawable_k = 0x7f080593;
}
