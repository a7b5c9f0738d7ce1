/*
 * Holds 30 non-final static int values that rise strictly in the order id_a to id_z, then ID_A to
 * ID_D. There are no methods, so callers read each field directly.
 */
package com.netease.buff.discovery.match;

public final class MatchResIdsDrawable {
  /**
   * ID_A, at 2131231520, is one above id_z's 2131231519, while ID_D jumps ahead to 2131232151.
   */
  public static int ID_A = 2131231520;

  public static int ID_B = 2131231726;

  public static int ID_C = 2131231727;

  public static int ID_D = 2131232151;

  public static int id_a = 2131231486;

  public static int id_b = 2131231487;

  public static int id_c = 2131231488;

  public static int id_d = 2131231491;

  public static int id_e = 2131231495;

  public static int id_f = 2131231497;

  public static int id_g = 2131231498;

  public static int id_h = 2131231499;

  public static int id_i = 2131231501;

  public static int id_j = 2131231502;

  /**
   * From id_k the values step by one, starting at 2131231503, except that 2131231507 is skipped
   * between id_n and id_o.
   */
  public static int id_k = 2131231503;

  public static int id_l = 2131231504;

  public static int id_m = 2131231505;

  public static int id_n = 2131231506;

  public static int id_o = 2131231508;

  public static int id_p = 2131231509;

  public static int id_q = 2131231510;

  public static int id_r = 2131231511;

  public static int id_s = 2131231512;

  public static int id_t = 2131231513;

  public static int id_u = 2131231514;

  public static int id_v = 2131231515;

  public static int id_w = 2131231516;

  public static int id_x = 2131231517;

  public static int id_y = 2131231518;

  public static int id_z = 2131231519;
}
