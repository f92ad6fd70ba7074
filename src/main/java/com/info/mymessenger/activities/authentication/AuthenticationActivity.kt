/*
 * Runs phone-number sign-in with FirebaseAuth. A submitted number is formatted and sent for
 * verification. The verification callbacks store the verification id and move to the code screen,
 * and both an entered code and an automatic credential lead to signIn. A successful sign-in, or a
 * user already signed in at start, hands off to SplashActivity and closes this screen. A cancel
 * flag is shared by the callbacks and onCodeEntered, and onCreate must build auth and authCallback
 * before any listener method is used.
 */
package com.info.mymessenger.activities.authentication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import helpers.ToastUtils
import app.status.PhoneNumberFormatter
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.auth.PhoneAuthProvider.ForceResendingToken
import com.google.firebase.auth.PhoneAuthProvider.OnVerificationStateChangedCallbacks
import com.info.mymessenger.activities.SplashActivity
import com.my_messenger.R
import views.ViewIds
import signup.AuthenticationListener
import signup.BaseFragment

class AuthenticationActivity : AppCompatActivity(), AuthenticationListener {

    private lateinit var auth: FirebaseAuth
    private lateinit var navController: NavController
    /**
     * Set in onCreate, then read by getCurrentFragment to find the screen that should show
     * loading.
     */
    lateinit var navHostFragment: NavHostFragment
    /**
     * Holds the last number that passed formatting, and onCodeSent passes it to the code screen.
     */
    private var formattedPhone: String = ""
    /**
     * Stays empty until onCodeSent stores the id that onCodeEntered pairs with the typed code.
     */
    private var storedVerificationId = ""
    private var resendToken: ForceResendingToken? = null
    private var verificationCancelled = false

    /**
     * Built in onCreate and handed to every verification request, so results from
     * sendVerificationCode arrive here.
     */
    private lateinit var authCallback: OnVerificationStateChangedCallbacks

    override fun onPhoneNumberSubmitted(phoneNumber: String, countryCode: String) {
        // A new number starts a new verification, so an earlier cancel no longer applies.
        verificationCancelled = false
        // Loading is switched on before formatting, so both the invalid-number return and the
        // later callbacks must switch it off.
        setLoading(true)
        val formatter = PhoneNumberFormatter()
        // A number that is not valid for the chosen country sends no code: the loading state is
        // cleared and the user is told to correct it.
        val formatted = formatter.format(phoneNumber, countryCode)
        if (formatted == null) {
            setLoading(false)
            ToastUtils.showToast(this, getString(R.string.enter_correct_number))
            return
        }
        formattedPhone = formatted
        // The result arrives in authCallback, and loading stays on until onCodeSent or
        // onVerificationFailed clears it.
        formatter.sendVerificationCode(
            formatted,
            this,
            authCallback,
            auth,
            applicationContext
        )
    }

    override fun onCodeEntered(code: String) {
        // Any exception from building the credential or starting signIn is caught and dropped, and
        // nothing is shown to the user.
        try {
            val credential = PhoneAuthProvider.getCredential(
                storedVerificationId,
                code
            )
            // After cancelVerification, neither an entered code nor the callback credential
            // signs in, until a new number is submitted.
            if (!verificationCancelled) signIn(credential)
        } catch (_: Exception) {}
    }

    override fun cancelVerification() {
        // Only the flag changes, so onCodeSent and onVerificationFailed still run for a request
        // already sent.
        verificationCancelled = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        // The sign-up graph is set in code, so its start destination is the first screen shown.
        navController.setGraph(R.navigation.nav_signup)
        navHostFragment = supportFragmentManager
            .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        auth = FirebaseAuth.getInstance()

        authCallback = object : OnVerificationStateChangedCallbacks() {
            override fun onCodeSent(
                verificationId: String,
                token: ForceResendingToken
            ) {
                super.onCodeSent(verificationId, token)
                storedVerificationId = verificationId
                resendToken = token
                // The code screen receives the formatted number under KEY_PHONE.
                val args = bundleOf(KEY_PHONE to formattedPhone)
                navController.navigate(
                    R.id.action_enterPhoneNumberFragment_to_verifyPhoneFragment,
                    args
                )
              setLoading(false)
            }

            override fun onVerificationFailed(e: FirebaseException) {
              setLoading(false)
                // Other FirebaseException types only clear loading and show no message.
                if (e is FirebaseAuthException) {
                    // The auth error is mapped to a message that is shown in a dialog with a
                    // single OK button.
                    val authError = ErrorMessageMapper.map(e)
                    val dialogBuilder = AlertDialog.Builder(this@AuthenticationActivity).apply {
                        setMessage(authError.message())
                        setPositiveButton(R.string.ok, null)
                    }
                    dialogBuilder.show()
                }
            }

            override fun onVerificationCompleted(authCredential: PhoneAuthCredential) {
                // An automatic credential is held back by the same cancel flag as a typed code.
                if (!verificationCancelled) signIn(authCredential)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Check if user is signed in (non-null) and update UI accordingly.
        if (auth.currentUser != null) {
            navigateToSplash()
        }
    }

    private fun signIn(credential: PhoneAuthCredential) {
        setLoading(true)
        // The listener clears loading first, whatever the outcome.
        auth.signInWithCredential(credential).addOnCompleteListener { task ->
            setLoading(false)
            if (task.isSuccessful) {
                // Signed in: the start screen routes on (permissions, setup or home).
                navigateToSplash()
            } else {
                val e = task.exception
                // A failure that carries no exception shows nothing.
                if (e != null) {
                    // A wrong code gets a dialog, and any other error is shown as a short toast
                    // with its localized message.
                    if (e is FirebaseAuthInvalidCredentialsException) {
                        val dialogBuilder =
                            AlertDialog.Builder(this@AuthenticationActivity).apply {
                                setMessage(R.string.invalid_verification_code)
                                setPositiveButton(R.string.ok, null)
                            }
                        dialogBuilder.show()
                    } else {
                        ToastUtils.showToast(
                            this@AuthenticationActivity,
                            e.localizedMessage,
                            Toast.LENGTH_SHORT
                        )
                    }
                }
            }
        }
    }

    private fun navigateToSplash() {
        startActivity(Intent(this, SplashActivity::class.java))
        // Finishing removes this activity, so Back from the splash screen does not return here.
        finish()
    }

    private fun getCurrentFragment(): BaseFragment? {
        // The destination on screen is the nav host's primary navigation fragment. Until the
        // graph shows one, setLoading toggles only the progress bar.
        return navHostFragment.childFragmentManager.primaryNavigationFragment as? BaseFragment
    }

    private fun setLoading(isLoading: Boolean) {
        // The progress bar is looked up on each call, so it must exist in activity_authentication.
        val progressBar = findViewById<ProgressBar>(ViewIds.progressbar)
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        val currentFragment = getCurrentFragment()
        if (isLoading) {
            currentFragment?.showLoading()
        } else {
            currentFragment?.hideLoading()
        }
    }

    companion object {
        /**
         * This is the argument key under which onCodeSent passes formattedPhone to the code
         * screen.
         */
        private const val KEY_PHONE = "phone"
    }
}
