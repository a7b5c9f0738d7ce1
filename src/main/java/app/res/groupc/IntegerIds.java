/*
 * Twenty-four integer identifiers, integer_a to integer_x, all beginning 0x7f0e and strictly
 * rising with the letter. Values are mostly consecutive with small gaps: 0x7f0e01f6 and 0x7f0e01f7
 * are absent between integer_b and integer_c, and 0x7f0e01fb between integer_e and integer_f.
 */
package app.res.groupc;

public final class IntegerIds {
    public static int integer_a = 0x7f0e01f4;
    public static int integer_b = 0x7f0e01f5;
    public static int integer_c = 0x7f0e01f8;
    public static int integer_d = 0x7f0e01f9;
    public static int integer_e = 0x7f0e01fa;
    public static int integer_f = 0x7f0e01fc;
    public static int integer_g = 0x7f0e01fd;
    public static int integer_h = 0x7f0e01fe;
    public static int integer_i = 0x7f0e01ff;
    public static int integer_j = 0x7f0e0200;
    public static int integer_k = 0x7f0e0201;
    public static int integer_l = 0x7f0e0202;
    public static int integer_m = 0x7f0e0203;
    public static int integer_n = 0x7f0e0204;
    public static int integer_o = 0x7f0e0208;
    public static int integer_p = 0x7f0e0209;
    public static int integer_q = 0x7f0e020a;
    public static int integer_r = 0x7f0e020b;
    public static int integer_s = 0x7f0e020d;
    public static int integer_t = 0x7f0e020e;
    public static int integer_u = 0x7f0e020f;
    public static int integer_v = 0x7f0e0210;
    public static int integer_w = 0x7f0e0211;
    /**
     * integer_x jumps from integer_w's 0x7f0e0211 to 0x7f0e021c, the largest gap in the class.
     */
    public static int integer_x = 0x7f0e021c;
}
