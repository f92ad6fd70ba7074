/*
 * Has a single method, so a lambda can supply the stop action.
 */
package tasks;

/** Work that can be stopped. */
public interface Cancellable {
    void cancel();
}
