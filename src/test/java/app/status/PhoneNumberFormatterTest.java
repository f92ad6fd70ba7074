package app.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testing.TestSession.idle;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.info.mymessenger.activities.authentication.ErrorMessageMapper;
import com.info.mymessenger.utils.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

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
    public void sendingACodeReportsItsVerificationId() {
        String[] sent = new String[1];
        formatter.sendVerificationCode("+16502530000", null, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                throw new AssertionError(e);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                sent[0] = verificationId;
            }
        }, FirebaseAuth.getInstance(), MyApp.getContext());
        idle();
        String code = ShadowLog.getLogsForTag("FirebaseAuth").get(0).msg.replaceAll(".*: ", "");
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(sent[0], code));
        assertEquals("+16502530000", FirebaseAuth.getInstance().getCurrentUser().getPhoneNumber());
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
