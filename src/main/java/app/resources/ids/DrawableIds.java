/*
 * Holds eight integer identifiers rising from 2130837538 to 2130837546; 2130837542 is skipped
 * between drawableD and drawableE.
 */
package app.resources.ids;

public final class DrawableIds
{
	public static int drawableA = 2130837538;
	public static int drawableB = 2130837539;
	public static int drawableC = 2130837540;
	public static int drawableD = 2130837541;
	public static int drawableE = 2130837543;
	public static int drawableF = 2130837544;
	public static int drawableG = 2130837545;
	public static int drawableH = 2130837546;
}
