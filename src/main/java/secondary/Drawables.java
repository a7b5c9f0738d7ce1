/*
 * Holds drawable IDs for the secondary package in public static int fields. All values are in the
 * 0x7f08 block, which starts at 2131230720.
 */
package secondary;

public final class Drawables {
    /**
     * This is the smallest value here: 0x1ef is 495, which gives 2131231215.
     */
    public static int drawable_7f0801ef = 2131231215;
    public static int drawable_7f08020d = 2131231245;
    public static int drawable_7f08020e = 2131231246;
    /**
     * 0x3e5 to 0x3e8 are four consecutive IDs, 2131231717 to 2131231720.
     */
    public static int drawable_7f0803e5 = 2131231717;
    public static int drawable_7f0803e6 = 2131231718;
    public static int drawable_7f0803e7 = 2131231719;
    public static int drawable_7f0803e8 = 2131231720;
    public static int drawable_7f080423 = 2131231779;
    public static int drawable_7f080460 = 2131231840;
    public static int drawable_7f080461 = 2131231841;
    public static int drawable_7f080470 = 2131231856;
    public static int drawable_7f080536 = 2131232054;
    public static int drawable_7f080537 = 2131232055;
    public static int drawable_7f0805ac = 2131232172;
    public static int drawable_7f0805d5 = 2131232213;
    public static int drawable_7f0805db = 2131232219;
    public static int drawable_7f0805ee = 2131232238;
    public static int drawable_7f0805f4 = 2131232244;
    public static int drawable_7f080607 = 2131232263;
    /**
     * This is the largest value here: 0x621 is 1569, which gives 2131232289.
     */
    public static int drawable_7f080621 = 2131232289;
}
