/*
 * Holds drawable IDs in public static int fields; each value has the high half 0x7f08, and its low
 * half equals the suffix of its name.
 */
package primary;

public final class Drawables {
    /**
     * 2131230720 (0x7f080000) plus 0x1ea, which is 490, gives 2131231210.
     */
    public static int drawable_7f0801ea = 2131231210;
    public static int drawable_7f0801ed = 2131231213;
    public static int drawable_7f080246 = 2131231302;
    public static int drawable_7f0803ce = 2131231694;
    public static int drawable_7f0803e4 = 2131231716;
    public static int drawable_7f0803f2 = 2131231730;
    /**
     * The eight fields from 0x477 to 0x47e hold consecutive values, 2131231863 through 2131231870.
     */
    public static int drawable_7f080477 = 2131231863;
    public static int drawable_7f080478 = 2131231864;
    public static int drawable_7f080479 = 2131231865;
    public static int drawable_7f08047a = 2131231866;
    public static int drawable_7f08047b = 2131231867;
    public static int drawable_7f08047c = 2131231868;
    public static int drawable_7f08047d = 2131231869;
    public static int drawable_7f08047e = 2131231870;
    public static int drawable_7f0804a6 = 2131231910;
    public static int drawable_7f080531 = 2131232049;
    public static int drawable_7f080532 = 2131232050;
    public static int drawable_7f080533 = 2131232051;
    public static int drawable_7f08067e = 2131232382;
}
