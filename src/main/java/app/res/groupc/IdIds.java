/*
 * Holds 219 view identifiers, each beginning 0x7f0b, under names built from a letter and an
 * optional digit suffix. Values strictly increase when names are taken in the order a to z, A to
 * Z, a0 to z0, A0 to Z0, then the 1, 2 and 3 suffixes likewise, ending at k3. The source lists
 * names alphabetically with uppercase first, which is not value order, so to find a field's
 * neighbour by value, step through that name order rather than reading the next line. Two values
 * here also appear in group8 IdIds under other names.
 */
package app.res.groupc;

/**
 * The class is final and its fields are public static but not final: reads are not inlined as
 * constants, any code can reassign a field, and no field can be a switch case label.
 */
public final class IdIds {
    /**
     * id_A opens the uppercase run right after id_z in value: id_z is 0x7f0b01f7 and id_A is
     * 0x7f0b022e.
     */
    public static int id_A = 0x7f0b022e;
    /**
     * id_A0 follows id_z0 in value, 0x7f0b04b1 then 0x7f0b04b8.
     */
    public static int id_A0 = 0x7f0b04b8;
    /**
     * id_A1 follows id_z1 in value, 0x7f0b084f then 0x7f0b0863.
     */
    public static int id_A1 = 0x7f0b0863;
    /**
     * id_A2 follows id_z2 in value, 0x7f0b09fc then 0x7f0b09fe.
     */
    public static int id_A2 = 0x7f0b09fe;
    public static int id_B = 0x7f0b0276;
    public static int id_B0 = 0x7f0b04f7;
    public static int id_B1 = 0x7f0b086a;
    public static int id_B2 = 0x7f0b09ff;
    public static int id_C = 0x7f0b027a;
    public static int id_C0 = 0x7f0b0506;
    public static int id_C1 = 0x7f0b0883;
    public static int id_C2 = 0x7f0b0a01;
    public static int id_D = 0x7f0b027e;
    public static int id_D0 = 0x7f0b0509;
    public static int id_D1 = 0x7f0b0884;
    public static int id_D2 = 0x7f0b0a02;
    public static int id_E = 0x7f0b0280;
    public static int id_E0 = 0x7f0b050a;
    public static int id_E1 = 0x7f0b0885;
    public static int id_E2 = 0x7f0b0a08;
    public static int id_F = 0x7f0b0282;
    public static int id_F0 = 0x7f0b050b;
    public static int id_F1 = 0x7f0b0888;
    public static int id_F2 = 0x7f0b0a09;
    public static int id_G = 0x7f0b0284;
    public static int id_G0 = 0x7f0b050d;
    public static int id_G1 = 0x7f0b088e;
    public static int id_G2 = 0x7f0b0a0f;
    public static int id_H = 0x7f0b0289;
    public static int id_H0 = 0x7f0b0510;
    public static int id_H1 = 0x7f0b0890;
    public static int id_H2 = 0x7f0b0a10;
    public static int id_I = 0x7f0b028c;
    public static int id_I0 = 0x7f0b051e;
    public static int id_I1 = 0x7f0b0895;
    public static int id_I2 = 0x7f0b0a3a;
    public static int id_J = 0x7f0b0291;
    public static int id_J0 = 0x7f0b051f;
    public static int id_J1 = 0x7f0b08a1;
    public static int id_J2 = 0x7f0b0abe;
    public static int id_K = 0x7f0b0293;
    public static int id_K0 = 0x7f0b055f;
    public static int id_K1 = 0x7f0b08a2;
    public static int id_K2 = 0x7f0b0ac3;
    public static int id_L = 0x7f0b0295;
    public static int id_L0 = 0x7f0b0560;
    public static int id_L1 = 0x7f0b08a9;
    public static int id_L2 = 0x7f0b0ac6;
    public static int id_M = 0x7f0b02b4;
    public static int id_M0 = 0x7f0b056f;
    public static int id_M1 = 0x7f0b08c6;
    public static int id_M2 = 0x7f0b0ad3;
    public static int id_N = 0x7f0b02b5;
    public static int id_N0 = 0x7f0b0570;
    public static int id_N1 = 0x7f0b08c7;
    public static int id_N2 = 0x7f0b0af3;
    public static int id_O = 0x7f0b02cd;
    /**
     * Same value as group8 IdIds.id_n, 0x7f0b05ac, so comparing the two with == gives true.
     */
    public static int id_O0 = 0x7f0b05ac;
    public static int id_O1 = 0x7f0b08ce;
    public static int id_O2 = 0x7f0b0af4;
    public static int id_P = 0x7f0b02ed;
    public static int id_P0 = 0x7f0b05bc;
    public static int id_P1 = 0x7f0b08f9;
    public static int id_P2 = 0x7f0b0af5;
    public static int id_Q = 0x7f0b02fc;
    /**
     * Same value as group8 IdIds.id_o, 0x7f0b066e.
     */
    public static int id_Q0 = 0x7f0b066e;
    public static int id_Q1 = 0x7f0b0903;
    public static int id_Q2 = 0x7f0b0af6;
    public static int id_R = 0x7f0b02fe;
    public static int id_R0 = 0x7f0b06ce;
    public static int id_R1 = 0x7f0b0911;
    public static int id_R2 = 0x7f0b0afc;
    public static int id_S = 0x7f0b02ff;
    public static int id_S0 = 0x7f0b06ff;
    public static int id_S1 = 0x7f0b0912;
    public static int id_S2 = 0x7f0b0b04;
    public static int id_T = 0x7f0b0301;
    public static int id_T0 = 0x7f0b0700;
    public static int id_T1 = 0x7f0b0933;
    public static int id_T2 = 0x7f0b0b05;
    public static int id_U = 0x7f0b030a;
    public static int id_U0 = 0x7f0b0701;
    public static int id_U1 = 0x7f0b0934;
    public static int id_U2 = 0x7f0b0b06;
    public static int id_V = 0x7f0b0335;
    public static int id_V0 = 0x7f0b0708;
    public static int id_V1 = 0x7f0b0935;
    public static int id_V2 = 0x7f0b0b07;
    /**
     * From id_W at 0x7f0b0336 the values run without a gap through id_X, id_Y and id_Z and on into
     * id_a0 to id_f0, ending at 0x7f0b033f.
     */
    public static int id_W = 0x7f0b0336;
    public static int id_W0 = 0x7f0b0709;
    public static int id_W1 = 0x7f0b0937;
    public static int id_W2 = 0x7f0b0b09;
    public static int id_X = 0x7f0b0337;
    public static int id_X0 = 0x7f0b070a;
    public static int id_X1 = 0x7f0b0938;
    public static int id_X2 = 0x7f0b0b0a;
    public static int id_Y = 0x7f0b0338;
    public static int id_Y0 = 0x7f0b070b;
    public static int id_Y1 = 0x7f0b0943;
    public static int id_Y2 = 0x7f0b0b0b;
    public static int id_Z = 0x7f0b0339;
    public static int id_Z0 = 0x7f0b070f;
    public static int id_Z1 = 0x7f0b094d;
    public static int id_Z2 = 0x7f0b0b19;
    /**
     * id_a holds the smallest value in the class, 0x7f0b0045, and starts the name order.
     */
    public static int id_a = 0x7f0b0045;
    /**
     * id_a0 is exactly one above id_Z: 0x7f0b0339 plus 1 is 0x7f0b033a.
     */
    public static int id_a0 = 0x7f0b033a;
    /**
     * id_a1 follows id_Z0 in value, 0x7f0b070f then 0x7f0b072b.
     */
    public static int id_a1 = 0x7f0b072b;
    /**
     * id_a2 is exactly one above id_Z1: 0x7f0b094d plus 1 is 0x7f0b094e.
     */
    public static int id_a2 = 0x7f0b094e;
    /**
     * id_a3 follows id_Z2 in value, 0x7f0b0b19 then 0x7f0b0b1f; the 3 suffix covers only a3 to k3,
     * eleven fields.
     */
    public static int id_a3 = 0x7f0b0b1f;
    public static int id_b = 0x7f0b0046;
    public static int id_b0 = 0x7f0b033b;
    public static int id_b1 = 0x7f0b072c;
    public static int id_b2 = 0x7f0b0961;
    public static int id_b3 = 0x7f0b0b20;
    /**
     * id_c to id_f take the consecutive values 0x7f0b007a to 0x7f0b007d.
     */
    public static int id_c = 0x7f0b007a;
    public static int id_c0 = 0x7f0b033c;
    public static int id_c1 = 0x7f0b0754;
    public static int id_c2 = 0x7f0b0962;
    public static int id_c3 = 0x7f0b0b60;
    public static int id_d = 0x7f0b007b;
    public static int id_d0 = 0x7f0b033d;
    public static int id_d1 = 0x7f0b0756;
    public static int id_d2 = 0x7f0b0963;
    public static int id_d3 = 0x7f0b0b61;
    public static int id_e = 0x7f0b007c;
    public static int id_e0 = 0x7f0b033e;
    public static int id_e1 = 0x7f0b078d;
    public static int id_e2 = 0x7f0b0964;
    public static int id_e3 = 0x7f0b0b64;
    public static int id_f = 0x7f0b007d;
    public static int id_f0 = 0x7f0b033f;
    public static int id_f1 = 0x7f0b078e;
    public static int id_f2 = 0x7f0b0966;
    public static int id_f3 = 0x7f0b0b69;
    public static int id_g = 0x7f0b008d;
    public static int id_g0 = 0x7f0b0341;
    /**
     * id_g1 at 0x7f0b07ab sits between id_f1 at 0x7f0b078e and id_h1 at 0x7f0b07ad, so gaps
     * between value neighbours vary from one to many.
     */
    public static int id_g1 = 0x7f0b07ab;
    public static int id_g2 = 0x7f0b0967;
    public static int id_g3 = 0x7f0b0b6f;
    public static int id_h = 0x7f0b00f7;
    public static int id_h0 = 0x7f0b0343;
    public static int id_h1 = 0x7f0b07ad;
    public static int id_h2 = 0x7f0b0968;
    public static int id_h3 = 0x7f0b0b70;
    public static int id_i = 0x7f0b0152;
    public static int id_i0 = 0x7f0b0348;
    public static int id_i1 = 0x7f0b07ae;
    public static int id_i2 = 0x7f0b09cd;
    public static int id_i3 = 0x7f0b0b80;
    public static int id_j = 0x7f0b0179;
    public static int id_j0 = 0x7f0b0396;
    public static int id_j1 = 0x7f0b07b0;
    public static int id_j2 = 0x7f0b09ce;
    public static int id_j3 = 0x7f0b0b81;
    public static int id_k = 0x7f0b017a;
    public static int id_k0 = 0x7f0b03e0;
    public static int id_k1 = 0x7f0b07e3;
    public static int id_k2 = 0x7f0b09cf;
    /**
     * id_k3 holds the largest value, 0x7f0b0bd6, and is last in the name order.
     */
    public static int id_k3 = 0x7f0b0bd6;
    /**
     * Letters l to z lack a 3 suffix, so each has four fields against five for a to k; with four
     * per uppercase letter the total is 11 times 5 plus 15 times 4 plus 26 times 4, which is 219.
     */
    public static int id_l = 0x7f0b018c;
    public static int id_l0 = 0x7f0b03e2;
    public static int id_l1 = 0x7f0b07fc;
    public static int id_l2 = 0x7f0b09d0;
    public static int id_m = 0x7f0b018e;
    public static int id_m0 = 0x7f0b03e3;
    public static int id_m1 = 0x7f0b07fd;
    public static int id_m2 = 0x7f0b09d3;
    public static int id_n = 0x7f0b0196;
    public static int id_n0 = 0x7f0b03fd;
    public static int id_n1 = 0x7f0b07fe;
    public static int id_n2 = 0x7f0b09d4;
    public static int id_o = 0x7f0b01a3;
    public static int id_o0 = 0x7f0b03fe;
    public static int id_o1 = 0x7f0b081c;
    public static int id_o2 = 0x7f0b09d5;
    public static int id_p = 0x7f0b01a4;
    public static int id_p0 = 0x7f0b0404;
    public static int id_p1 = 0x7f0b081d;
    public static int id_p2 = 0x7f0b09d7;
    public static int id_q = 0x7f0b01bc;
    public static int id_q0 = 0x7f0b0449;
    public static int id_q1 = 0x7f0b081e;
    public static int id_q2 = 0x7f0b09ec;
    public static int id_r = 0x7f0b01c1;
    public static int id_r0 = 0x7f0b0457;
    public static int id_r1 = 0x7f0b081f;
    public static int id_r2 = 0x7f0b09ed;
    public static int id_s = 0x7f0b01c2;
    public static int id_s0 = 0x7f0b0458;
    public static int id_s1 = 0x7f0b0832;
    public static int id_s2 = 0x7f0b09f1;
    public static int id_t = 0x7f0b01dc;
    public static int id_t0 = 0x7f0b045a;
    public static int id_t1 = 0x7f0b0847;
    public static int id_t2 = 0x7f0b09f4;
    public static int id_u = 0x7f0b01dd;
    public static int id_u0 = 0x7f0b046e;
    public static int id_u1 = 0x7f0b0848;
    public static int id_u2 = 0x7f0b09f7;
    public static int id_v = 0x7f0b01e5;
    public static int id_v0 = 0x7f0b046f;
    public static int id_v1 = 0x7f0b0849;
    public static int id_v2 = 0x7f0b09f8;
    public static int id_w = 0x7f0b01e6;
    public static int id_w0 = 0x7f0b0470;
    public static int id_w1 = 0x7f0b084a;
    public static int id_w2 = 0x7f0b09f9;
    public static int id_x = 0x7f0b01e7;
    public static int id_x0 = 0x7f0b04ad;
    public static int id_x1 = 0x7f0b084b;
    public static int id_x2 = 0x7f0b09fa;
    public static int id_y = 0x7f0b01ec;
    public static int id_y0 = 0x7f0b04ae;
    public static int id_y1 = 0x7f0b084e;
    public static int id_y2 = 0x7f0b09fb;
    public static int id_z = 0x7f0b01f7;
    public static int id_z0 = 0x7f0b04b1;
    public static int id_z1 = 0x7f0b084f;
    public static int id_z2 = 0x7f0b09fc;
}
