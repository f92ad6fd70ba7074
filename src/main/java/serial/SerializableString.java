package serial;

/** A String value that is kept in serialised form, such as a constant name. */
public interface SerializableString {
}
