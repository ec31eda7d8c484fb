/*
 * Holds 21 mutable static int identifiers. Twenty are literals in ascending order whose value is
 * the hex in the name; for example, style_7f1201c4 is 0x7f1201c4, which is 2131886532. The last,
 * checkBoxDefault, is copied from Material's R.style entry for its CompoundButton CheckBox widget
 * when the class initialises.
 */
package app.res;

public abstract class StyleIds{
	/**
	 * Because this field is not final, it is not a constant expression.
	 */
	public static int style_7f1201c4 = 2131886532;
	public static int style_7f120323 = 2131886883;
	public static int style_7f120364 = 2131886948;
	public static int style_7f120366 = 2131886950;
	public static int style_7f120368 = 2131886952;
	public static int style_7f120369 = 2131886953;
	public static int style_7f12036a = 2131886954;
	public static int style_7f12036d = 2131886957;
	public static int style_7f12036e = 2131886958;
	public static int style_7f1203fc = 2131887100;
	public static int style_7f120427 = 2131887143;
	public static int style_7f12042f = 2131887151;
	public static int style_7f12043d = 2131887165;
	public static int style_7f120447 = 2131887175;
	public static int style_7f120448 = 2131887176;
	public static int style_7f12044b = 2131887179;
	public static int style_7f12044f = 2131887183;
	public static int style_7f120450 = 2131887184;
	public static int style_7f12048b = 2131887243;
	public static int style_7f120493 = 2131887251;
	// MaterialCheckBox (core): Material's own style
	public static int checkBoxDefault = com.google.android.material.R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
}
