/*
 * Lets a video screen notify its host each time the playback controls hide or show.
 */
package callbacks;

/** The host of a VideoFragment, told when the video's controls hide and show. */
public interface VideoCallback {
    void onControlsHidden();

    void onControlsShown();
}
