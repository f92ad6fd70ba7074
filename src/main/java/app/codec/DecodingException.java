/*
 * Checked exception for decoding failures, carrying a message, a cause, or both.
 */
package app.codec;

public class DecodingException extends Exception {

  public DecodingException(String message) {
    super(message);
  }

  public DecodingException(String message, Throwable t) {
    super(message, t);
  }

  public DecodingException(Throwable t) {
    super(t);
  }
}
