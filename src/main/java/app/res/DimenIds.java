/*
 * Holds 57 mutable static int identifiers with literal values, where a field's value is the hex in
 * its name: dimen_7f07023c is 0x7f07023c, which is 2131165756. Because the fields are not final,
 * they are not constant expressions, so they cannot be switch case labels and any code may
 * reassign them.
 */
package app.res;

public abstract class DimenIds{
	public static int dimen_7f07023c = 2131165756;
	public static int dimen_7f07023d = 2131165757;
	public static int dimen_7f07023e = 2131165758;
	public static int dimen_7f07023f = 2131165759;
	public static int dimen_7f070240 = 2131165760;
	public static int dimen_7f070241 = 2131165761;
	public static int dimen_7f070242 = 2131165762;
	public static int dimen_7f070243 = 2131165763;
	public static int dimen_7f070247 = 2131165767;
	public static int dimen_7f070248 = 2131165768;
	public static int dimen_7f070277 = 2131165815;
	public static int dimen_7f070278 = 2131165816;
	public static int dimen_7f07027a = 2131165818;
	public static int dimen_7f07027e = 2131165822;
	public static int dimen_7f07027f = 2131165823;
	public static int dimen_7f070280 = 2131165824;
	public static int dimen_7f07028c = 2131165836;
	public static int dimen_7f07028d = 2131165837;
	public static int dimen_7f07028e = 2131165838;
	public static int dimen_7f07028f = 2131165839;
	public static int dimen_7f070290 = 2131165840;
	public static int dimen_7f0702a6 = 2131165862;
	public static int dimen_7f0702a8 = 2131165864;
	public static int dimen_7f0702ba = 2131165882;
	public static int dimen_7f0702c5 = 2131165893;
	public static int dimen_7f0702e7 = 2131165927;
	/**
	 * From here the order breaks. Low values starting at 0x7f070060 alternate with high ones from
	 * 0x7f0702f4 to 0x7f070304, up to dimen_7f070304. All values are literals, so declaration
	 * order does not change any value.
	 */
	public static int dimen_7f070060 = 2131165280;
	public static int dimen_7f0702f4 = 2131165940;
	public static int dimen_7f07006f = 2131165295;
	public static int dimen_7f070301 = 2131165953;
	public static int dimen_7f070073 = 2131165299;
	public static int dimen_7f070302 = 2131165954;
	public static int dimen_7f070074 = 2131165300;
	public static int dimen_7f070303 = 2131165955;
	public static int dimen_7f070079 = 2131165305;
	public static int dimen_7f070304 = 2131165956;
	/**
	 * The remaining entries ascend from 0x7f07007f to 0x7f07023b, one below the first entry's
	 * 0x7f07023c, so the low and high runs meet without any value repeating.
	 */
	public static int dimen_7f07007f = 2131165311;
	public static int dimen_7f070088 = 2131165320;
	public static int dimen_7f070089 = 2131165321;
	public static int dimen_7f07008f = 2131165327;
	public static int dimen_7f0700af = 2131165359;
	public static int dimen_7f0700b0 = 2131165360;
	public static int dimen_7f0700b3 = 2131165363;
	public static int dimen_7f0700b4 = 2131165364;
	public static int dimen_7f0700b5 = 2131165365;
	public static int dimen_7f0700f0 = 2131165424;
	public static int dimen_7f0700f2 = 2131165426;
	public static int dimen_7f0700f4 = 2131165428;
	public static int dimen_7f0700f5 = 2131165429;
	public static int dimen_7f070150 = 2131165520;
	public static int dimen_7f0701c1 = 2131165633;
	public static int dimen_7f07022a = 2131165738;
	public static int dimen_7f07022b = 2131165739;
	public static int dimen_7f07022c = 2131165740;
	public static int dimen_7f070232 = 2131165746;
	public static int dimen_7f07023a = 2131165754;
	public static int dimen_7f07023b = 2131165755;
}
