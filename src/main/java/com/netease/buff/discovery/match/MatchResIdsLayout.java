/*
 * Holds 187 non-final static int values named by letter and suffix, in lowercase id_ and uppercase
 * ID_ groups. Each group has no suffix or the suffix 0, 1 or 2, and each runs from A to Z except
 * the uppercase 2 group, which stops at ID_E2. Taken group by group in the order id_a–id_z,
 * ID_A–ID_Z, id_a0–id_z0, ID_A0–ID_Z0, id_a1–id_z1, ID_A1–ID_Z1, id_a2–id_z2, ID_A2–ID_E2, the
 * values rise strictly with no repeats. The fields are declared uppercase first and letter by
 * letter. Callers read each field by name, and because the fields aren't final, none can be a
 * switch case label.
 */
package com.netease.buff.discovery.match;

public final class MatchResIdsLayout {
  /**
   * ID_A is 2131427692, one above id_z's 2131427691, so the uppercase group with no suffix picks
   * up where the lowercase one ends.
   */
  public static int ID_A = 2131427692;

  /**
   * ID_A0, at 2131428803, is 13 above id_z0's 2131428790, and no field here holds a number between
   * them.
   */
  public static int ID_A0 = 2131428803;

  public static int ID_A1 = 2131429354;

  /**
   * Only five fields carry the uppercase 2 suffix, ID_A2 to ID_E2. They hold the largest values
   * here, from 2131430276 up to 2131430350.
   */
  public static int ID_A2 = 2131430276;

  public static int ID_B = 2131427693;

  public static int ID_B0 = 2131428804;

  public static int ID_B1 = 2131429355;

  public static int ID_B2 = 2131430279;

  public static int ID_C = 2131427694;

  public static int ID_C0 = 2131428818;

  public static int ID_C1 = 2131429359;

  public static int ID_C2 = 2131430294;

  public static int ID_D = 2131427698;

  public static int ID_D0 = 2131428822;

  public static int ID_D1 = 2131429364;

  /**
   * The step from ID_C2 at 2131430294 to ID_D2 at 2131430329 is 35, the largest inside the
   * uppercase 2 group.
   */
  public static int ID_D2 = 2131430329;

  public static int ID_E = 2131427738;

  /**
   * ID_E0, at 2131428827, starts an unbroken run of 29 numbers. The run goes through ID_Z0 at
   * 2131428848 and on into id_a1 to id_g1, ending at 2131428855.
   */
  public static int ID_E0 = 2131428827;

  public static int ID_E1 = 2131429366;

  public static int ID_E2 = 2131430350;

  /**
   * From ID_F on, each uppercase letter has only the bare, 0 and 1 forms, so code reaching for
   * ID_F2 or later finds no such field.
   */
  public static int ID_F = 2131427839;

  public static int ID_F0 = 2131428828;

  public static int ID_F1 = 2131429383;

  public static int ID_G = 2131427926;

  public static int ID_G0 = 2131428829;

  public static int ID_G1 = 2131429385;

  public static int ID_H = 2131427948;

  public static int ID_H0 = 2131428830;

  public static int ID_H1 = 2131429386;

  public static int ID_I = 2131427972;

  public static int ID_I0 = 2131428831;

  public static int ID_I1 = 2131429387;

  public static int ID_J = 2131428157;

  public static int ID_J0 = 2131428832;

  public static int ID_J1 = 2131429389;

  public static int ID_K = 2131428246;

  public static int ID_K0 = 2131428833;

  public static int ID_K1 = 2131429408;

  /**
   * ID_L to ID_O hold four consecutive values, 2131428264 to 2131428267.
   */
  public static int ID_L = 2131428264;

  public static int ID_L0 = 2131428834;

  public static int ID_L1 = 2131429409;

  public static int ID_M = 2131428265;

  public static int ID_M0 = 2131428835;

  public static int ID_M1 = 2131429410;

  public static int ID_N = 2131428266;

  public static int ID_N0 = 2131428836;

  public static int ID_N1 = 2131429411;

  public static int ID_O = 2131428267;

  public static int ID_O0 = 2131428837;

  public static int ID_O1 = 2131429412;

  public static int ID_P = 2131428436;

  public static int ID_P0 = 2131428838;

  public static int ID_P1 = 2131429413;

  public static int ID_Q = 2131428437;

  public static int ID_Q0 = 2131428839;

  public static int ID_Q1 = 2131429451;

  public static int ID_R = 2131428506;

  public static int ID_R0 = 2131428840;

  public static int ID_R1 = 2131429543;

  public static int ID_S = 2131428515;

  public static int ID_S0 = 2131428841;

  public static int ID_S1 = 2131429572;

  public static int ID_T = 2131428518;

  public static int ID_T0 = 2131428842;

  public static int ID_T1 = 2131429710;

  public static int ID_U = 2131428521;

  public static int ID_U0 = 2131428843;

  public static int ID_U1 = 2131429747;

  public static int ID_V = 2131428576;

  public static int ID_V0 = 2131428844;

  public static int ID_V1 = 2131429811;

  public static int ID_W = 2131428631;

  public static int ID_W0 = 2131428845;

  public static int ID_W1 = 2131429812;

  public static int ID_X = 2131428632;

  public static int ID_X0 = 2131428846;

  public static int ID_X1 = 2131429813;

  public static int ID_Y = 2131428637;

  public static int ID_Y0 = 2131428847;

  public static int ID_Y1 = 2131429814;

