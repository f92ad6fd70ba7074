/*
 * Lets code give a row its ContactListener after the row is built.
 */
package listener;

/** A row that reports its shared contact's buttons to a ContactListener. */
public interface ListenerHolder {
    void setListener(ContactListener listener);
}
