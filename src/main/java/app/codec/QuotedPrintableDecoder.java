/*
 * Decodes quoted-printable text: bytes pass through unchanged except that each '=' and the two hex
 * digits after it become one byte, and the result is read back in the constructor's charset.
 * Charset and escape failures surface as DecodingException.
 */
package app.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

public class QuotedPrintableDecoder {

  private static final BitSet PRINTABLE_CHARS = new BitSet(256);

  static {
    // printable ASCII except '='
    for (int i = 33; i <= 60; i++) PRINTABLE_CHARS.set(i);
    for (int i = 62; i <= 126; i++) PRINTABLE_CHARS.set(i);
    PRINTABLE_CHARS.set('\t');
    PRINTABLE_CHARS.set(' ');
  }

  private final String charset;

  public QuotedPrintableDecoder(String charset) {
    this.charset = charset;
  }


  /**
   * Takes upper- or lower-case hex digits, returning 0 to 15; any other byte throws.
   */
  private static int decodeHexDigit(byte b) throws DecodingException {
    int i = Character.digit((char) b, 16);

    if (i == -1) {
      throw new DecodingException("Invalid URL encoding: not a valid digit (radix 16): " + b);
    }

    return i;
  }

  public String decode(String msg) throws DecodingException {

    byte[] input;

    try {
      input = msg.getBytes("US-ASCII");
    } catch (UnsupportedEncodingException e) {
      throw new DecodingException(e);
    }

    ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    for (int i = 0; i < input.length; i++) {
      byte ch = input[i];
      if (ch == '=') {
        try {
          // Advancing i consumes both digits; "=3D" gives 3<<4 = 48 plus 13, writing byte 61. A
          // trailing '=' runs past the array, which the catch reports.
          int high = decodeHexDigit(input[++i]) << 4;
          int low = decodeHexDigit(input[++i]);
          buffer.write(high + low);
        } catch (ArrayIndexOutOfBoundsException e) {
          throw new DecodingException("Invalid quoted-printable encoding", e);
        }
      } else {
        buffer.write(ch);
      }
    }

    try {
      return new String(buffer.toByteArray(), charset);
    } catch (UnsupportedEncodingException e) {
      throw new DecodingException(e);
    }

  }



}
