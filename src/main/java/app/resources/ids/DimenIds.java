/*
 * Holds integer identifiers as public static int fields, read by name from other code. As none is
 * final, a read always fetches the current value rather than an inlined constant. Declaration
 * order does not match numeric order in the first block, which interleaves plain-letter fields
 * with dimenCap ones. From dimenCapG on, the fields rise in step with their values. Sorting by
 * value gives dimenA to dimenZ, then dimenCapA onward, so no two fields share a value.
 */
package app.resources.ids;

public final class DimenIds
{
	public static int dimenA = 2131165312;
	public static int dimenB = 2131165313;
	public static int dimenC = 2131165314;
	/**
	 * dimenCapA at 2131165491 comes numerically after every plain-letter field, the largest of
	 * which is dimenZ at 2131165489. The interleaving in this block is therefore by position only.
	 */
	public static int dimenCapA = 2131165491;
	public static int dimenD = 2131165319;
	public static int dimenE = 2131165320;
	public static int dimenF = 2131165322;
	public static int dimenCapB = 2131165506;
	public static int dimenG = 2131165323;
	public static int dimenH = 2131165327;
	public static int dimenI = 2131165331;
	public static int dimenJ = 2131165332;
	public static int dimenCapC = 2131165541;
	public static int dimenK = 2131165337;
	public static int dimenL = 2131165343;
	public static int dimenM = 2131165352;
	public static int dimenN = 2131165353;
	public static int dimenCapD = 2131165543;
	public static int dimenO = 2131165356;
	public static int dimenP = 2131165358;
	public static int dimenQ = 2131165359;
	/**
	 * dimenR jumps to 2131165476 from dimenQ at 2131165359, a step of 117. The plain-letter values
	 * are sparse here rather than consecutive.
	 */
	public static int dimenR = 2131165476;
	public static int dimenCapE = 2131165545;
	public static int dimenS = 2131165477;
	public static int dimenT = 2131165478;
	public static int dimenU = 2131165479;
	public static int dimenV = 2131165480;
	public static int dimenCapF = 2131165546;
	public static int dimenW = 2131165481;
	public static int dimenX = 2131165482;
	public static int dimenY = 2131165485;
	public static int dimenZ = 2131165489;
	/**
	 * Starting with this field, each declaration is larger than the one before it. dimenCapG at
	 * 2131165637 is above dimenCapF at 2131165546, the last Cap field in the interleaved block.
	 */
	public static int dimenCapG = 2131165637;
	public static int dimenCapH = 2131165750;
	public static int dimenCapI = 2131165751;
	public static int dimenCapJ = 2131165769;
	public static int dimenCapK = 2131165771;
	public static int dimenCapL = 2131165780;
	public static int dimenCapM = 2131165781;
	public static int dimenCapN = 2131165784;
	public static int dimenCapO = 2131165787;
	public static int dimenCapP = 2131165855;
	public static int dimenCapQ = 2131165856;
	public static int dimenCapR = 2131165857;
	public static int dimenCapS = 2131165863;
	public static int dimenCapT = 2131165866;
	public static int dimenCapU = 2131165871;
	public static int dimenCapV = 2131165872;
	public static int dimenCapW = 2131165873;
	public static int dimenCapX = 2131165874;
	public static int dimenCapY = 2131165875;
	public static int dimenCapZ = 2131165876;
	/**
	 * The 0-suffixed series continues the rising order directly after dimenCapZ: dimenA0 is
	 * 2131165877, one above dimenCapZ at 2131165876.
	 */
	public static int dimenA0 = 2131165877;
	public static int dimenB0 = 2131165878;
	public static int dimenC0 = 2131165879;
	public static int dimenD0 = 2131165880;
	public static int dimenE0 = 2131165884;
	public static int dimenF0 = 2131165885;
	public static int dimenG0 = 2131165891;
	public static int dimenH0 = 2131165892;
	public static int dimenI0 = 2131165894;
	public static int dimenJ0 = 2131165899;
	public static int dimenK0 = 2131165900;
	/**
	 * Values between 2131165900 and 2131165932 are skipped, so dimenL0 is 32 above dimenK0.
	 */
	public static int dimenL0 = 2131165932;
	public static int dimenM0 = 2131165933;
	public static int dimenN0 = 2131165935;
	public static int dimenO0 = 2131165939;
	public static int dimenP0 = 2131165940;
	public static int dimenQ0 = 2131165941;
	public static int dimenR0 = 2131165953;
	public static int dimenS0 = 2131165954;
	public static int dimenT0 = 2131165955;
	public static int dimenU0 = 2131165956;
	public static int dimenV0 = 2131165957;
	public static int dimenW0 = 2131165979;
	public static int dimenX0 = 2131165981;
	public static int dimenY0 = 2131165999;
	public static int dimenZ0 = 2131166010;
	/**
	 * dimenCapA0 at 2131166011 follows dimenZ0 at 2131166010 by one. The Cap0 fields thus extend
	 * the same sequence up to dimenCapV0 at 2131166078, the largest value in the class.
	 */
	public static int dimenCapA0 = 2131166011;
	public static int dimenCapB0 = 2131166012;
	public static int dimenCapC0 = 2131166023;
	public static int dimenCapD0 = 2131166025;
	public static int dimenCapE0 = 2131166030;
	public static int dimenCapF0 = 2131166035;
	public static int dimenCapG0 = 2131166041;
	public static int dimenCapH0 = 2131166044;
	public static int dimenCapI0 = 2131166046;
	public static int dimenCapJ0 = 2131166050;
	public static int dimenCapK0 = 2131166051;
	public static int dimenCapL0 = 2131166052;
	public static int dimenCapM0 = 2131166053;
	public static int dimenCapN0 = 2131166054;
	public static int dimenCapO0 = 2131166055;
	public static int dimenCapP0 = 2131166057;
	public static int dimenCapQ0 = 2131166063;
	public static int dimenCapR0 = 2131166070;
	public static int dimenCapS0 = 2131166071;
	public static int dimenCapT0 = 2131166072;
	public static int dimenCapU0 = 2131166073;
	public static int dimenCapV0 = 2131166078;
}
