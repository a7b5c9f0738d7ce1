/*
 * Exposes a single resource identifier as a public static int.
 */
package app.resources;

public final class ExtraResourceIds {
    /**
     * Not final, so other code can reassign it at runtime.
     */
    public static int extraResourceId = 2131492905;
}
