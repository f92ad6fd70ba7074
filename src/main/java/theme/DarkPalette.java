/*
 * Holds the dark theme's colors as static fields behind a singleton ThemePalette. The fields start
 * with built-in defaults, loadColors overwrites them from the dark color resources in ThemeAttrs,
 * and each getter returns whatever value was stored last. Because the fields are static, every
 * reader of INSTANCE sees the result of the latest loadColors or setter call.
 */
package theme;

import android.content.Context;

import androidx.core.content.ContextCompat;

import themecolors.ThemeAttrs;

public final class DarkPalette extends ThemePalette {
    public static final DarkPalette INSTANCE = new DarkPalette();

    /**
     * Defaults apply until loadColors runs; long literals beyond the int range are cast so that
     * their 32-bit pattern fits an int color.
     */
    private static int colorText = (int) 4278255513L;

    private static int colorWindow = 16777215;

    private static int colorAccent = (int) 4279374354L;

    private static int colorBackground = (int) 4292401368L;

    private static int colorSurface = 5131854;

    private static int colorSurfaceVariant = (int) 4287137928L;

    private static int colorOnSurface = (int) 3231357594L;

    private static int colorDivider = -1;

    private static int colorStatusBar = -12303292;

    private static int colorSelected = 2171169;

    private static int colorToolbar = 15856113;

    private static int colorOnPrimary = (int) 4289111718L;

    /**
     * INSTANCE is the only object; its colors live in static fields rather than per instance.
     */
    private DarkPalette() {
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
     * Call this before reading colors that should follow the resources. Each line resolves one
     * color id through ContextCompat.getColor, which throws Resources.NotFoundException for an id
     * that does not exist.
     */
    public final void loadColors(Context context) {
        setColorText(ContextCompat.getColor(context, ThemeAttrs.textDark));
        setColorWindow(ContextCompat.getColor(context, ThemeAttrs.windowDark));
        setColorAccent(ContextCompat.getColor(context, ThemeAttrs.accentDark));
        setColorBackground(ContextCompat.getColor(context, ThemeAttrs.backgroundDark));
        setColorSurface(ContextCompat.getColor(context, ThemeAttrs.surfaceDark));
        setColorSurfaceVariant(ContextCompat.getColor(context, ThemeAttrs.surfaceVariantDark));
        setColorOnSurface(ContextCompat.getColor(context, ThemeAttrs.onSurfaceDark));
        setColorOnPrimary(ContextCompat.getColor(context, ThemeAttrs.onPrimaryDark));
        // The resource is still resolved here, so its id must exist even though the value is
        // dropped.
        setColorHint(ContextCompat.getColor(context, ThemeAttrs.hintDark));
        setColorDivider(ContextCompat.getColor(context, ThemeAttrs.dividerDark));
        setColorStatusBar(ContextCompat.getColor(context, ThemeAttrs.statusBarDark));
        setColorSelected(ContextCompat.getColor(context, ThemeAttrs.selectedDark));
        setColorToolbar(ContextCompat.getColor(context, ThemeAttrs.toolbarDark));
    }

    /**
     * The setters are public, so a single color can be overridden after loadColors; the change is
     * global because the field is static.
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
