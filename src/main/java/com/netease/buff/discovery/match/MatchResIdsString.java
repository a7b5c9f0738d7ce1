/*
 * Holds 33 non-final static int values. id_a to id_z are 26 consecutive numbers, and ID_A to ID_F
 * carry on that run, leaving one gap before ID_G. Because the fields aren't final, none can be a
 * switch case label.
 */
package com.netease.buff.discovery.match;

public final class MatchResIdsString {
  public static int ID_A = 2131624145;

  public static int ID_B = 2131624146;

  public static int ID_C = 2131624147;

  public static int ID_D = 2131624148;

  public static int ID_E = 2131624149;

  public static int ID_F = 2131624150;

  /**
   * ID_G, at 2131624152, skips 2131624151, which is the only break in the run that starts at id_a.
   */
  public static int ID_G = 2131624152;

  /**
   * Worked example: id_a is 2131624119, so id_z is 2131624119 + 25 = 2131624144, and ID_A follows
   * at 2131624145.
   */
  public static int id_a = 2131624119;

  public static int id_b = 2131624120;

  public static int id_c = 2131624121;

  public static int id_d = 2131624122;

  public static int id_e = 2131624123;

  public static int id_f = 2131624124;

  public static int id_g = 2131624125;

  public static int id_h = 2131624126;

  public static int id_i = 2131624127;

  public static int id_j = 2131624128;

  public static int id_k = 2131624129;

  public static int id_l = 2131624130;

  public static int id_m = 2131624131;

  public static int id_n = 2131624132;

  public static int id_o = 2131624133;

  public static int id_p = 2131624134;

  public static int id_q = 2131624135;

  public static int id_r = 2131624136;

  public static int id_s = 2131624137;

  public static int id_t = 2131624138;

  public static int id_u = 2131624139;

  public static int id_v = 2131624140;

  public static int id_w = 2131624141;

  public static int id_x = 2131624142;

  public static int id_y = 2131624143;

  public static int id_z = 2131624144;
}
