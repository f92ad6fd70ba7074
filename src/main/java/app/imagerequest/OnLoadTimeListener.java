/*
 * Receives one duration per image shown, from LoadTimeListener.
 */
package app.imagerequest;

public interface OnLoadTimeListener {
    /** How long an image took from request to display, in milliseconds. */
    void onLoadTime(long millis);
}
