/*
 * Normalizes a number typed in a region's local form into E.164 with libphonenumber, and starts
 * phone sign-in by handing a number to the auth service. format keeps no state and returns null
 * for any input it can't turn into a valid number. sendVerificationCode expects such a formatted
 * number and reports only through the callbacks it is given.
 */
package app.status;

import android.app.Activity;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.info.mymessenger.utils.MyApp;

import java.util.concurrent.TimeUnit;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

/** Turns a typed number into international form and asks the sign-in service for a code. */
public class PhoneNumberFormatter {
    /** How long the service may take to deliver a code before it reports a time-out. */
    private static final long CODE_TIMEOUT_SECONDS = 60;

    /**
     * The number in E.164 form (such as "+16502530000") for a number typed as in the region
     * (a name code such as "US"), or null when it is not a valid number there.
     */
    public String format(String phone, String regionCode) {
        // Null input gives the same null result as an invalid number.
        if (phone == null || regionCode == null) return null;
        PhoneNumberUtil util = PhoneNumberUtil.createInstance(MyApp.getContext());
        try {
            // The region code is upper-cased with the root locale, so "us" parses as "US" whatever
            // the device's language.
            Phonenumber.PhoneNumber number = util.parse(phone, regionCode.toUpperCase(java.util.Locale.ROOT));
            // A number that parses but fails validation for the region, such as one with a digit
            // too few, yields null rather than a malformed E.164 string.
            return util.isValidNumber(number) ? util.format(number, PhoneNumberUtil.PhoneNumberFormat.E164) : null;
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** Sends a code to the number (E.164); the outcome reaches the callbacks on the main thread. */
    public void sendVerificationCode(String phone, Activity activity,
            PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks, FirebaseAuth auth, Context context) {
        // The timeout bounds how long the service waits for the code. When the code is not
        // retrieved in that time, the callbacks hear of it.
        PhoneAuthProvider.verifyPhoneNumber(PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phone)
                .setTimeout(CODE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(callbacks)
                .build());
    }
}
