package app.res;

/**
 * Styleable arrays and indexes read by app.ui.MaterialCheckBox: Material's own.
 */
public abstract class StyleableIds {
	public static int[] checkBox = com.google.android.material.R.styleable.MaterialCheckBox;
	public static int checkBox_buttonTint = com.google.android.material.R.styleable.MaterialCheckBox_buttonTint;
	public static int checkBox_useMaterialThemeColors = com.google.android.material.R.styleable.MaterialCheckBox_useMaterialThemeColors;
}
