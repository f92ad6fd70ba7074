package serial;

import java.io.Serializable;

/**
 * Default {@link SerializableString} implementation used for
 * storing serializable constant values.
 */
public class SerializedString
    implements SerializableString, Serializable
{
    /**
     * Serialized version of the String
     */
    protected final String value;

    /*
    /**********************************************************************
    /* Construction
    /**********************************************************************
     */

    public SerializedString(String v) {
        // Null is rejected up front, so equals, hashCode and toString never have to deal with a
        // null value.
        if (v == null) {
            throw new IllegalStateException("Null String illegal for SerializedString");
        }
        value = v;
    }

    /*
    /**********************************************************************
    /* Object overrides
    /**********************************************************************
     */

    /**
     * Instances are equal only when the other object is exactly of this
     * class and wraps an equal String.
     */
    @Override
    public final boolean equals(Object o)
    {
        if (o == this) return true;
        // The exact class check means a subclass instance is never equal to this one, even with
        // the same text, which keeps equals symmetric.
        if (o == null || o.getClass() != SerializedString.class) return false;
        SerializedString other = (SerializedString) o;

        return value.equals(other.value);
    }

    /**
     * Hashes the wrapped String, so the result agrees with equals.
     */
    @Override
    public final int hashCode() { return value.hashCode(); }
    @Override
    public final String toString() { return value; }
}
