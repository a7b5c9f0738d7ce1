/*
 * Holds one int whose value equals MatchResIdsColor.id_c, though the two fields change
 * independently.
 */
package com.netease.buff.backpack;

public final class BackpackResIdsSingle {
  public static int id_a = 2131099819;
}
