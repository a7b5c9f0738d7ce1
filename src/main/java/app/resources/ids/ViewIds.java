/*
 * Holds integer identifiers as public static int fields that other code reads by name. None is
 * final, so each read takes the field's current value and the compiler never inlines it. Most
 * fields rise with declaration order, but the first three viewCap fields are placed among the
 * plain-letter ones while holding larger values. Sorted by value, the fields run through viewA to
 * viewZ, then viewCapA to viewCapZ, then viewA0 to viewS0, with no repeats.
 */
package app.resources.ids;

public final class ViewIds
{
	public static int viewA = 2131427834;
	public static int viewB = 2131427889;
	public static int viewC = 2131427901;
	public static int viewD = 2131427969;
	public static int viewE = 2131428001;
	public static int viewF = 2131428110;
	public static int viewG = 2131428112;
	public static int viewH = 2131428113;
	public static int viewI = 2131428443;
	public static int viewJ = 2131428626;
	/**
	 * viewCapA at 2131428987 is placed between viewJ and viewK, yet it is larger than every
	 * plain-letter field, whose maximum is viewZ at 2131428986. viewCapB and viewCapC follow the
	 * same pattern.
	 */
	public static int viewCapA = 2131428987;
	public static int viewK = 2131428863;
	public static int viewL = 2131428864;
	public static int viewM = 2131428865;
	public static int viewN = 2131428868;
	public static int viewO = 2131428870;
	public static int viewP = 2131428871;
	public static int viewCapB = 2131428988;
	public static int viewQ = 2131428873;
	public static int viewR = 2131428880;
	public static int viewS = 2131428967;
	public static int viewT = 2131428969;
	public static int viewU = 2131428970;
	public static int viewV = 2131428971;
	public static int viewCapC = 2131428989;
	public static int viewW = 2131428973;
	public static int viewX = 2131428984;
	public static int viewY = 2131428985;
	public static int viewZ = 2131428986;
	/**
	 * From viewCapD on, declaration order and numeric order agree all the way to viewS0 at
	 * 2131430332, the largest value.
	 */
	public static int viewCapD = 2131428992;
	public static int viewCapE = 2131428993;
	public static int viewCapF = 2131428994;
	public static int viewCapG = 2131428995;
	public static int viewCapH = 2131428999;
	public static int viewCapI = 2131429001;
	public static int viewCapJ = 2131429005;
	public static int viewCapK = 2131429024;
	public static int viewCapL = 2131429025;
	public static int viewCapM = 2131429026;
	public static int viewCapN = 2131429027;
	public static int viewCapO = 2131429028;
	public static int viewCapP = 2131429029;
	public static int viewCapQ = 2131429105;
	public static int viewCapR = 2131429106;
	public static int viewCapS = 2131429107;
	public static int viewCapT = 2131429108;
	public static int viewCapU = 2131429109;
	public static int viewCapV = 2131429110;
	public static int viewCapW = 2131429111;
	public static int viewCapX = 2131429112;
	public static int viewCapY = 2131429113;
	public static int viewCapZ = 2131429114;
	/**
	 * viewA0 follows viewCapZ by one, going from 2131429114 to 2131429115, so the 0-suffixed
	 * fields extend the Cap sequence.
	 */
	public static int viewA0 = 2131429115;
	public static int viewB0 = 2131429116;
	public static int viewC0 = 2131429117;
	public static int viewD0 = 2131429118;
	public static int viewE0 = 2131429557;
	public static int viewF0 = 2131429653;
	public static int viewG0 = 2131429762;
	public static int viewH0 = 2131429763;
	/**
	 * viewI0 opens a higher cluster at 2131430053, which is 290 above viewH0 at 2131429763.
	 */
	public static int viewI0 = 2131430053;
	public static int viewJ0 = 2131430054;
	public static int viewK0 = 2131430056;
	public static int viewL0 = 2131430057;
	public static int viewM0 = 2131430058;
	public static int viewN0 = 2131430059;
	public static int viewO0 = 2131430060;
	public static int viewP0 = 2131430061;
	public static int viewQ0 = 2131430160;
	public static int viewR0 = 2131430251;
	public static int viewS0 = 2131430332;
}
