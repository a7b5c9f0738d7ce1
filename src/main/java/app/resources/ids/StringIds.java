/*
 * Holds thirty-four integer identifiers as public static int fields, in rising order from
 * 2132017665 to 2132020233. Since they are not final, callers read them at run time rather than
 * copying them in as constants. For the same reason they cannot be used as switch case labels.
 */
package app.resources.ids;

public final class StringIds
{
	public static int stringA = 2132017665;
	public static int stringB = 2132017666;
	public static int stringC = 2132017667;
	public static int stringD = 2132017668;
	public static int stringE = 2132017895;
	public static int stringF = 2132017896;
	public static int stringG = 2132017897;
	public static int stringH = 2132017912;
	public static int stringI = 2132018383;
	public static int stringJ = 2132018451;
	public static int stringK = 2132018707;
	public static int stringL = 2132018853;
	public static int stringM = 2132019171;
	public static int stringN = 2132019172;
	public static int stringO = 2132019173;
	public static int stringP = 2132019197;
	public static int stringQ = 2132019206;
	public static int stringR = 2132019207;
	public static int stringS = 2132019208;
	public static int stringT = 2132019209;
	public static int stringU = 2132019210;
	public static int stringV = 2132019211;
	public static int stringW = 2132019222;
	public static int stringX = 2132019223;
	public static int stringY = 2132019228;
	public static int stringZ = 2132019229;
	/**
	 * stringCapA continues directly above stringZ, going from 2132019229 to 2132019237, so the Cap
	 * fields extend one sequence.
	 */
	public static int stringCapA = 2132019237;
	public static int stringCapB = 2132019244;
	public static int stringCapC = 2132019245;
	public static int stringCapD = 2132019246;
	public static int stringCapE = 2132019247;
	public static int stringCapF = 2132019248;
	public static int stringCapG = 2132019623;
	/**
	 * stringCapH, at 2132020233, is 610 above stringCapG and is the largest value here.
	 */
	public static int stringCapH = 2132020233;
}
