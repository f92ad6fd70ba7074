/*
 * Turns error reporting off: shouldReport is false, and reportFailure ignores its arguments.
 */
package app.errorreport;

import app.datasource.DataSourceHandle;

public class NoOpErrorReporter implements ErrorReporter {

    @Override
    public boolean shouldReport() {
        return false;
    }

    @Override
    public void reportFailure(DataSourceHandle<Object> dataSource, Throwable t) {

    }
}
