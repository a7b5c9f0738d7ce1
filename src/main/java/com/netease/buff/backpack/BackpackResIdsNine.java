/*
 * Keeps nine plain int values in id_a to id_i and nine final ints that each copy an entry of the
 * app's R.string class. There are no methods, so callers read these fields by name.
 */
package com.netease.buff.backpack;

public final class BackpackResIdsNine {
  /**
   * The id_ fields aren't final, so each read gets the value held at that moment, and none can be
   * a switch case label. id_a to id_e hold five consecutive values, 2132017335 to 2132017339.
   */
  public static int id_a = 2132017335;

  public static int id_b = 2132017336;

  public static int id_c = 2132017337;

  public static int id_d = 2132017338;

  public static int id_e = 2132017339;

  public static int id_f = 2132017882;

  public static int id_g = 2132017947;

  /**
   * id_h holds 2132018377, the same number as MatchResIdsStyle.id_q0, but the two are separate
   * fields and assigning one leaves the other unchanged.
   */
  public static int id_h = 2132018377;

  public static int id_i = 2132020302;

  /* The backpack page's strings, under the names the page reads them by, joined to the one app R. */
  public static final int title = com.netease.buff.R.string.backpack_title;
  public static final int empty = com.netease.buff.R.string.backpack_empty;
  public static final int ended = com.netease.buff.R.string.backpack_ended;
  public static final int endedFiltered = com.netease.buff.R.string.backpack_ended_filtered;
  public static final int retrieveSuccess = com.netease.buff.R.string.backpack_retrieve_success;
  public static final int retrieveConfirmMessage = com.netease.buff.R.string.backpack_retrieve_confirm_message;
  public static final int retrieveConfirm = com.netease.buff.R.string.backpack_retrieve_confirm;
  public static final int tradeUrlInputTitle = com.netease.buff.R.string.backpack_trade_url_input_title;
  /**
   * cancel is the only field here drawn from an R.string entry without the backpack_ prefix.
   */
  public static final int cancel = com.netease.buff.R.string.cancel;
}
