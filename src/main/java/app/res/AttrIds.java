/*
 * Holds 55 mutable static int identifiers in an abstract class that cannot be instantiated
 * directly. 51 of them are literals whose value is the hex in the name; for example, attr_7f040354
 * is 0x7f040354, which is 2130969428. The last four are copied from Material's R.attr fields when
 * the class is first initialised. The fields are not final, so they are not constant expressions,
 * cannot serve as switch case labels and can be reassigned by any code.
 */
package app.res;

public abstract class AttrIds{
	public static int attr_7f040354 = 2130969428;
	public static int attr_7f040356 = 2130969430;
	public static int attr_7f040358 = 2130969432;
	public static int attr_7f040359 = 2130969433;
	public static int attr_7f04035a = 2130969434;
	public static int attr_7f04035e = 2130969438;
	public static int attr_7f04035f = 2130969439;
	public static int attr_7f040360 = 2130969440;
	public static int attr_7f040362 = 2130969442;
	public static int attr_7f040365 = 2130969445;
	public static int attr_7f040366 = 2130969446;
	public static int attr_7f04037e = 2130969470;
	public static int attr_7f040382 = 2130969474;
	public static int attr_7f0403ce = 2130969550;
	public static int attr_7f04041d = 2130969629;
	public static int attr_7f040439 = 2130969657;
	public static int attr_7f04043a = 2130969658;
	public static int attr_7f04043c = 2130969660;
	public static int attr_7f04043d = 2130969661;
	public static int attr_7f04043e = 2130969662;
	public static int attr_7f04043f = 2130969663;
	public static int attr_7f040499 = 2130969753;
	public static int attr_7f0404b7 = 2130969783;
	public static int attr_7f0404c2 = 2130969794;
	public static int attr_7f0404f1 = 2130969841;
	/**
	 * Values restart low here. The entries above run from 0x7f040354 upward, and these run from
	 * 0x7f04003d up to 0x7f040353, just below the first entry, so no value repeats.
	 */
	public static int attr_7f04003d = 2130968637;
	public static int attr_7f040045 = 2130968645;
	public static int attr_7f040084 = 2130968708;
	public static int attr_7f0400bb = 2130968763;
	public static int attr_7f0400d9 = 2130968793;
	public static int attr_7f040102 = 2130968834;
	public static int attr_7f040103 = 2130968835;
	public static int attr_7f040105 = 2130968837;
	public static int attr_7f040115 = 2130968853;
	public static int attr_7f04011e = 2130968862;
	public static int attr_7f040125 = 2130968869;
	public static int attr_7f04012c = 2130968876;
	public static int attr_7f0401b1 = 2130969009;
	public static int attr_7f0401b3 = 2130969011;
	public static int attr_7f0401b4 = 2130969012;
	public static int attr_7f0401b5 = 2130969013;
	public static int attr_7f040201 = 2130969089;
	public static int attr_7f04026d = 2130969197;
	public static int attr_7f04026e = 2130969198;
	public static int attr_7f040307 = 2130969351;
	public static int attr_7f040308 = 2130969352;
	public static int attr_7f040315 = 2130969365;
	public static int attr_7f04031d = 2130969373;
	public static int attr_7f04032b = 2130969387;
	public static int attr_7f040350 = 2130969424;
	public static int attr_7f040353 = 2130969427;
	// MaterialCheckBox (core): Material's own attrs
	public static int checkboxStyle = com.google.android.material.R.attr.checkboxStyle;
	/**
	 * colorChecked holds the ID of Material's colorControlActivated attribute rather than an
	 * attribute named colorChecked. In the same way, colorUnchecked takes colorOnSurface and
	 * colorBase takes colorSurface.
	 */
	public static int colorChecked = com.google.android.material.R.attr.colorControlActivated;
	public static int colorUnchecked = com.google.android.material.R.attr.colorOnSurface;
	public static int colorBase = com.google.android.material.R.attr.colorSurface;
}
