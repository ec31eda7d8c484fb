/*
 * Holds ten mutable static int identifiers, each equal to the hex in its name, so color_7f06006f
 * is 0x7f06006f, which is 2131099759.
 */
package app.res;

public abstract class ColorIds{
	public static int color_7f06006f = 2131099759;
	public static int color_7f060073 = 2131099763;
	public static int color_7f060074 = 2131099764;
	public static int color_7f060075 = 2131099765;
	public static int color_7f060076 = 2131099766;
	public static int color_7f0602de = 2131100382;
	public static int color_7f0602f8 = 2131100408;
	public static int color_7f060313 = 2131100435;
	public static int color_7f060314 = 2131100436;
	public static int color_7f060317 = 2131100439;
}
