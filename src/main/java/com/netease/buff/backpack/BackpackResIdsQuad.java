/*
 * Holds four ascending int values in non-final static fields and nothing else.
 */
package com.netease.buff.backpack;

public final class BackpackResIdsQuad {
  public static int id_a = 2131429535;

  public static int id_b = 2131429637;

  public static int id_c = 2131429644;

  public static int id_d = 2131429661;
}
