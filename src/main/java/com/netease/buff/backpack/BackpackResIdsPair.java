/*
 * Holds two consecutive int values, 2131623993 and 2131623994, in non-final static fields.
 */
package com.netease.buff.backpack;

public final class BackpackResIdsPair {
  public static int id_a = 2131623993;

  public static int id_b = 2131623994;
}
