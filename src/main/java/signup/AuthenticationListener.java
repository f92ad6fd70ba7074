package signup;

/** What the sign-in screens ask of their host activity. */
public interface AuthenticationListener {
    /** The user confirmed a number (digits as typed) for the country with this name code ("US"). */
    void onPhoneNumberSubmitted(String phoneNumber, String countryCode);

    /** The user typed the verification code. */
    void onCodeEntered(String code);

    /** The user left the code screen: the pending verification no longer signs in. */
    void cancelVerification();
}
