/*
 * Collects the dark and light colour resource ids as constants of a class with no instances. The
 * two sets use matching names, so one palette can take the Dark member and the other the Light
 * member of each role.
 */
package themecolors;

import com.my_messenger.R;

/** Colour resources of the dark and light palettes. */
public final class ThemeAttrs {
    /**
     * Each constant copies an R.color id, so it can be used wherever a plain int resource id is
     * expected.
     */
    public static final int textDark = R.color.textDark;
    public static final int windowDark = R.color.windowDark;
    public static final int accentDark = R.color.accentDark;
    public static final int backgroundDark = R.color.backgroundDark;
    public static final int surfaceDark = R.color.surfaceDark;
    public static final int surfaceVariantDark = R.color.surfaceVariantDark;
    public static final int onSurfaceDark = R.color.onSurfaceDark;
    public static final int onPrimaryDark = R.color.onPrimaryDark;
    public static final int hintDark = R.color.hintDark;
    public static final int dividerDark = R.color.dividerDark;
    public static final int statusBarDark = R.color.statusBarDark;
    public static final int selectedDark = R.color.selectedDark;
    public static final int toolbarDark = R.color.toolbarDark;
    /**
     * The light set mirrors the dark set field for field; a new colour role needs both a Dark and
     * a Light entry to keep the two themes aligned.
     */
    public static final int textLight = R.color.textLight;
    public static final int windowLight = R.color.windowLight;
    public static final int accentLight = R.color.accentLight;
    public static final int backgroundLight = R.color.backgroundLight;
    public static final int surfaceLight = R.color.surfaceLight;
    public static final int surfaceVariantLight = R.color.surfaceVariantLight;
    public static final int onSurfaceLight = R.color.onSurfaceLight;
    public static final int onPrimaryLight = R.color.onPrimaryLight;
    public static final int hintLight = R.color.hintLight;
    public static final int dividerLight = R.color.dividerLight;
    public static final int statusBarLight = R.color.statusBarLight;
    public static final int selectedLight = R.color.selectedLight;
    public static final int toolbarLight = R.color.toolbarLight;

    private ThemeAttrs() {
    }
}
