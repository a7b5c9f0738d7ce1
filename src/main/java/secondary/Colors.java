/*
 * Holds color IDs for the secondary package in public static int fields in the 0x7f06 block.
 */
package secondary;

public final class Colors {
    /**
     * This name and value, 2131099688, match the primary Colors field. The same is true for 0xa5,
     * 0xab, 0x115, 0x44f and 0x454.
     */
    public static int color_7f060028 = 2131099688;
    /**
     * 0x43 is 67, and 2131099648 plus 67 gives 2131099715.
     */
    public static int color_7f060043 = 2131099715;
    public static int color_7f060066 = 2131099750;
    public static int color_7f0600a5 = 2131099813;
    public static int color_7f0600ab = 2131099819;
    public static int color_7f060115 = 2131099925;
    public static int color_7f060116 = 2131099926;
    public static int color_7f06012f = 2131099951;
    public static int color_7f06043f = 2131100735;
    public static int color_7f060440 = 2131100736;
    public static int color_7f060442 = 2131100738;
    public static int color_7f06044f = 2131100751;
    public static int color_7f060451 = 2131100753;
    public static int color_7f060454 = 2131100756;
}
