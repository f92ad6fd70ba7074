/*
 * Defines a sink that says whether to report, and that reports data source failures.
 */
package app.errorreport;

import app.datasource.DataSourceHandle;

public interface ErrorReporter {
  boolean shouldReport();

  void reportFailure(DataSourceHandle<Object> dataSource,
      Throwable t);
}