  /**
   * ID_Z, at 2131428686, is one below id_a0's 2131428687, where the lowercase 0 group begins.
   */
  public static int ID_Z = 2131428686;

  public static int ID_Z0 = 2131428848;

  /**
   * ID_Z1, at 2131429815, is followed in value by id_a2 at 2131429817, so 2131429816 is skipped.
   */
  public static int ID_Z1 = 2131429815;

  /**
   * id_a, at 2131427460, is the smallest value in the class and starts the rising order.
   */
  public static int id_a = 2131427460;

  /**
   * id_a0 to id_e0 are five consecutive values, 2131428687 to 2131428691.
   */
  public static int id_a0 = 2131428687;

  public static int id_a1 = 2131428849;

  public static int id_a2 = 2131429817;

  public static int id_b = 2131427461;

  public static int id_b0 = 2131428688;

  public static int id_b1 = 2131428850;

  public static int id_b2 = 2131429820;

  public static int id_c = 2131427462;

  public static int id_c0 = 2131428689;

  public static int id_c1 = 2131428851;

  public static int id_c2 = 2131429821;

  public static int id_d = 2131427549;

  public static int id_d0 = 2131428690;

  public static int id_d1 = 2131428852;

  public static int id_d2 = 2131429835;

  public static int id_e = 2131427611;

  public static int id_e0 = 2131428691;

  public static int id_e1 = 2131428853;

  public static int id_e2 = 2131429850;

  public static int id_f = 2131427615;

  public static int id_f0 = 2131428717;

  public static int id_f1 = 2131428854;

  public static int id_f2 = 2131429851;

  public static int id_g = 2131427651;

  public static int id_g0 = 2131428718;

  public static int id_g1 = 2131428855;

  public static int id_g2 = 2131429852;

  public static int id_h = 2131427653;

  public static int id_h0 = 2131428739;

  public static int id_h1 = 2131428858;

  public static int id_h2 = 2131429853;

  public static int id_i = 2131427668;

  public static int id_i0 = 2131428740;

  public static int id_i1 = 2131428935;

  public static int id_i2 = 2131429854;

  public static int id_j = 2131427669;

  public static int id_j0 = 2131428741;

  public static int id_j1 = 2131429011;

  public static int id_j2 = 2131429993;

  /**
   * id_k to id_x run by one from 2131427675 to 2131427688, which is 14 values, and then id_y skips
   * 2131427689.
   */
  public static int id_k = 2131427675;

  public static int id_k0 = 2131428742;

  public static int id_k1 = 2131429023;

  public static int id_k2 = 2131430008;

  public static int id_l = 2131427676;

  public static int id_l0 = 2131428743;

  public static int id_l1 = 2131429033;

  /**
   * id_l2 to id_r2 step by one, from 2131430028 to 2131430034.
   */
  public static int id_l2 = 2131430028;

  public static int id_m = 2131427677;

  public static int id_m0 = 2131428744;

  public static int id_m1 = 2131429054;

  public static int id_m2 = 2131430029;

  public static int id_n = 2131427678;

  public static int id_n0 = 2131428745;

  public static int id_n1 = 2131429136;

  public static int id_n2 = 2131430030;

  public static int id_o = 2131427679;

  public static int id_o0 = 2131428746;

  /**
   * id_o1 to id_s1 hold five consecutive values, 2131429256 to 2131429260.
   */
  public static int id_o1 = 2131429256;

  public static int id_o2 = 2131430031;

  public static int id_p = 2131427680;

  public static int id_p0 = 2131428747;

  public static int id_p1 = 2131429257;

  public static int id_p2 = 2131430032;

  public static int id_q = 2131427681;

  public static int id_q0 = 2131428748;

  public static int id_q1 = 2131429258;

  public static int id_q2 = 2131430033;

  public static int id_r = 2131427682;

  public static int id_r0 = 2131428749;

  public static int id_r1 = 2131429259;

  public static int id_r2 = 2131430034;

  public static int id_s = 2131427683;

  public static int id_s0 = 2131428750;

  public static int id_s1 = 2131429260;

  public static int id_s2 = 2131430072;

  public static int id_t = 2131427684;

  public static int id_t0 = 2131428751;

  public static int id_t1 = 2131429269;

  public static int id_t2 = 2131430086;

  public static int id_u = 2131427685;

  public static int id_u0 = 2131428752;

  public static int id_u1 = 2131429343;

  public static int id_u2 = 2131430099;

  public static int id_v = 2131427686;

  public static int id_v0 = 2131428753;

  public static int id_v1 = 2131429348;

  public static int id_v2 = 2131430122;

  public static int id_w = 2131427687;

  public static int id_w0 = 2131428754;

  public static int id_w1 = 2131429349;

  public static int id_w2 = 2131430123;

  public static int id_x = 2131427688;

  public static int id_x0 = 2131428757;

  public static int id_x1 = 2131429350;

  public static int id_x2 = 2131430143;

  public static int id_y = 2131427690;

  public static int id_y0 = 2131428780;

  public static int id_y1 = 2131429351;

  public static int id_y2 = 2131430158;

  public static int id_z = 2131427691;

  public static int id_z0 = 2131428790;

  public static int id_z1 = 2131429352;

  /**
   * id_z2, at 2131430275, sits one below ID_A2, so the lowercase 2 group hands straight on to the
   * uppercase one.
   */
  public static int id_z2 = 2131430275;
}
