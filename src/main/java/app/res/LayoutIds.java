/*
 * Holds 23 mutable static int identifiers in ascending order, where a field's value is the hex in
 * its name: layout_7f0c004f is 0x7f0c004f, which is 2131492943. Because they are not final, they
 * are not constant expressions and any code may reassign them.
 */
package app.res;

public abstract class LayoutIds{
	/**
	 * All values here are literals, so reading a field does not depend on initialising any other
	 * class.
	 */
	public static int layout_7f0c004f = 2131492943;
	public static int layout_7f0c0050 = 2131492944;
	public static int layout_7f0c0051 = 2131492945;
	public static int layout_7f0c0052 = 2131492946;
	public static int layout_7f0c0053 = 2131492947;
	public static int layout_7f0c0054 = 2131492948;
	public static int layout_7f0c0055 = 2131492949;
	public static int layout_7f0c0056 = 2131492950;
	public static int layout_7f0c0072 = 2131492978;
	public static int layout_7f0c0073 = 2131492979;
	public static int layout_7f0c0074 = 2131492980;
	public static int layout_7f0c0076 = 2131492982;
	public static int layout_7f0c0077 = 2131492983;
	public static int layout_7f0c0078 = 2131492984;
	public static int layout_7f0c0081 = 2131492993;
	public static int layout_7f0c0082 = 2131492994;
	public static int layout_7f0c0083 = 2131492995;
	public static int layout_7f0c0085 = 2131492997;
	public static int layout_7f0c0087 = 2131492999;
	public static int layout_7f0c008a = 2131493002;
	public static int layout_7f0c008b = 2131493003;
	public static int layout_7f0c0090 = 2131493008;
	public static int layout_7f0c0091 = 2131493009;
}
