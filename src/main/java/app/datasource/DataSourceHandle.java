package app.datasource;

/** A source of data of type T whose failure an {@code ErrorReporter} may report. */
public interface DataSourceHandle<T> {
}
