/*
 * Holds 69 non-final static int values in three groups: id_a to id_z, ID_A to ID_Z, and id_a0 to
 * id_q0. Their values rise strictly in that order. The lowercase 0 group ends at id_q0, with no r0
 * to z0 fields. There are no methods, so code reads these fields directly by name.
 */
package com.netease.buff.discovery.match;

public final class MatchResIdsStyle {
  /**
   * ID_A to ID_H are eight consecutive numbers, 2132018241 to 2132018248, starting one above
   * id_z's 2132018240.
   */
  public static int ID_A = 2132018241;

  public static int ID_B = 2132018242;

  public static int ID_C = 2132018243;

  public static int ID_D = 2132018244;

  public static int ID_E = 2132018245;

  public static int ID_F = 2132018246;

  public static int ID_G = 2132018247;

  public static int ID_H = 2132018248;

  /**
   * From ID_I the run has gaps: 2132018249 to 2132018251 are skipped before ID_I. Later, one
   * number drops out before each of ID_P, ID_R, ID_T and ID_Y, and three drop out before ID_W.
   */
  public static int ID_I = 2132018252;

  public static int ID_J = 2132018253;

  public static int ID_K = 2132018254;

  public static int ID_L = 2132018255;

  public static int ID_M = 2132018256;

  public static int ID_N = 2132018257;

  public static int ID_O = 2132018258;

  public static int ID_P = 2132018260;

  public static int ID_Q = 2132018261;

  public static int ID_R = 2132018263;

  public static int ID_S = 2132018264;

  public static int ID_T = 2132018266;

  public static int ID_U = 2132018267;

  public static int ID_V = 2132018268;

  public static int ID_W = 2132018272;

  public static int ID_X = 2132018273;

  public static int ID_Y = 2132018275;

  public static int ID_Z = 2132018276;

  public static int id_a = 2132018202;

  public static int id_a0 = 2132018279;

  public static int id_b = 2132018203;

  public static int id_b0 = 2132018280;

  public static int id_c = 2132018204;

  public static int id_c0 = 2132018287;

  public static int id_d = 2132018214;

  public static int id_d0 = 2132018291;

  public static int id_e = 2132018215;

  public static int id_e0 = 2132018292;

  public static int id_f = 2132018217;

  public static int id_f0 = 2132018293;

  /**
   * id_g to id_z step by one, from 2132018221 to 2132018240.
   */
  public static int id_g = 2132018221;

  public static int id_g0 = 2132018295;

  public static int id_h = 2132018222;

  public static int id_h0 = 2132018296;

  public static int id_i = 2132018223;

  public static int id_i0 = 2132018297;

  public static int id_j = 2132018224;

  public static int id_j0 = 2132018298;

  public static int id_k = 2132018225;

  public static int id_k0 = 2132018299;

  public static int id_l = 2132018226;

  public static int id_l0 = 2132018300;

  public static int id_m = 2132018227;

  public static int id_m0 = 2132018301;

  public static int id_n = 2132018228;

  public static int id_n0 = 2132018302;

  public static int id_o = 2132018229;

  public static int id_o0 = 2132018303;

  public static int id_p = 2132018230;

  public static int id_p0 = 2132018304;

  public static int id_q = 2132018231;

  /**
   * id_q0 jumps from id_p0's 2132018304 to 2132018377, the same number that
   * BackpackResIdsNine.id_h holds in a separate field.
   */
  public static int id_q0 = 2132018377;

  public static int id_r = 2132018232;

  public static int id_s = 2132018233;

  public static int id_t = 2132018234;

  public static int id_u = 2132018235;

  public static int id_v = 2132018236;

  public static int id_w = 2132018237;

  public static int id_x = 2132018238;

  public static int id_y = 2132018239;

  public static int id_z = 2132018240;
}
