/*
 * A generic one-method callback that hands back a single result of type T.
 */
package app.filterutil;

public interface ResultCallback<T> {
    void onResult(T result);
}
