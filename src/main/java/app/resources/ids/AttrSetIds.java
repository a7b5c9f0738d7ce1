/*
 * Holds integer identifiers as public static int fields with no behaviour of their own, for other
 * code to read by name. None of the fields is final, so none is a compile-time constant. Each read
 * fetches the field's current value, the compiler cannot inline them, and they cannot serve as
 * switch case labels. No two fields share a value: the three series below occupy separate,
 * non-overlapping ranges.
 */
package app.resources.ids;

public final class AttrSetIds
{
	/**
	 * The attrSetCap fields come first in the file but sit numerically above every plain-letter
	 * field. attrSetCapA is 2130969247, one more than attrSetZ at 2130969246, and the series rises
	 * to attrSetCapZ at 2130969811.
	 */
	public static int attrSetCapA = 2130969247;
	public static int attrSetCapB = 2130969383;
	public static int attrSetCapC = 2130969437;
	public static int attrSetCapD = 2130969438;
	public static int attrSetCapE = 2130969451;
	public static int attrSetCapF = 2130969459;
	public static int attrSetCapG = 2130969462;
	public static int attrSetCapH = 2130969473;
	public static int attrSetCapI = 2130969509;
	public static int attrSetCapJ = 2130969512;
	public static int attrSetCapK = 2130969513;
	public static int attrSetCapL = 2130969515;
	public static int attrSetCapM = 2130969516;
	public static int attrSetCapN = 2130969517;
	public static int attrSetCapO = 2130969518;
	public static int attrSetCapP = 2130969519;
	public static int attrSetCapQ = 2130969523;
	public static int attrSetCapR = 2130969524;
	public static int attrSetCapS = 2130969525;
	public static int attrSetCapT = 2130969527;
	public static int attrSetCapU = 2130969528;
	public static int attrSetCapV = 2130969530;
	public static int attrSetCapW = 2130969531;
	public static int attrSetCapX = 2130969561;
	public static int attrSetCapY = 2130969702;
	public static int attrSetCapZ = 2130969811;
	/**
	 * From here each plain-letter field alternates with its 0-suffixed partner. The plain ones
	 * rise from attrSetA at 2130968648 to attrSetZ. The 0-suffixed ones start at 2130969844, above
	 * attrSetCapZ, and end at attrSetP0 with 2130970052, the largest value here.
	 */
	public static int attrSetA = 2130968648;
	public static int attrSetA0 = 2130969844;
	public static int attrSetB = 2130968658;
	public static int attrSetB0 = 2130969845;
	public static int attrSetC = 2130968685;
	public static int attrSetC0 = 2130969846;
	public static int attrSetD = 2130968746;
	public static int attrSetD0 = 2130969847;
	public static int attrSetE = 2130968748;
	public static int attrSetE0 = 2130969848;
	public static int attrSetF = 2130968807;
	public static int attrSetF0 = 2130969849;
	public static int attrSetG = 2130968833;
	public static int attrSetG0 = 2130969850;
	public static int attrSetH = 2130968837;
	public static int attrSetH0 = 2130969851;
	public static int attrSetI = 2130968842;
	public static int attrSetI0 = 2130969903;
	public static int attrSetJ = 2130968872;
	public static int attrSetJ0 = 2130969936;
	public static int attrSetK = 2130968880;
	public static int attrSetK0 = 2130969954;
	public static int attrSetL = 2130968881;
	public static int attrSetL0 = 2130969967;
	public static int attrSetM = 2130968883;
	public static int attrSetM0 = 2130969984;
	public static int attrSetN = 2130968885;
	public static int attrSetN0 = 2130969995;
	public static int attrSetO = 2130968899;
	public static int attrSetO0 = 2130970048;
	public static int attrSetP = 2130968901;
	public static int attrSetP0 = 2130970052;
	/**
	 * attrSetQ through attrSetZ have no 0-suffixed partner, since that series stops at attrSetP0.
	 */
	public static int attrSetQ = 2130968908;
	public static int attrSetR = 2130968915;
	public static int attrSetS = 2130968922;
	public static int attrSetT = 2130968924;
	public static int attrSetU = 2130969050;
	public static int attrSetV = 2130969052;
	public static int attrSetW = 2130969053;
	public static int attrSetX = 2130969054;
	public static int attrSetY = 2130969057;
	public static int attrSetZ = 2130969246;
}
