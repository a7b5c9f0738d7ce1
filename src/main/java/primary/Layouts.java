/*
 * Holds layout IDs in public static int fields in the 0x7f0e block. The block starts at
 * 2131623936, and the suffix of a name gives the offset.
 */
package primary;

public final class Layouts {
    /**
     * The list starts at 0x192 (402, which gives 2131624338) and then goes back to 0x177. The
     * order has no meaning, because every field has its own literal.
     */
    public static int layout_7f0e0192 = 2131624338;
    public static int layout_7f0e0194 = 2131624340;
    public static int layout_7f0e0195 = 2131624341;
    public static int layout_7f0e0196 = 2131624342;
    /**
     * From 0x177 to 0x18c the values rise by one, 2131624311 to 2131624332. The next field is
     * 0x18e, so adding one to 0x18c does not reach a declared ID.
     */
    public static int layout_7f0e0177 = 2131624311;
    public static int layout_7f0e0178 = 2131624312;
    public static int layout_7f0e0179 = 2131624313;
    public static int layout_7f0e017a = 2131624314;
    public static int layout_7f0e017b = 2131624315;
    public static int layout_7f0e017c = 2131624316;
    public static int layout_7f0e017d = 2131624317;
    public static int layout_7f0e017e = 2131624318;
    public static int layout_7f0e017f = 2131624319;
    public static int layout_7f0e0180 = 2131624320;
    public static int layout_7f0e0181 = 2131624321;
    public static int layout_7f0e0182 = 2131624322;
    public static int layout_7f0e0183 = 2131624323;
    public static int layout_7f0e0184 = 2131624324;
    public static int layout_7f0e0185 = 2131624325;
    public static int layout_7f0e0186 = 2131624326;
    public static int layout_7f0e0187 = 2131624327;
    public static int layout_7f0e0188 = 2131624328;
    public static int layout_7f0e0189 = 2131624329;
    public static int layout_7f0e018a = 2131624330;
    public static int layout_7f0e018b = 2131624331;
    public static int layout_7f0e018c = 2131624332;
    public static int layout_7f0e018e = 2131624334;
    public static int layout_7f0e018f = 2131624335;
    public static int layout_7f0e0190 = 2131624336;
    public static int layout_7f0e0191 = 2131624337;
}
