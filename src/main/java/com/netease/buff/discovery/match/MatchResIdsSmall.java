/*
 * Holds four ascending int values in non-final static fields, with no other members.
 */
package com.netease.buff.discovery.match;

public final class MatchResIdsSmall {
  public static int id_a = 2131165362;

  public static int id_b = 2131165370;

  public static int id_c = 2131166127;

  public static int id_d = 2131166142;
}
