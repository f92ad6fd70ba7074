/*
 * Collects the user's phone number for signup, prefilled from the Google hint picker when the user
 * picks one. On view creation it sets up the country picker, opens the hint picker and turns two
 * phrases in the consent checkbox text into links to PolicyTermActivity. The picker's choice comes
 * back through onActivityResult, which sets the country from the parsed number and puts the
 * national part in the text field. Submitting needs the checkbox ticked, then shows a confirmation
 * dialog with the full number; on OK it checks connectivity and digits before handing the national
 * digits and country name code to authenticationListener.
 */
package com.info.mymessenger.activities.authentication

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.GoogleApiClient
import com.hbb20.CountryCodePicker
import com.info.mymessenger.PolicyTermActivity
import com.info.mymessenger.utils.MyApp
import com.my_messenger.R
import com.jaychang.st.SimpleText

import helpers.ToastUtils
import app.chat.NetworkUtils

import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil

import views.ViewIds

import signup.BaseFragment

class EnterPhoneNumberFragment : BaseFragment() {

    /**
     * onActivityResult matches this code to tell the hint picker's result from any other activity
     * result.
     */
    private val hintRequestCode = 1000

    // Asks the Google credentials picker for a phone number stored on the device
    private fun requestPhoneHint() {
        val googleApiClient = GoogleApiClient.Builder(requireContext())
            .addApi(Auth.CREDENTIALS_API)
            .build()

        val hintRequest = HintRequest.Builder()
            .setPhoneNumberIdentifierSupported(true)
            .build()

        val intent = Auth.CredentialsApi.getHintPickerIntent(googleApiClient, hintRequest)
        // The result comes back through onActivityResult with hintRequestCode; the trailing zeros
        // and nulls pass no fill-in intent, flags or options.
        startIntentSenderForResult(intent.intentSender, hintRequestCode, null, 0, 0,0,null)
    }

    /**
     * Locks the phone field and submit button while loading so the number can't be edited or
     * resubmitted; hideLoading unlocks both.
     */
    override fun showLoading() {
        super.showLoading()
        requireView().findViewById<EditText>(ViewIds.phone_et).isEnabled = false
        requireView().findViewById<Button>(ViewIds.submit_btn).isEnabled = false
    }

    override fun hideLoading() {
        super.hideLoading()
        requireView().findViewById<EditText>(ViewIds.phone_et).isEnabled = true
        requireView().findViewById<Button>(ViewIds.submit_btn).isEnabled = true
    }

    // Returns the national part of the number, or the input unchanged if it cannot be parsed
    fun toNationalNumber( phone: String): String {
        // The parameter is shadowed by a var so that when parse throws, the raw input is returned.
        // With a null region, parse succeeds only for numbers written in international form with a
        // leading "+".
        var phone = phone
        val phoneUtil = PhoneNumberUtil.createInstance(context)
        try {
            val userNumber = phoneUtil.parse(phone,null)
            // For example, "+15551234567" gives "5551234567". A leading zero that the national
            // part keeps stays: "+390612345678" gives "0612345678".
            phone = phoneUtil.getNationalSignificantNumber(userNumber)
        } catch (ex: java.lang.Exception) {
        }
        return phone
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == hintRequestCode && resultCode == Activity.RESULT_OK){
            // Both non-null assertions throw if a RESULT_OK arrives without a credential extra;
            // the credential id carries the chosen phone number.
            val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)!!;

            val phoneUtil = PhoneNumberUtil.createInstance(context)

            try {
                // The empty region means only ids with a leading "+" parse. If parsing fails, the
                // country picker keeps its current country, but the field is still filled below.
                val numberProto = phoneUtil.parse(credential.id, "")
                val countryCode = numberProto.countryCode
                requireView().findViewById<CountryCodePicker>(ViewIds.cp).setCountryForPhoneCode(countryCode)

            } catch (e: NumberParseException) {
                System.err.println("NumberParseException was thrown: $e")
            }

