/*
 * Holds a single integer identifier, mipmapA, as a mutable static field.
 */
package app.resources.ids;

public final class MipmapIds
{
	public static int mipmapA = 2131886083;
}
