/*
 * A checked exception with a fixed message, so callers must handle a missing network.
 */
package errors;

/** A request that needs the network found none. */
public class NetworkException extends Exception {
    public NetworkException() {
        super("No network connection");
    }
}
