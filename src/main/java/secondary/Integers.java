/*
 * Holds one integer ID, 2131492905, which is 0x7f0c0000 plus 0x29 (41).
 */
package secondary;

public final class Integers {
    public static int integer_7f0c0029 = 2131492905;
}
