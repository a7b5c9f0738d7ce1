/*
 * Holds 407 public static int fields, one resource id value each, and no methods, so any code
 * reads an id as DrawableIds.fieldName. Uppercase letters A through Q and every lowercase letter
 * each have eight fields: a bare name and suffixes 0 to 6. Uppercase R through Z stop at suffix 5,
 * so they have seven. The values are set once, when the class is initialized on first use. No
 * field is final, so code elsewhere can assign a new value, and every later read sees it because
 * each field has one copy shared by the whole program.
 */
package app.resources;

/**
 * Resource id values.
 */
public final class DrawableIds {
    /**
     * The fields are public and static but not final, so none is a compile-time constant. None can
     * serve as a switch case label, an annotation element value or an initializer for a constant
     * elsewhere. Use them only in ordinary expressions, such as an if chain comparing against
     * them. Every value lies between 2131231160 (drawableLowerA) and 2131232417 (drawableQ6), well
     * inside the positive range of int, so storing any of them in an int never overflows.
     */
    public static int drawableA = 2131231270;
    /**
     * The 0-suffixed fields form one unbroken run that starts in the lowercase groups:
     * drawableLowerA0 is 2131231324 and each next lowercase letter adds one, reaching 2131231349
     * at drawableLowerZ0. The run then continues here at 2131231350 and ends at drawableZ0 =
     * 2131231375. Keep that pattern in mind before assuming any other suffix forms a similar run.
     */
    public static int drawableA0 = 2131231350;
    /**
     * The 1-suffixed values rise by one from drawableLowerA1 = 2131231376 to drawableLowerZ1 =
     * 2131231401, and again from this field at 2131231402 to drawableV1 = 2131231423. At
     * drawableW1 the next value jumps to 2131231450. No field can be computed from its letter by
     * adding a fixed offset to another field; read each one by name.
     */
    public static int drawableA1 = 2131231402;
    /**
     * Within each letter group the values grow with the suffix. For A they run 2131231270, 1350,
     * 1402, 1733, 1836, 2203, 2300, 2371 (last four digits shown after the first). The gaps are
     * uneven, so the suffix number gives no arithmetic step between fields.
     */
    public static int drawableA2 = 2131231733;
    public static int drawableA3 = 2131231836;
    /**
     * The 4-suffixed uppercase values rise by one from 2131232203 here through drawableJ4 =
     * 2131232212. They resume at drawableK4 = 2131232217 and run to drawableZ4 = 2131232232, which
     * is directly followed by drawableLowerA5 = 2131232233.
     */
    public static int drawableA4 = 2131232203;
    public static int drawableA5 = 2131232300;
    /**
     * The 6-suffixed uppercase fields go from 2131232371 here to drawableF6 = 2131232376, one
     * apart. That run directly follows drawableLowerZ6 = 2131232370. drawableG6 then jumps to
     * 2131232382, and drawableH6 to 2131232408.
     */
    public static int drawableA6 = 2131232371;
    /**
     * Each letter's bare field is smaller than every suffixed field of the same letter. For B,
     * 2131231271 is below drawableB0 = 2131231351.
     */
    public static int drawableB = 2131231271;
    public static int drawableB0 = 2131231351;
    public static int drawableB1 = 2131231403;
    public static int drawableB2 = 2131231735;
    public static int drawableB3 = 2131231850;
    public static int drawableB4 = 2131232204;
    public static int drawableB5 = 2131232301;
    public static int drawableB6 = 2131232372;
    public static int drawableC = 2131231272;
    public static int drawableC0 = 2131231352;
    public static int drawableC1 = 2131231404;
    public static int drawableC2 = 2131231740;
    public static int drawableC3 = 2131231852;
    public static int drawableC4 = 2131232205;
    public static int drawableC5 = 2131232302;
    public static int drawableC6 = 2131232373;
    public static int drawableD = 2131231273;
    public static int drawableD0 = 2131231353;
    public static int drawableD1 = 2131231405;
    public static int drawableD2 = 2131231741;
    public static int drawableD3 = 2131231854;
    public static int drawableD4 = 2131232206;
    public static int drawableD5 = 2131232303;
    public static int drawableD6 = 2131232374;
    public static int drawableE = 2131231274;
    public static int drawableE0 = 2131231354;
    public static int drawableE1 = 2131231406;
    public static int drawableE2 = 2131231742;
    public static int drawableE3 = 2131231855;
    public static int drawableE4 = 2131232207;
    public static int drawableE5 = 2131232304;
    public static int drawableE6 = 2131232375;
    public static int drawableF = 2131231275;
    public static int drawableF0 = 2131231355;
    public static int drawableF1 = 2131231407;
    public static int drawableF2 = 2131231743;
    public static int drawableF3 = 2131231871;
    public static int drawableF4 = 2131232208;
    /**
     * The uppercase 5-suffixed values break after E: drawableE5 is 2131232304 but this one is
     * 2131232306. From drawableG5 = 2131232324 the gaps are small again, and from drawableK5 =
     * 2131232329 to drawableZ5 = 2131232344 they rise by one.
     */
    public static int drawableF5 = 2131232306;
    public static int drawableF6 = 2131232376;
    /**
     * The bare uppercase values rise by one from drawableA = 2131231270 to drawableF = 2131231275.
     * Here the run breaks, since drawableG is 2131231278 and drawableH is 2131231283. The same
     * kind of break recurs at drawableI, drawableK and later letters.
     */
    public static int drawableG = 2131231278;
    public static int drawableG0 = 2131231356;
    public static int drawableG1 = 2131231408;
    public static int drawableG2 = 2131231744;
    public static int drawableG3 = 2131231877;
    public static int drawableG4 = 2131232209;
    public static int drawableG5 = 2131232324;
    public static int drawableG6 = 2131232382;
    public static int drawableH = 2131231283;
    public static int drawableH0 = 2131231357;
    public static int drawableH1 = 2131231409;
    public static int drawableH2 = 2131231745;
    public static int drawableH3 = 2131231878;
    public static int drawableH4 = 2131232210;
    public static int drawableH5 = 2131232325;
    /**
     * From this field, 2131232408, the 6-suffixed uppercase values rise by one through drawableQ6
     * = 2131232417, the largest value in the class.
     */
    public static int drawableH6 = 2131232408;
    public static int drawableI = 2131231292;
    public static int drawableI0 = 2131231358;
    public static int drawableI1 = 2131231410;
    public static int drawableI2 = 2131231746;
    public static int drawableI3 = 2131231879;
    public static int drawableI4 = 2131232211;
    public static int drawableI5 = 2131232326;
    public static int drawableI6 = 2131232409;
    public static int drawableJ = 2131231293;
    public static int drawableJ0 = 2131231359;
    public static int drawableJ1 = 2131231411;
    public static int drawableJ2 = 2131231748;
    public static int drawableJ3 = 2131231880;
    public static int drawableJ4 = 2131232212;
    public static int drawableJ5 = 2131232328;
    public static int drawableJ6 = 2131232410;
    /**
     * drawableK is 2131231308, and the bare uppercase values from here through drawableZ =
     * 2131231323 rise by one with each letter.
     */
    public static int drawableK = 2131231308;
    public static int drawableK0 = 2131231360;
    public static int drawableK1 = 2131231412;
    public static int drawableK2 = 2131231749;
    public static int drawableK3 = 2131231907;
    public static int drawableK4 = 2131232217;
    public static int drawableK5 = 2131232329;
    public static int drawableK6 = 2131232411;
    public static int drawableL = 2131231309;
    public static int drawableL0 = 2131231361;
    public static int drawableL1 = 2131231413;
    public static int drawableL2 = 2131231750;
    public static int drawableL3 = 2131231909;
    public static int drawableL4 = 2131232218;
    public static int drawableL5 = 2131232330;
    public static int drawableL6 = 2131232412;
    public static int drawableM = 2131231310;
    public static int drawableM0 = 2131231362;
    public static int drawableM1 = 2131231414;
    public static int drawableM2 = 2131231751;
    public static int drawableM3 = 2131231910;
    public static int drawableM4 = 2131232219;
    public static int drawableM5 = 2131232331;
    public static int drawableM6 = 2131232413;
    public static int drawableN = 2131231311;
    public static int drawableN0 = 2131231363;
    public static int drawableN1 = 2131231415;
    public static int drawableN2 = 2131231752;
    public static int drawableN3 = 2131231911;
    public static int drawableN4 = 2131232220;
    public static int drawableN5 = 2131232332;
    public static int drawableN6 = 2131232414;
    public static int drawableO = 2131231312;
    public static int drawableO0 = 2131231364;
    public static int drawableO1 = 2131231416;
    public static int drawableO2 = 2131231753;
    public static int drawableO3 = 2131231912;
    public static int drawableO4 = 2131232221;
    public static int drawableO5 = 2131232333;
    public static int drawableO6 = 2131232415;
    public static int drawableP = 2131231313;
    public static int drawableP0 = 2131231365;
    public static int drawableP1 = 2131231417;
    public static int drawableP2 = 2131231755;
    public static int drawableP3 = 2131231913;
    public static int drawableP4 = 2131232222;
    public static int drawableP5 = 2131232334;
    public static int drawableP6 = 2131232416;
    public static int drawableQ = 2131231314;
    public static int drawableQ0 = 2131231366;
    public static int drawableQ1 = 2131231418;
    public static int drawableQ2 = 2131231756;
    public static int drawableQ3 = 2131231918;
    public static int drawableQ4 = 2131232223;
    public static int drawableQ5 = 2131232335;
    public static int drawableQ6 = 2131232417;
    /**
     * Uppercase R is the first group with no 6-suffixed field. Every group from R through Z holds
     * seven fields, ending at suffix 5. Code that builds a field name from a letter and the suffix
     * 6 finds no such field for these letters.
     */
    public static int drawableR = 2131231315;
    public static int drawableR0 = 2131231367;
    public static int drawableR1 = 2131231419;
    public static int drawableR2 = 2131231766;
    public static int drawableR3 = 2131231919;
    public static int drawableR4 = 2131232224;
    public static int drawableR5 = 2131232336;
    /**
     * Like R, the S group ends at drawableS5. Its values follow the same rising order as the full
     * groups: 2131231316, 1368, 1420, 1774, 1920, 2225, 2337.
     */
    public static int drawableS = 2131231316;
    public static int drawableS0 = 2131231368;
    public static int drawableS1 = 2131231420;
    public static int drawableS2 = 2131231774;
    public static int drawableS3 = 2131231920;
    public static int drawableS4 = 2131232225;
    public static int drawableS5 = 2131232337;
    public static int drawableT = 2131231317;
    public static int drawableT0 = 2131231369;
    public static int drawableT1 = 2131231421;
    public static int drawableT2 = 2131231775;
    public static int drawableT3 = 2131231921;
    public static int drawableT4 = 2131232226;
    public static int drawableT5 = 2131232338;
    public static int drawableU = 2131231318;
    public static int drawableU0 = 2131231370;
    public static int drawableU1 = 2131231422;
    public static int drawableU2 = 2131231776;
    public static int drawableU3 = 2131231922;
    public static int drawableU4 = 2131232227;
    public static int drawableU5 = 2131232339;
    public static int drawableV = 2131231319;
    public static int drawableV0 = 2131231371;
    public static int drawableV1 = 2131231423;
    public static int drawableV2 = 2131231779;
    public static int drawableV3 = 2131231923;
    public static int drawableV4 = 2131232228;
    public static int drawableV5 = 2131232340;
    public static int drawableW = 2131231320;
    public static int drawableW0 = 2131231372;
    /**
     * Here the 1-suffixed run breaks: drawableV1 is 2131231423 while this field is 2131231450.
     * drawableX1, drawableY1 and drawableZ1 follow at 2131231533, 2131231534 and 2131231614.
     */
    public static int drawableW1 = 2131231450;
    public static int drawableW2 = 2131231781;
    public static int drawableW3 = 2131231925;
    public static int drawableW4 = 2131232229;
    public static int drawableW5 = 2131232341;
    public static int drawableX = 2131231321;
    public static int drawableX0 = 2131231373;
    public static int drawableX1 = 2131231533;
    public static int drawableX2 = 2131231782;
    public static int drawableX3 = 2131231926;
    public static int drawableX4 = 2131232230;
    public static int drawableX5 = 2131232342;
    public static int drawableY = 2131231322;
    public static int drawableY0 = 2131231374;
    public static int drawableY1 = 2131231534;
    public static int drawableY2 = 2131231791;
    public static int drawableY3 = 2131231927;
    public static int drawableY4 = 2131232231;
    public static int drawableY5 = 2131232343;
    /**
     * drawableZ is the last uppercase group and has seven fields like R through Y. Its 5-suffixed
     * value, 2131232344, is directly followed by drawableLowerA6 = 2131232345.
     */
    public static int drawableZ = 2131231323;
    public static int drawableZ0 = 2131231375;
    public static int drawableZ1 = 2131231614;
    public static int drawableZ2 = 2131231793;
    public static int drawableZ3 = 2131231928;
    public static int drawableZ4 = 2131232232;
    public static int drawableZ5 = 2131232344;
    /**
     * The lowercase groups use a LowerX naming form, one group per letter, each with the bare name
     * and suffixes 0 to 6. Their bare values start below every uppercase bare value: this one,
     * 2131231160, is the smallest in the class. Their 0 and 1 runs come just before the uppercase
     * runs of the same suffix.
     */
    public static int drawableLowerA = 2131231160;
    public static int drawableLowerA0 = 2131231324;
    public static int drawableLowerA1 = 2131231376;
    public static int drawableLowerA2 = 2131231641;
    public static int drawableLowerA3 = 2131231796;
    /**
     * The lowercase 4-suffixed values are scattered. They rise by one from 2131231929 here to
     * drawableLowerI4 = 2131231937, then jump, for example to 2131231995 at drawableLowerO4 and
     * 2131232109 at drawableLowerP4.
     */
    public static int drawableLowerA4 = 2131231929;
    /**
     * The lowercase 5-suffixed values rise by one from 2131232233 here to drawableLowerE5 =
     * 2131232237, skip to drawableLowerF5 = 2131232242, and then rise by one to drawableLowerZ5 =
     * 2131232262.
     */
    public static int drawableLowerA5 = 2131232233;
    /**
     * The lowercase 6-suffixed values rise by one from 2131232345 here to drawableLowerZ6 =
     * 2131232370, with no gaps across all twenty-six letters.
     */
    public static int drawableLowerA6 = 2131232345;
    public static int drawableLowerB = 2131231197;
    public static int drawableLowerB0 = 2131231325;
    public static int drawableLowerB1 = 2131231377;
    public static int drawableLowerB2 = 2131231651;
    public static int drawableLowerB3 = 2131231797;
    public static int drawableLowerB4 = 2131231930;
    public static int drawableLowerB5 = 2131232234;
    public static int drawableLowerB6 = 2131232346;
    public static int drawableLowerC = 2131231209;
    public static int drawableLowerC0 = 2131231326;
    public static int drawableLowerC1 = 2131231378;
    public static int drawableLowerC2 = 2131231652;
    public static int drawableLowerC3 = 2131231798;
    public static int drawableLowerC4 = 2131231931;
    public static int drawableLowerC5 = 2131232235;
    public static int drawableLowerC6 = 2131232347;
    public static int drawableLowerD = 2131231210;
    public static int drawableLowerD0 = 2131231327;
    public static int drawableLowerD1 = 2131231379;
    public static int drawableLowerD2 = 2131231657;
    public static int drawableLowerD3 = 2131231799;
    public static int drawableLowerD4 = 2131231932;
    public static int drawableLowerD5 = 2131232236;
    public static int drawableLowerD6 = 2131232348;
    public static int drawableLowerE = 2131231211;
    public static int drawableLowerE0 = 2131231328;
    public static int drawableLowerE1 = 2131231380;
    public static int drawableLowerE2 = 2131231661;
    public static int drawableLowerE3 = 2131231800;
    public static int drawableLowerE4 = 2131231933;
    public static int drawableLowerE5 = 2131232237;
    public static int drawableLowerE6 = 2131232349;
    public static int drawableLowerF = 2131231212;
    public static int drawableLowerF0 = 2131231329;
    public static int drawableLowerF1 = 2131231381;
    public static int drawableLowerF2 = 2131231664;
    public static int drawableLowerF3 = 2131231801;
    public static int drawableLowerF4 = 2131231934;
    public static int drawableLowerF5 = 2131232242;
    public static int drawableLowerF6 = 2131232350;
    public static int drawableLowerG = 2131231213;
    public static int drawableLowerG0 = 2131231330;
    public static int drawableLowerG1 = 2131231382;
    public static int drawableLowerG2 = 2131231666;
    public static int drawableLowerG3 = 2131231802;
    public static int drawableLowerG4 = 2131231935;
    public static int drawableLowerG5 = 2131232243;
    public static int drawableLowerG6 = 2131232351;
    public static int drawableLowerH = 2131231214;
    public static int drawableLowerH0 = 2131231331;
    public static int drawableLowerH1 = 2131231383;
    public static int drawableLowerH2 = 2131231667;
    public static int drawableLowerH3 = 2131231803;
    public static int drawableLowerH4 = 2131231936;
    public static int drawableLowerH5 = 2131232244;
    public static int drawableLowerH6 = 2131232352;
    public static int drawableLowerI = 2131231215;
    public static int drawableLowerI0 = 2131231332;
    public static int drawableLowerI1 = 2131231384;
    public static int drawableLowerI2 = 2131231668;
    public static int drawableLowerI3 = 2131231804;
    public static int drawableLowerI4 = 2131231937;
    public static int drawableLowerI5 = 2131232245;
    public static int drawableLowerI6 = 2131232353;
    public static int drawableLowerJ = 2131231221;
    public static int drawableLowerJ0 = 2131231333;
    public static int drawableLowerJ1 = 2131231385;
    public static int drawableLowerJ2 = 2131231683;
    public static int drawableLowerJ3 = 2131231805;
    public static int drawableLowerJ4 = 2131231943;
    public static int drawableLowerJ5 = 2131232246;
    public static int drawableLowerJ6 = 2131232354;
    public static int drawableLowerK = 2131231222;
    public static int drawableLowerK0 = 2131231334;
    public static int drawableLowerK1 = 2131231386;
    public static int drawableLowerK2 = 2131231684;
    public static int drawableLowerK3 = 2131231806;
    public static int drawableLowerK4 = 2131231944;
    public static int drawableLowerK5 = 2131232247;
    public static int drawableLowerK6 = 2131232355;
    public static int drawableLowerL = 2131231223;
    public static int drawableLowerL0 = 2131231335;
    public static int drawableLowerL1 = 2131231387;
    public static int drawableLowerL2 = 2131231685;
    public static int drawableLowerL3 = 2131231808;
    public static int drawableLowerL4 = 2131231950;
    public static int drawableLowerL5 = 2131232248;
    public static int drawableLowerL6 = 2131232356;
    public static int drawableLowerM = 2131231233;
    public static int drawableLowerM0 = 2131231336;
    public static int drawableLowerM1 = 2131231388;
    public static int drawableLowerM2 = 2131231686;
    public static int drawableLowerM3 = 2131231809;
    public static int drawableLowerM4 = 2131231951;
    public static int drawableLowerM5 = 2131232249;
    public static int drawableLowerM6 = 2131232357;
    public static int drawableLowerN = 2131231234;
    public static int drawableLowerN0 = 2131231337;
    public static int drawableLowerN1 = 2131231389;
    public static int drawableLowerN2 = 2131231687;
    public static int drawableLowerN3 = 2131231812;
    public static int drawableLowerN4 = 2131231955;
    public static int drawableLowerN5 = 2131232250;
    public static int drawableLowerN6 = 2131232358;
    public static int drawableLowerO = 2131231241;
    public static int drawableLowerO0 = 2131231338;
    public static int drawableLowerO1 = 2131231390;
    public static int drawableLowerO2 = 2131231693;
    public static int drawableLowerO3 = 2131231814;
    /**
     * drawableLowerO4 at 2131231995 and drawableLowerP4 at 2131232109 are more than a hundred
     * apart, the widest gap inside the lowercase 4 suffix. Neighbouring letters need not have
     * neighbouring values.
     */
    public static int drawableLowerO4 = 2131231995;
    public static int drawableLowerO5 = 2131232251;
    public static int drawableLowerO6 = 2131232359;
    public static int drawableLowerP = 2131231242;
    public static int drawableLowerP0 = 2131231339;
    public static int drawableLowerP1 = 2131231391;
    public static int drawableLowerP2 = 2131231694;
    public static int drawableLowerP3 = 2131231815;
    public static int drawableLowerP4 = 2131232109;
    public static int drawableLowerP5 = 2131232252;
    public static int drawableLowerP6 = 2131232360;
    public static int drawableLowerQ = 2131231243;
    public static int drawableLowerQ0 = 2131231340;
    public static int drawableLowerQ1 = 2131231392;
    public static int drawableLowerQ2 = 2131231695;
    public static int drawableLowerQ3 = 2131231816;
    public static int drawableLowerQ4 = 2131232110;
    public static int drawableLowerQ5 = 2131232253;
    public static int drawableLowerQ6 = 2131232361;
    public static int drawableLowerR = 2131231252;
    public static int drawableLowerR0 = 2131231341;
    public static int drawableLowerR1 = 2131231393;
    public static int drawableLowerR2 = 2131231699;
    public static int drawableLowerR3 = 2131231817;
    public static int drawableLowerR4 = 2131232111;
    public static int drawableLowerR5 = 2131232254;
    public static int drawableLowerR6 = 2131232362;
    public static int drawableLowerS = 2131231258;
    public static int drawableLowerS0 = 2131231342;
    public static int drawableLowerS1 = 2131231394;
    public static int drawableLowerS2 = 2131231704;
    public static int drawableLowerS3 = 2131231818;
    public static int drawableLowerS4 = 2131232150;
    public static int drawableLowerS5 = 2131232255;
    public static int drawableLowerS6 = 2131232363;
    public static int drawableLowerT = 2131231259;
    public static int drawableLowerT0 = 2131231343;
    public static int drawableLowerT1 = 2131231395;
    public static int drawableLowerT2 = 2131231714;
    public static int drawableLowerT3 = 2131231821;
    public static int drawableLowerT4 = 2131232151;
    public static int drawableLowerT5 = 2131232256;
    public static int drawableLowerT6 = 2131232364;
    public static int drawableLowerU = 2131231261;
    public static int drawableLowerU0 = 2131231344;
    public static int drawableLowerU1 = 2131231396;
    public static int drawableLowerU2 = 2131231716;
    public static int drawableLowerU3 = 2131231822;
    public static int drawableLowerU4 = 2131232172;
    public static int drawableLowerU5 = 2131232257;
    public static int drawableLowerU6 = 2131232365;
    public static int drawableLowerV = 2131231262;
    public static int drawableLowerV0 = 2131231345;
    public static int drawableLowerV1 = 2131231397;
    public static int drawableLowerV2 = 2131231721;
    public static int drawableLowerV3 = 2131231823;
    public static int drawableLowerV4 = 2131232191;
    public static int drawableLowerV5 = 2131232258;
    public static int drawableLowerV6 = 2131232366;
    public static int drawableLowerW = 2131231263;
    public static int drawableLowerW0 = 2131231346;
    public static int drawableLowerW1 = 2131231398;
    public static int drawableLowerW2 = 2131231724;
    public static int drawableLowerW3 = 2131231828;
    public static int drawableLowerW4 = 2131232199;
    public static int drawableLowerW5 = 2131232259;
    public static int drawableLowerW6 = 2131232367;
    public static int drawableLowerX = 2131231266;
    public static int drawableLowerX0 = 2131231347;
    public static int drawableLowerX1 = 2131231399;
    public static int drawableLowerX2 = 2131231725;
    public static int drawableLowerX3 = 2131231832;
    public static int drawableLowerX4 = 2131232200;
    public static int drawableLowerX5 = 2131232260;
    public static int drawableLowerX6 = 2131232368;
    public static int drawableLowerY = 2131231267;
    public static int drawableLowerY0 = 2131231348;
    public static int drawableLowerY1 = 2131231400;
    public static int drawableLowerY2 = 2131231730;
    public static int drawableLowerY3 = 2131231834;
    public static int drawableLowerY4 = 2131232201;
    public static int drawableLowerY5 = 2131232261;
    public static int drawableLowerY6 = 2131232369;
    public static int drawableLowerZ = 2131231268;
    public static int drawableLowerZ0 = 2131231349;
    public static int drawableLowerZ1 = 2131231401;
    public static int drawableLowerZ2 = 2131231731;
    public static int drawableLowerZ3 = 2131231835;
    /**
     * drawableLowerZ4 is 2131232202, one below drawableA4 = 2131232203, so the lowercase 4
     * sequence ends where the uppercase one begins.
     */
    public static int drawableLowerZ4 = 2131232202;
    public static int drawableLowerZ5 = 2131232262;
    /**
     * drawableLowerZ6 is the last field declared, but not the largest value. drawableQ6 holds the
     * maximum, so declaration order and numeric order differ. Find the largest or smallest id by
     * comparing values, not by position in the class.
     */
    public static int drawableLowerZ6 = 2131232370;
}
