/*
 * Holds 125 string identifiers, each beginning 0x7f14, named by a letter with no suffix, a 0 or a
 * 1. Values strictly increase in the name order a to z, A to Z, a0 to z0, A0 to Z0, a1 to u1. The
 * source lists uppercase names first and pairs each with its 0 form, so adjacent lines are not
 * adjacent values. The fields are public static but not final, so they are not compile-time
 * constants and any code can reassign them.
 */
package app.res.groupc;

public final class StringIds {
    /**
     * string_A is exactly one above string_z: 0x7f14089d plus 1 is 0x7f14089e.
     */
    public static int string_A = 0x7f14089e;
    /**
     * string_A0 follows string_z0 in value, 0x7f1408e8 then 0x7f1408eb.
     */
    public static int string_A0 = 0x7f1408eb;
    public static int string_B = 0x7f14089f;
    public static int string_B0 = 0x7f1408ee;
    public static int string_C = 0x7f1408a0;
    public static int string_C0 = 0x7f1408ef;
    public static int string_D = 0x7f1408a1;
    public static int string_D0 = 0x7f1408f0;
    public static int string_E = 0x7f1408a2;
    public static int string_E0 = 0x7f1408f2;
    public static int string_F = 0x7f1408a3;
    public static int string_F0 = 0x7f1408f3;
    public static int string_G = 0x7f1408a4;
    public static int string_G0 = 0x7f1408f5;
    public static int string_H = 0x7f1408a5;
    public static int string_H0 = 0x7f1408f7;
    public static int string_I = 0x7f1408a6;
    public static int string_I0 = 0x7f1408f8;
    public static int string_J = 0x7f1408a7;
    public static int string_J0 = 0x7f1408f9;
    public static int string_K = 0x7f1408a8;
    public static int string_K0 = 0x7f1408fb;
    public static int string_L = 0x7f1408a9;
    public static int string_L0 = 0x7f1408fc;
    public static int string_M = 0x7f1408aa;
    public static int string_M0 = 0x7f1408fd;
    public static int string_N = 0x7f1408ab;
    public static int string_N0 = 0x7f1408fe;
    public static int string_O = 0x7f1408ac;
    public static int string_O0 = 0x7f140906;
    public static int string_P = 0x7f1408ad;
    public static int string_P0 = 0x7f140907;
    public static int string_Q = 0x7f1408ae;
    public static int string_Q0 = 0x7f140908;
    public static int string_R = 0x7f1408af;
    public static int string_R0 = 0x7f140909;
    /**
     * string_S skips 0x7f1408b0, so the gapless run that starts at string_l ends at string_R.
     */
    public static int string_S = 0x7f1408b1;
    public static int string_S0 = 0x7f14090b;
    public static int string_T = 0x7f1408b2;
    public static int string_T0 = 0x7f14090c;
    public static int string_U = 0x7f1408b3;
    public static int string_U0 = 0x7f14090d;
    public static int string_V = 0x7f1408b4;
    public static int string_V0 = 0x7f14090e;
    public static int string_W = 0x7f1408b5;
    public static int string_W0 = 0x7f140923;
    public static int string_X = 0x7f1408b7;
    public static int string_X0 = 0x7f140924;
    public static int string_Y = 0x7f1408b9;
    public static int string_Y0 = 0x7f140948;
    public static int string_Z = 0x7f1408ba;
    public static int string_Z0 = 0x7f140949;
    /**
     * string_a holds the smallest value, 0x7f140256; string_a through string_h are widely spaced,
     * up to 0x7f14086b, before the values turn dense from string_i on.
     */
    public static int string_a = 0x7f140256;
    /**
     * string_a0 is exactly one above string_Z: 0x7f1408ba plus 1 is 0x7f1408bb.
     */
    public static int string_a0 = 0x7f1408bb;
    /**
     * string_a1 is exactly one above string_Z0: 0x7f140949 plus 1 is 0x7f14094a; the 1 suffix
     * covers only a1 to u1, twenty-one fields.
     */
    public static int string_a1 = 0x7f14094a;
    public static int string_b = 0x7f1402da;
    public static int string_b0 = 0x7f1408bc;
    public static int string_b1 = 0x7f14094b;
    public static int string_c = 0x7f14031b;
    public static int string_c0 = 0x7f1408be;
    public static int string_c1 = 0x7f140aa9;
    public static int string_d = 0x7f140376;
    public static int string_d0 = 0x7f1408bf;
    public static int string_d1 = 0x7f140b13;
    public static int string_e = 0x7f1404c0;
    public static int string_e0 = 0x7f1408c0;
    public static int string_e1 = 0x7f140b18;
    /**
     * Same value as group8 StringIds.string_d, 0x7f1404c9.
     */
    public static int string_f = 0x7f1404c9;
    public static int string_f0 = 0x7f1408c2;
    public static int string_f1 = 0x7f140b1a;
    public static int string_g = 0x7f1405ae;
    public static int string_g0 = 0x7f1408c3;
    public static int string_g1 = 0x7f140b1b;
    public static int string_h = 0x7f14086b;
    public static int string_h0 = 0x7f1408c4;
    public static int string_h1 = 0x7f140b1c;
    public static int string_i = 0x7f14088b;
    public static int string_i0 = 0x7f1408c6;
    public static int string_i1 = 0x7f140b1e;
    public static int string_j = 0x7f14088c;
    public static int string_j0 = 0x7f1408ca;
    public static int string_j1 = 0x7f140b1f;
    public static int string_k = 0x7f14088d;
    public static int string_k0 = 0x7f1408ce;
    public static int string_k1 = 0x7f140b20;
    /**
     * string_l at 0x7f14088f begins a gapless run of 33 values that continues through string_z and
     * string_A up to string_R at 0x7f1408af; 0x7f14088e, between string_k and string_l, is absent.
     */
    public static int string_l = 0x7f14088f;
    public static int string_l0 = 0x7f1408cf;
    public static int string_l1 = 0x7f140b21;
    public static int string_m = 0x7f140890;
    public static int string_m0 = 0x7f1408d0;
    public static int string_m1 = 0x7f140b3b;
    public static int string_n = 0x7f140891;
    public static int string_n0 = 0x7f1408d1;
    public static int string_n1 = 0x7f140b3e;
    public static int string_o = 0x7f140892;
    public static int string_o0 = 0x7f1408d2;
    public static int string_o1 = 0x7f140c54;
    public static int string_p = 0x7f140893;
    public static int string_p0 = 0x7f1408d3;
    public static int string_p1 = 0x7f140d86;
    public static int string_q = 0x7f140894;
    public static int string_q0 = 0x7f1408d4;
    public static int string_q1 = 0x7f140d9a;
    public static int string_r = 0x7f140895;
    public static int string_r0 = 0x7f1408d5;
    public static int string_r1 = 0x7f140e86;
    public static int string_s = 0x7f140896;
    public static int string_s0 = 0x7f1408d6;
    public static int string_s1 = 0x7f140e87;
    public static int string_t = 0x7f140897;
    public static int string_t0 = 0x7f1408db;
    public static int string_t1 = 0x7f140ea0;
    public static int string_u = 0x7f140898;
    public static int string_u0 = 0x7f1408dc;
    /**
     * string_u1 holds the largest value, 0x7f140ee6, and is last in the name order.
     */
    public static int string_u1 = 0x7f140ee6;
    /**
     * Letters v to z have no 1-suffixed form, so each has two fields here against three for a to
     * u.
     */
    public static int string_v = 0x7f140899;
    public static int string_v0 = 0x7f1408e2;
    public static int string_w = 0x7f14089a;
    public static int string_w0 = 0x7f1408e3;
    public static int string_x = 0x7f14089b;
    public static int string_x0 = 0x7f1408e6;
    public static int string_y = 0x7f14089c;
    public static int string_y0 = 0x7f1408e7;
    public static int string_z = 0x7f14089d;
    public static int string_z0 = 0x7f1408e8;
}
