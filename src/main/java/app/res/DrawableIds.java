/*
 * Holds ten mutable static int identifiers whose values are the hex in their names, so
 * drawable_7f080118 is 0x7f080118, which is 2131231000.
 */
package app.res;

public abstract class DrawableIds{
	public static int drawable_7f0800a7 = 2131230887;
	public static int drawable_7f080118 = 2131231000;
	public static int drawable_7f08011a = 2131231002;
	public static int drawable_7f080123 = 2131231011;
	public static int drawable_7f080124 = 2131231012;
	public static int drawable_7f080125 = 2131231013;
	public static int drawable_7f08012e = 2131231022;
	public static int drawable_7f08012f = 2131231023;
	public static int drawable_7f080131 = 2131231025;
	public static int drawable_7f08014b = 2131231051;
}
