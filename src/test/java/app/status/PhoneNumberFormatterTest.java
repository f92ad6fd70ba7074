package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.info.mymessenger.activities.authentication.ErrorMessageMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Phone sign-in's number rules and error messages. */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormatterTest {
    private final PhoneNumberFormatter formatter = new PhoneNumberFormatter();

    @Test
    public void aNumberTypedForItsCountryBecomesInternational() {
        assertEquals("+16502530000", formatter.format("6502530000", "US"));
        assertEquals("+16502530000", formatter.format("(650) 253-0000", "us"));
        assertEquals("+447911123456", formatter.format("07911 123456", "GB"));
    }

    @Test
    public void emptyShortOrLetterNumbersAreRefused() {
        assertNull(formatter.format("", "US"));
        assertNull(formatter.format("123", "US"));
        assertNull(formatter.format("abcdefghij", "US"));
        assertNull(formatter.format("6502530000", null));
    }

    @Test
    public void failuresReadAsMessages() {
        assertEquals("The verification code is wrong", ErrorMessageMapper.map(
                new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "x")).message().toString());
        assertEquals("Enter a correct phone number", ErrorMessageMapper.map(
                new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "x")).message().toString());
        assertEquals("Service down", ErrorMessageMapper.map(
                new FirebaseAuthException("ERROR_INTERNAL", "Service down")).message().toString());
    }
}
