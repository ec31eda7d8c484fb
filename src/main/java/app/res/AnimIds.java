/*
 * Holds three mutable int identifiers, each equal to the hex in its name.
 */
package app.res;

public abstract class AnimIds{
	public static int anim_7f0a0002 = 2131361794;
	public static int anim_7f0a0027 = 2131361831;
	public static int anim_7f0a0033 = 2131361843;
}
