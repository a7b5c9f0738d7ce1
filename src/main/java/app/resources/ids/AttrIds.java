/*
 * Holds four mutable static integer identifiers, consecutive from 2130772003 to 2130772006.
 */
package app.resources.ids;

public final class AttrIds
{
	public static int attrA = 2130772003;
	public static int attrB = 2130772004;
	public static int attrC = 2130772005;
	public static int attrD = 2130772006;
}
