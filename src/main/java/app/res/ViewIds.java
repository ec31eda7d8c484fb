/*
 * Holds 44 mutable static int identifiers with literal values, where a field's value is the hex in
 * its name: id_7f090229 is 0x7f090229, which is 2131296809. The fields are not final, so they
 * cannot be switch case labels and any code may reassign them.
 */
package app.res;

public abstract class ViewIds{
	/**
	 * The first run ascends from 0x7f0901ab, which is 2131296683, to 0x7f0902ce.
	 */
	public static int id_7f0901ab = 2131296683;
	public static int id_7f0901ad = 2131296685;
	public static int id_7f0901ae = 2131296686;
	public static int id_7f0901b2 = 2131296690;
	public static int id_7f0901b4 = 2131296692;
	public static int id_7f0901b8 = 2131296696;
	public static int id_7f090229 = 2131296809;
	public static int id_7f090237 = 2131296823;
	public static int id_7f090238 = 2131296824;
	public static int id_7f0902a1 = 2131296929;
	public static int id_7f0902a2 = 2131296930;
	public static int id_7f0902a4 = 2131296932;
	public static int id_7f0902a5 = 2131296933;
	public static int id_7f0902a6 = 2131296934;
	public static int id_7f0902a7 = 2131296935;
	public static int id_7f0902a8 = 2131296936;
	public static int id_7f0902a9 = 2131296937;
	public static int id_7f0902ce = 2131296974;
	/**
	 * Values restart low here. These run from 0x7f09008a to 0x7f0901a8, just below the first
	 * entry's 0x7f0901ab, so no value repeats across the two runs.
	 */
	public static int id_7f09008a = 2131296394;
	public static int id_7f0900a1 = 2131296417;
	public static int id_7f0900a3 = 2131296419;
	public static int id_7f0900ac = 2131296428;
	public static int id_7f0900c8 = 2131296456;
	public static int id_7f0900c9 = 2131296457;
	public static int id_7f090114 = 2131296532;
	public static int id_7f090147 = 2131296583;
	public static int id_7f09017f = 2131296639;
	public static int id_7f090180 = 2131296640;
	public static int id_7f090181 = 2131296641;
	public static int id_7f090184 = 2131296644;
	public static int id_7f090186 = 2131296646;
	public static int id_7f090187 = 2131296647;
	public static int id_7f090189 = 2131296649;
	public static int id_7f090190 = 2131296656;
	public static int id_7f09019c = 2131296668;
	public static int id_7f09019e = 2131296670;
	public static int id_7f09019f = 2131296671;
	public static int id_7f0901a0 = 2131296672;
	public static int id_7f0901a1 = 2131296673;
	public static int id_7f0901a4 = 2131296676;
	public static int id_7f0901a5 = 2131296677;
	public static int id_7f0901a6 = 2131296678;
	public static int id_7f0901a7 = 2131296679;
	public static int id_7f0901a8 = 2131296680;
}
