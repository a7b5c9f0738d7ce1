/*
 * Holds dimension IDs in public static int fields; the hex suffix of each name matches its decimal
 * value.
 */
package primary;

public final class Dimens {
    /**
     * 0x7f070000 is 2131165184, and adding 0x5c (92) gives 2131165276.
     */
    public static int dimen_7f07005c = 2131165276;
    public static int dimen_7f070066 = 2131165286;
    public static int dimen_7f0700ba = 2131165370;
    public static int dimen_7f0700be = 2131165374;
    public static int dimen_7f0700c1 = 2131165377;
    public static int dimen_7f0700c2 = 2131165378;
    public static int dimen_7f0700f7 = 2131165431;
    public static int dimen_7f070101 = 2131165441;
    public static int dimen_7f0703a9 = 2131166121;
    public static int dimen_7f0703ac = 2131166124;
    public static int dimen_7f0703ad = 2131166125;
    public static int dimen_7f0703ae = 2131166126;
}