            // toNationalNumber parses the id again and falls back to the raw id, so an unparseable
            // id goes into the field unchanged.
            requireView().findViewById<EditText>(ViewIds.phone_et).setText(toNationalNumber(credential.id))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_enter_phone_number, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CountryCodePicker>(ViewIds.cp).setDefaultCountryUsingNameCode("US")
        requireView().findViewById<CountryCodePicker>(ViewIds.cp).setAutoDetectedCountry(true)
        // The hint picker opens on each view creation, including when the view is recreated.
        requestPhoneHint()
        val termsText = getString(R.string.privcy_checked)
        // Styles and links the first occurrence of each phrase in the resource text. The "value"
        // extra tells the two links apart: "1" for the policy phrase and "0" for the terms phrase.
        val policyLink = SimpleText.from(termsText)
            .first("Privacy Policy")
            .textColor(R.color.colorAccent)
            .pressedTextColor(R.color.red)
        val clickablePolicy =
            policyLink.onClick(requireView().findViewById(ViewIds.policy_cb)) { charSequence, range, flags ->
                val intent = Intent(context, PolicyTermActivity::class.java)
                intent.putExtra("value", "1")
                startActivity(intent)
            }
        val termsLink = clickablePolicy
            .first("terms and condition")
            .textColor(R.color.colorAccent)
            .pressedTextColor(R.color.red)
        val clickableTerms = termsLink.onClick(
            requireView().findViewById(ViewIds.policy_cb)
        ) { charSequence, range, flags ->
            val intent = Intent(context, PolicyTermActivity::class.java)
            intent.putExtra("value", "0")
            startActivity(intent)
        }
        requireView().findViewById<CheckBox>(ViewIds.policy_cb).text=clickableTerms
        requireView().findViewById<Button>(ViewIds.submit_btn).setOnClickListener {
            if (requireView().findViewById<CheckBox>(ViewIds.policy_cb).isChecked) {
            var phoneText = requireView().findViewById<EditText>(ViewIds.phone_et).text.toString()
            // Strips only leading and trailing whitespace; spaces inside the number stay.
            phoneText = phoneText.trim().toString()

            // For example, picker "+44" and field "7700900123" give "+447700900123". That string
            // is only shown in the dialog; the listener gets phoneText without the code.
            val phoneNumber = requireView().findViewById<CountryCodePicker>(ViewIds.cp).selectedCountryCodeWithPlus + phoneText
            // Fires the field's done action, as if the user pressed done on the keyboard, before
            // the dialog opens.
            requireView().findViewById<EditText>(ViewIds.phone_et).onEditorAction(EditorInfo.IME_ACTION_DONE)

            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(requireActivity().getString(R.string.enter_phone_confirmation_message, phoneNumber))
            builder.setNegativeButton(R.string.edit,null)
            builder.setPositiveButton(R.string.ok) { dialog, which ->
                if (NetworkUtils.isConnected(MyApp.getContext())) {
                    // Reads the field again at OK time, untrimmed, so any space or "+" makes
                    // isDigitsOnly false and shows the error toast.
                    if (TextUtils.isEmpty(requireView().findViewById<EditText>(ViewIds.phone_et).text)
                        || !TextUtils.isDigitsOnly(requireView().findViewById<EditText>(ViewIds.phone_et).text)
                    ) {
                        ToastUtils.showToast(
                            requireActivity(),
                            requireActivity().getString(R.string.enter_correct_number)
                        )
                    } else {
                        // With no listener attached, the OK tap does nothing further.
                        val listener = authenticationListener ?: return@setPositiveButton
                        val countryCode =
                            requireView().findViewById<CountryCodePicker>(ViewIds.cp).selectedCountryNameCode
                        // The country goes as the picker's name code, for example "US", not as the
                        // dial code.
                        listener.onPhoneNumberSubmitted(phoneText, countryCode)
                    }
                } else {
                    ToastUtils.showToast(
                        requireActivity(),
                        requireActivity().getString(R.string.no_internet_connection)
                    )
                }
            }
            builder.show()
            }else{
                // With the checkbox unticked, no dialog appears and the number is not submitted.
                ToastUtils.showToast(requireActivity(),"Please agree to our privacy policy and terms and condition")
            }
        }
    }
    }
