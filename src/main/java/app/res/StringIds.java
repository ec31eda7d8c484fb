/*
 * Holds 23 mutable static int identifiers in ascending order, where a field's value is the hex in
 * its name: string_7f110034 is 0x7f110034, which is 2131820596. Because they are not final, any
 * code may reassign them.
 */
package app.res;

public abstract class StringIds{
	public static int string_7f110034 = 2131820596;
	public static int string_7f11004b = 2131820619;
	public static int string_7f11004c = 2131820620;
	public static int string_7f11004d = 2131820621;
	public static int string_7f110051 = 2131820625;
	public static int string_7f110072 = 2131820658;
	public static int string_7f110075 = 2131820661;
	/**
	 * A gap follows the low group: values jump from 0x7f110075 to 0x7f1101f6, that is, from
	 * 2131820661 to 2131821046.
	 */
	public static int string_7f1101f6 = 2131821046;
	public static int string_7f1101f7 = 2131821047;
	public static int string_7f1101f8 = 2131821048;
	public static int string_7f1101f9 = 2131821049;
	public static int string_7f110206 = 2131821062;
	public static int string_7f110207 = 2131821063;
	public static int string_7f11020c = 2131821068;
	public static int string_7f11020d = 2131821069;
	public static int string_7f110215 = 2131821077;
	public static int string_7f11021c = 2131821084;
	public static int string_7f11021d = 2131821085;
	public static int string_7f11021e = 2131821086;
	public static int string_7f11021f = 2131821087;
	public static int string_7f110220 = 2131821088;
	public static int string_7f11023e = 2131821118;
	public static int string_7f110271 = 2131821169;
}
