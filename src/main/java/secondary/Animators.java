/*
 * Holds a single animator ID, 2130837504, which is 0x7f020000 with an offset of zero.
 */
package secondary;

public final class Animators {
    public static int animator_7f020000 = 2130837504;
}
