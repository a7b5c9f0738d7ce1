/*
 * Holds 32 non-final static int values. Read in the order id_a to id_z, then ID_A to ID_F, they
 * rise strictly, even though id_z is declared after ID_F.
 */
package com.netease.buff.discovery.match;

public final class MatchResIdsColor {
  public static int ID_A = 2131100715;

  public static int ID_B = 2131100735;

  public static int ID_C = 2131100751;

  public static int ID_D = 2131100756;

  public static int ID_E = 2131100763;

  public static int ID_F = 2131100776;

  /**
   * id_z, at 2131100714, sits one below ID_A and well above id_y's 2131099950.
   */
  public static int id_z = 2131100714;

  public static int id_a = 2131099715;

  public static int id_b = 2131099813;

  /**
   * id_c holds the same number as BackpackResIdsSingle.id_a.
   */
  public static int id_c = 2131099819;

  public static int id_d = 2131099822;

  /**
   * id_e to id_m run without a gap, from 2131099898 to 2131099906.
   */
  public static int id_e = 2131099898;

  public static int id_f = 2131099899;

  public static int id_g = 2131099900;

  public static int id_h = 2131099901;

  public static int id_i = 2131099902;

  public static int id_j = 2131099903;

  public static int id_k = 2131099904;

  public static int id_l = 2131099905;

  public static int id_m = 2131099906;

  public static int id_n = 2131099910;

  public static int id_o = 2131099911;

  public static int id_p = 2131099913;

  public static int id_q = 2131099919;

  public static int id_r = 2131099920;

  public static int id_s = 2131099921;

  public static int id_t = 2131099922;

  public static int id_u = 2131099925;

  public static int id_v = 2131099947;

  public static int id_w = 2131099948;

  public static int id_x = 2131099949;

  public static int id_y = 2131099950;
}
