/*
 * Holds the light theme's colors as static fields behind a singleton ThemePalette. The fields
 * start with built-in defaults until loadColors copies in the light color resources from
 * ThemeAttrs. The getters return whatever was stored last, and any setter call changes the color
 * for every user of INSTANCE.
 */
package theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import themecolors.ThemeAttrs;

public final class LightPalette extends ThemePalette {
    public static final LightPalette INSTANCE = new LightPalette();

    /**
     * Used until loadColors or a setter replaces it; long literals are cast to fit the 32-bit int
     * field.
     */
    private static int colorText = (int) 4279374354L;

    /**
     * Has no initializer, so it reads 0 until loadColors or setColorWindow stores a value.
     */
    private static int colorWindow;

    private static int colorAccent = (int) 4294046193L;

    private static int colorBackground = (int) 4283321934L;

    private static int colorSurface = (int) 4287137928L;

    private static int colorSurfaceVariant = (int) 4287137928L;

    private static int colorOnSurface = (int) 3233462970L;

    private static int colorDivider = -1;

    private static int colorStatusBar = -12303292;

    /**
     * Starts with the same default as colorToolbar, but each can be changed on its own.
     */
    private static int colorSelected = 15856113;

    private static int colorToolbar = 15856113;

    private static int colorOnPrimary = (int) 4289111718L;

    private LightPalette() {
    }

    @Override
    public int getColorText() {
        return colorText;
    }

    @Override
    public int getColorWindow() {
        return colorWindow;
    }

    @Override
    public int getColorAccent() {
        return colorAccent;
    }

    @Override
    public int getColorBackground() {
        return colorBackground;
    }

    @Override
    public int getColorSurface() {
        return colorSurface;
    }

    @Override
    public int getColorSurfaceVariant() {
        return colorSurfaceVariant;
    }

    @Override
    public int getColorOnSurface() {
        return colorOnSurface;
    }

    @Override
    public int getColorToolbar() {
        return colorToolbar;
    }

    @Override
    public int getColorDivider() {
        return colorDivider;
    }

    @Override
    public int getColorStatusBar() {
        return colorStatusBar;
    }

    @Override
    public int getColorSelected() {
        return colorSelected;
    }

    @Override
    public int getColorOnPrimary() {
        return colorOnPrimary;
    }

    /**
     * Should run before colors are read if they are meant to match the resources; a missing color
     * id makes ContextCompat.getColor throw Resources.NotFoundException.
     */
    public final void loadColors(Context context) {
        setColorText(ContextCompat.getColor(context, ThemeAttrs.textLight));
        setColorWindow(ContextCompat.getColor(context, ThemeAttrs.windowLight));
        setColorAccent(ContextCompat.getColor(context, ThemeAttrs.accentLight));
        setColorBackground(ContextCompat.getColor(context, ThemeAttrs.backgroundLight));
        // Surface variant is set before surface here; each setter writes only its own field, so
        // the order has no effect.
        setColorSurfaceVariant(ContextCompat.getColor(context, ThemeAttrs.surfaceVariantLight));
        setColorSurface(ContextCompat.getColor(context, ThemeAttrs.surfaceLight));
        setColorOnSurface(ContextCompat.getColor(context, ThemeAttrs.onSurfaceLight));
        setColorOnPrimary(ContextCompat.getColor(context, ThemeAttrs.onPrimaryLight));
        // Resolved like the others, so the hint id must exist even though the setter keeps
        // nothing.
        setColorHint(ContextCompat.getColor(context, ThemeAttrs.hintLight));
        setColorDivider(ContextCompat.getColor(context, ThemeAttrs.dividerLight));
        setColorStatusBar(ContextCompat.getColor(context, ThemeAttrs.statusBarLight));
        setColorSelected(ContextCompat.getColor(context, ThemeAttrs.selectedLight));
        setColorToolbar(ContextCompat.getColor(context, ThemeAttrs.toolbarLight));
    }

    /**
     * A public setter, so a caller can override one color after loadColors; because the field is
     * static, the change applies to all readers.
     */
    public void setColorText(int color) {
        colorText = color;
    }

    // The hint color is not stored.
    public void setColorHint(int color) {
    }

    public void setColorWindow(int color) {
        colorWindow = color;
    }

    public void setColorAccent(int color) {
        colorAccent = color;
    }

    public void setColorBackground(int color) {
        colorBackground = color;
    }

    public void setColorSurface(int color) {
        colorSurface = color;
    }

    public void setColorSurfaceVariant(int color) {
        colorSurfaceVariant = color;
    }

    public void setColorOnSurface(int color) {
        colorOnSurface = color;
    }

    public void setColorToolbar(int color) {
        colorToolbar = color;
    }

    public void setColorDivider(int color) {
        colorDivider = color;
    }

    public void setColorStatusBar(int color) {
        colorStatusBar = color;
    }

    public void setColorSelected(int color) {
        colorSelected = color;
    }

    public void setColorOnPrimary(int color) {
        colorOnPrimary = color;
    }
}
