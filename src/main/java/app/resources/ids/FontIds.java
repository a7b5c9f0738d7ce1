/*
 * Holds fourteen mutable static integer identifiers, declared in rising order from 2131231454 in
 * fontA to 2131232108 in fontN. The first four values are spread widely, while the rest lie within
 * a few dozen of each other.
 */
package app.resources.ids;

public final class FontIds
{
	public static int fontA = 2131231454;
	public static int fontB = 2131231658;
	public static int fontC = 2131231843;
	public static int fontD = 2131231976;
	public static int fontE = 2131232061;
	public static int fontF = 2131232063;
	public static int fontG = 2131232071;
	public static int fontH = 2131232072;
	public static int fontI = 2131232073;
	public static int fontJ = 2131232082;
	public static int fontK = 2131232083;
	public static int fontL = 2131232085;
	public static int fontM = 2131232091;
	public static int fontN = 2131232108;
}
