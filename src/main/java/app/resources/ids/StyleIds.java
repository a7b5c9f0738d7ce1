/*
 * Holds integer identifiers as mutable public static int fields. The declarations pair each
 * plain-letter field with a styleCap one, but the two series occupy separate numeric ranges.
 * styleA to styleZ run from 2132083042 to 2132083959, and styleCapA to styleCapT run from
 * 2132083971 to 2132084063. No value is shared between or within the series.
 */
package app.resources.ids;

public final class StyleIds
{
	public static int styleA = 2132083042;
	public static int styleCapA = 2132083971;
	public static int styleB = 2132083194;
	/**
	 * The Cap series is not in letter order by value. styleCapB is 2132083977, while styleCapC and
	 * styleCapD are 2132083973 and 2132083975.
	 */
	public static int styleCapB = 2132083977;
	public static int styleC = 2132083240;
	public static int styleCapC = 2132083973;
	public static int styleD = 2132083294;
	public static int styleCapD = 2132083975;
	public static int styleE = 2132083304;
	public static int styleCapE = 2132083978;
	public static int styleF = 2132083342;
	public static int styleCapF = 2132083983;
	public static int styleG = 2132083387;
	public static int styleCapG = 2132083984;
	public static int styleH = 2132083690;
	public static int styleCapH = 2132083985;
	/**
	 * styleI through styleR hold near-consecutive values from 2132083756 to 2132083766, with only
	 * 2132083763 skipped.
	 */
	public static int styleI = 2132083756;
	public static int styleCapI = 2132083987;
	public static int styleJ = 2132083757;
	public static int styleCapJ = 2132083990;
	public static int styleK = 2132083758;
	public static int styleCapK = 2132083991;
	public static int styleL = 2132083759;
	public static int styleCapL = 2132083992;
	public static int styleM = 2132083760;
	public static int styleCapM = 2132084016;
	public static int styleN = 2132083761;
	public static int styleCapN = 2132084017;
	public static int styleO = 2132083762;
	public static int styleCapO = 2132084027;
	public static int styleP = 2132083764;
	public static int styleCapP = 2132084028;
	public static int styleQ = 2132083765;
	public static int styleCapQ = 2132084029;
	public static int styleR = 2132083766;
	public static int styleCapR = 2132084051;
	public static int styleS = 2132083783;
	public static int styleCapS = 2132084059;
	public static int styleT = 2132083831;
	public static int styleCapT = 2132084063;
	/**
	 * From styleU on there is no styleCap partner, since the Cap series ends at styleCapT.
	 */
	public static int styleU = 2132083903;
	public static int styleV = 2132083905;
	public static int styleW = 2132083908;
	public static int styleX = 2132083950;
	public static int styleY = 2132083951;
	public static int styleZ = 2132083959;
}
