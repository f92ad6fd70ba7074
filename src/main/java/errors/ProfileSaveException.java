/*
 * A checked exception whose message, given by the thrower, says what failed to save.
 */
package errors;

/** The user's profile or their data could not be saved. */
public class ProfileSaveException extends Exception {
    public ProfileSaveException(String message) {
        super(message);
    }
}
