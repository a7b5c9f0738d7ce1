/*
 * Holds color IDs in public static int fields; the hex suffix of a name is its value, so
 * 0x7f060028 equals 2131099688.
 */
package primary;

public final class Colors {
    public static int color_7f060028 = 2131099688;
    public static int color_7f0600a5 = 2131099813;
    public static int color_7f0600ab = 2131099819;
    public static int color_7f060115 = 2131099925;
    /**
     * 0x44b is 1099, which gives 2131100747.
     */
    public static int color_7f06044b = 2131100747;
    public static int color_7f06044f = 2131100751;
    public static int color_7f060454 = 2131100756;
    public static int color_7f060470 = 2131100784;
    public static int color_7f060477 = 2131100791;
}
