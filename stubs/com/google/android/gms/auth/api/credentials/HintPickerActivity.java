// Stand-in for Play services auth's phone-number hint picker (the Credentials API): the picker
// answers with the device's own number when the phone knows it, else it is cancelled.
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.util.Locale;

/**
 * Answers at once: RESULT_OK with the device's own number (TelephonyManager's line 1 number, put
 * in E.164 form with the SIM's country) when it is known and readable, else RESULT_CANCELED.
 */
public class HintPickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String number = ownNumber();
        if (number == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, new Credential(number)));
        }
        finish();
    }

    private String ownNumber() {
        try {
            TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            String line = telephony == null ? null : telephony.getLine1Number();
            if (line == null || line.trim().isEmpty()) return null;
            PhoneNumberUtil util = PhoneNumberUtil.createInstance(this);
            String region = telephony.getSimCountryIso() == null ? "" : telephony.getSimCountryIso().toUpperCase(Locale.ROOT);
            return util.format(util.parse(line, region), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception e) {
            // no permission to read the number, or not a number
            return null;
        }
    }
}
