/*
 * Holds a single attribute identifier in a public static int that is not final, so any code can
 * reassign it.
 */
package app.res.group8;

public final class AttrIds {
    public static int attr_a = 0x7f010021;
}
