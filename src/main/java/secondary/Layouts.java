/*
 * Holds layout IDs 0x198 to 0x1a0 in the 0x7f0e block. 0x198 (408) gives 2131624344, and no field
 * holds 0x19a.
 */
package secondary;

public final class Layouts {
    public static int layout_7f0e0198 = 2131624344;
    public static int layout_7f0e0199 = 2131624345;
    public static int layout_7f0e019b = 2131624347;
    public static int layout_7f0e019c = 2131624348;
    public static int layout_7f0e019d = 2131624349;
    public static int layout_7f0e019e = 2131624350;
    public static int layout_7f0e019f = 2131624351;
    public static int layout_7f0e01a0 = 2131624352;
}
