/*
 * Holds four dimension IDs as public static ints; 0x7f07006a equals 2131165290.
 */
package secondary;

public final class Dimens {
    public static int dimen_7f07006a = 2131165290;
    public static int dimen_7f07006b = 2131165291;
    public static int dimen_7f0700ba = 2131165370;
    public static int dimen_7f0703d1 = 2131166161;
}
