/*
 * Holds thirty integer identifiers as public static fields in rising numeric order. Because they
 * are not final, each read goes to the field at run time, and code elsewhere can reassign them.
 */
package app.resources.ids;

public final class LayoutIds
{
	public static int layoutA = 2131624081;
	public static int layoutB = 2131624082;
	public static int layoutC = 2131624085;
	public static int layoutD = 2131624086;
	public static int layoutE = 2131624088;
	public static int layoutF = 2131624089;
	public static int layoutG = 2131624090;
	public static int layoutH = 2131624091;
	public static int layoutI = 2131624092;
	public static int layoutJ = 2131624093;
	public static int layoutK = 2131624094;
	public static int layoutL = 2131624095;
	/**
	 * layoutM starts a second cluster at 2131624360, which is 265 above layoutL at 2131624095.
	 */
	public static int layoutM = 2131624360;
	public static int layoutN = 2131624361;
	public static int layoutO = 2131624362;
	public static int layoutP = 2131624364;
	public static int layoutQ = 2131624365;
	public static int layoutR = 2131624366;
	public static int layoutS = 2131624377;
	public static int layoutT = 2131624378;
	public static int layoutU = 2131624379;
	public static int layoutV = 2131624381;
	public static int layoutW = 2131624383;
	public static int layoutX = 2131624386;
	public static int layoutY = 2131624387;
	public static int layoutZ = 2131624390;
	/**
	 * The Cap fields continue the same rising sequence after layoutZ rather than forming a
	 * separate range.
	 */
	public static int layoutCapA = 2131624392;
	public static int layoutCapB = 2131624393;
	public static int layoutCapC = 2131624401;
	public static int layoutCapD = 2131624402;
}
