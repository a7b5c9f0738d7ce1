/*
 * Twenty-five view identifiers, id_a to id_y, all beginning 0x7f0b and strictly rising with the
 * letter, so each value is distinct within the class. The fields are static but not final, so they
 * are not compile-time constants and cannot serve as switch case labels.
 */
package app.res.group8;

public final class IdIds {
    public static int id_a = 0x7f0b0074;
    public static int id_b = 0x7f0b0075;
    public static int id_c = 0x7f0b007f;
    public static int id_d = 0x7f0b0080;
    public static int id_e = 0x7f0b00f6;
    public static int id_f = 0x7f0b011b;
    public static int id_g = 0x7f0b0123;
    public static int id_h = 0x7f0b0259;
    public static int id_i = 0x7f0b026b;
    public static int id_j = 0x7f0b029c;
    public static int id_k = 0x7f0b0473;
    public static int id_l = 0x7f0b0482;
    public static int id_m = 0x7f0b057a;
    /**
     * Same value as groupc IdIds.id_O0, 0x7f0b05ac.
     */
    public static int id_n = 0x7f0b05ac;
    /**
     * Same value as groupc IdIds.id_Q0, 0x7f0b066e.
     */
    public static int id_o = 0x7f0b066e;
    public static int id_p = 0x7f0b0693;
    public static int id_q = 0x7f0b0730;
    public static int id_r = 0x7f0b07d4;
    public static int id_s = 0x7f0b08c1;
    public static int id_t = 0x7f0b094f;
    public static int id_u = 0x7f0b0b8a;
    public static int id_v = 0x7f0b0bac;
    public static int id_w = 0x7f0b0bad;
    public static int id_x = 0x7f0b0bb0;
    public static int id_y = 0x7f0b0bb1;
}
