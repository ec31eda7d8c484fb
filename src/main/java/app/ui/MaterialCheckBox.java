package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.color.MaterialColors;
import app.res.AttrIds;
import app.res.StyleIds;
import app.res.StyleableIds;

/**
 * Check box that can tint its button with colors resolved from the current theme.
 *
 * <p>The tint can be set with the {@code buttonTint} attribute, or taken from the theme when
 * {@code useMaterialThemeColors} is enabled.
 */
public class MaterialCheckBox extends AppCompatCheckBox {

  /**
   * Serves as both the theme-overlay style and the default style for reading attributes.
   */
  private static final int DEF_STYLE_RES = StyleIds.checkBoxDefault;

  /**
   * Row i pairs with tintColors[i]. Every row names both states, so each state combination matches
   * exactly one row.
   */
  private static final int[][] TINT_STATES =
      new int[][] {
        {android.R.attr.state_enabled, android.R.attr.state_checked},
        {android.R.attr.state_enabled, -android.R.attr.state_checked},
        {-android.R.attr.state_enabled, android.R.attr.state_checked},
        {-android.R.attr.state_enabled, -android.R.attr.state_checked}
      };
  private ColorStateList themeTintList;
  private boolean useMaterialThemeColors;

  public MaterialCheckBox(Context context, AttributeSet attrs) {
    this(context, attrs, AttrIds.checkboxStyle);
  }

  /**
   * Built on first use and cached, so later calls reuse the colors resolved then.
   */
  private ColorStateList getMaterialThemeColorsTintList() {
    if (themeTintList == null) {
      // Each state blends a theme color over the base color with its own opacity
      int checkedThemeColor = MaterialColors.getColor(this, AttrIds.colorChecked);
      int uncheckedThemeColor = MaterialColors.getColor(this, AttrIds.colorUnchecked);
      int disabledThemeColor = MaterialColors.getColor(this, AttrIds.colorBase);

      int[] tintColors = new int[TINT_STATES.length];
      tintColors[0] = MaterialColors.layer(disabledThemeColor, checkedThemeColor, 1.0f);
      tintColors[1] = MaterialColors.layer(disabledThemeColor, uncheckedThemeColor, 0.54f);
      // Both disabled rows get the same blend, so checked and unchecked look alike when disabled.
      tintColors[2] = MaterialColors.layer(disabledThemeColor, uncheckedThemeColor, 0.38f);
      tintColors[3] = MaterialColors.layer(disabledThemeColor, uncheckedThemeColor, 0.38f);

      themeTintList = new ColorStateList(TINT_STATES, tintColors);
    }
    return themeTintList;
  }

  @Override
  protected void onAttachedToWindow() {
    // The constructor only stores the flag, so the theme tint is first applied here.
    super.onAttachedToWindow();
    // Apply the theme colors if no other tint has been set in the meantime
    if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
      setUseMaterialThemeColors(true);
    }
  }

  /**
   * Tints the button with colors resolved from the theme, or clears the button tint when
   * {@code false}.
   */
  public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
    this.useMaterialThemeColors = useMaterialThemeColors;
    // Passing false sets null, which also drops a tint set through buttonTint.
    CompoundButtonCompat.setButtonTintList(
        this, useMaterialThemeColors ? getMaterialThemeColorsTintList() : null);
  }

  public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
    // Nothing can run before super, so the wrapping happens inline. getContext() then returns the
    // wrapped context used below.
    super(com.google.android.material.theme.overlay.MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
    Context context2 = getContext();
    TypedArray a =
        ThemeEnforcement.obtainStyledAttributes(
            context2,
            attrs,
            StyleableIds.checkBox,
            defStyleAttr,
            DEF_STYLE_RES);

    // A buttonTint leaves a non-null tint, so onAttachedToWindow then skips the theme colors.
    if (a.hasValue(StyleableIds.checkBox_buttonTint)) {
      CompoundButtonCompat.setButtonTintList(
          this,
          com.google.android.material.resources.MaterialResources.getColorStateList(
              context2, a, StyleableIds.checkBox_buttonTint));
    }
    useMaterialThemeColors = a.getBoolean(StyleableIds.checkBox_useMaterialThemeColors, false);
    // The array must not be read after recycling.
    a.recycle();
  }
}
