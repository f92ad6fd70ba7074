/*
 * Plain JUnit tests, without Robolectric, for a quoted-printable decoder, SerializedString's
 * equality and a listener that times image loads.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.codec.DecodingException;
import app.codec.QuotedPrintableDecoder;
import app.imagerequest.LoadTimeListener;

import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;

import serial.SerializedString;

public class LibraryPiecesTest {

    @Test
    public void quotedPrintableDecodesEscapesInTheCharset() throws Exception {
        // Escapes are bytes in the given charset, and hex case doesn't matter: =C3=a9 is the two
        // UTF-8 bytes of é, and =3D yields a literal =.
        assertEquals("café = 1", new QuotedPrintableDecoder("UTF-8").decode("caf=C3=a9 =3D 1"));
        assertEquals("é", new QuotedPrintableDecoder("ISO-8859-1").decode("=E9"));
    }

    @Test
    public void quotedPrintableRejectsMalformedEscapes() {
        QuotedPrintableDecoder decoder = new QuotedPrintableDecoder("UTF-8");
        // Non-hex digits, an escape cut short after one digit, and an unknown charset name all
        // raise DecodingException. The last case raises it even though the input has no escape.
        assertThrows(DecodingException.class, () -> decoder.decode("a=ZZ"));
        assertThrows(DecodingException.class, () -> decoder.decode("a=4"));
        assertThrows(DecodingException.class, () -> new QuotedPrintableDecoder("no-such").decode("a"));
    }

    @Test
    public void serializedStringIsEqualOnlyToItsOwnClass() {
        SerializedString s = new SerializedString("name");
        assertEquals(new SerializedString("name"), s);
        assertEquals("name".hashCode(), s.hashCode());
        assertEquals("name", s.toString());
        // An anonymous subclass holding the same text is not equal, so equals compares exact
        // classes.
        assertFalse(s.equals(new SerializedString("name") { }));
        assertThrows(IllegalStateException.class, () -> new SerializedString(null));
    }

    @Test
    public void loadTimeRunsFromSubmitToImageSet() throws Exception {
        // Starts at -1, so a listener that never reports fails the range check.
        AtomicLong reported = new AtomicLong(-1);
        LoadTimeListener listener = new LoadTimeListener(reported::set);
        listener.onSubmit("1", null);
        // Leaves a 20 ms gap between submit and image set. The report is expected in milliseconds:
        // at least 20 and under ten seconds.
        Thread.sleep(20);
        listener.onImageSet("1", null, null);
        assertTrue(reported.get() >= 20 && reported.get() < 10_000);
    }
}
