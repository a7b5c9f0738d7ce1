package com.netease.buff.backpack;

public final class BackpackResIdsNine {
  /**
   * id_a to id_e run by one, 2132017335 to 2132017339. id_f then jumps to 2132017882.
   */
  public static int id_a = 2132017335;

  public static int id_b = 2132017336;

  public static int id_c = 2132017337;

  public static int id_d = 2132017338;

  public static int id_e = 2132017339;

  public static int id_f = 2132017882;

  public static int id_g = 2132017947;

  /**
   * Equals MatchResIdsStyle.id_q0, 2132018377.
   */
  public static int id_h = 2132018377;

  public static int id_i = 2132020302;
}
