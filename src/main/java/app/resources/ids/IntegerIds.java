/*
 * Holds three integer identifiers, rising from 2131492866 to 2131492918.
 */
package app.resources.ids;

public final class IntegerIds
{
	public static int integerA = 2131492866;
	public static int integerB = 2131492906;
	public static int integerC = 2131492918;
}
