package theme;

/**
 * The constant names are lowercase, so name() and valueOf() use exactly these spellings.
 */
public enum GalleryLayout {
    waterfall,
    carousel
}
