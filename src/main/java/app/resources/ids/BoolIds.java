/*
 * Holds sixteen mutable static integer identifiers, declared in rising numeric order from
 * 2131099849 to 2131100639.
 */
package app.resources.ids;

public final class BoolIds
{
	public static int boolA = 2131099849;
	public static int boolB = 2131099877;
	public static int boolC = 2131099881;
	public static int boolD = 2131099882;
	public static int boolE = 2131099883;
	public static int boolF = 2131099884;
	/**
	 * A wide gap precedes this field: boolG at 2131100574 is 690 above boolF at 2131099884.
	 */
	public static int boolG = 2131100574;
	public static int boolH = 2131100575;
	public static int boolI = 2131100576;
	public static int boolJ = 2131100577;
	public static int boolK = 2131100578;
	public static int boolL = 2131100583;
	public static int boolM = 2131100608;
	public static int boolN = 2131100635;
	public static int boolO = 2131100636;
	public static int boolP = 2131100639;
}
