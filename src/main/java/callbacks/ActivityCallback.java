package callbacks;

/** What the home screen's tabs ask of it. */
public interface ActivityCallback {
    /** Fetches the contacts' statuses again. */
    void refreshUsers();

    /** Takes a photo for a status. */
    void openCamera();
}
