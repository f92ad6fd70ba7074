/*
 * Lists the colours a theme must supply as abstract int getters, one per UI role, so that code can
 * paint itself without knowing which theme is active.
 */
package theme;

/** The colours of one UI theme. */
public abstract class ThemePalette {
    public abstract int getColorText();

    public abstract int getColorWindow();

    public abstract int getColorAccent();

    public abstract int getColorBackground();

    public abstract int getColorSurface();

    public abstract int getColorSurfaceVariant();

    public abstract int getColorOnSurface();

    public abstract int getColorToolbar();

    public abstract int getColorDivider();

    public abstract int getColorStatusBar();

    public abstract int getColorSelected();

    public abstract int getColorOnPrimary();
}
