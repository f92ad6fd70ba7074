package home;

/** A screen that shows who saw a status through {@link SeenByAdapter}; the list asks nothing of it. */
public interface SeenByListener {
}
