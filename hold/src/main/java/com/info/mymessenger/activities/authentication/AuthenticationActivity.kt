package com.info.mymessenger.activities.authentication

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import chat.ToastUtils
import app.status.PhoneNumberFormatter
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseException
import com.google.firebase.auth.AuthResult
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
import signup.AuthViewModel
import signup.AuthenticationListener
import signup.BaseFragment

class AuthenticationActivity : AppCompatActivity(), AuthenticationListener {

    private lateinit var auth: FirebaseAuth
    private lateinit var navController: NavController
    lateinit var navHostFragment: NavHostFragment
    private val authViewModel: AuthViewModel by viewModels()
    private var formattedPhone: String = ""
    private var storedVerificationId = ""
    private var resendToken: ForceResendingToken? = null
    private var verificationComplete = false

    private lateinit var authCallback: OnVerificationStateChangedCallbacks

    override fun onPhoneNumberSubmitted(phoneNumber: String, countryCode: String) {
        setLoading(true)
        val formatter = PhoneNumberFormatter()
        // When format returns null, no code is sent and the loading state set above is left in
        // place.
        formatter.format(phoneNumber, countryCode)?.let { formatted ->
            formattedPhone = formatted
            formatter.sendVerificationCode(
                formatted,
                this,
                authCallback,
                auth,
                applicationContext
            )
        }
    }

    override fun onCodeEntered(code: String) {
        // Any exception while building or using the credential is ignored, so no sign-in starts
        // and nothing is shown.
        try {
            val credential = PhoneAuthProvider.getCredential(
                storedVerificationId,
                code
            )
            // Once onVerificationComplete has set the flag, neither an entered code nor the
            // callback credential starts another sign-in.
            if (!verificationComplete) signIn(credential)
        } catch (_: Exception) {}
    }

    override fun onVerificationComplete() {
        verificationComplete = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        navController.z(R.navigation.nav_signup)
        navHostFragment = supportFragmentManager
            .i0(R.id.nav_host_fragment) as NavHostFragment
        auth = FirebaseAuth.getInstance()

        authCallback = object : OnVerificationStateChangedCallbacks() {
            override fun b(
                verificationId: String,
                token: ForceResendingToken
            ) {
                super.b(verificationId, token)
                // The id is kept so that a code typed in later can be turned into a credential.
                // The token is kept alongside it.
                storedVerificationId = verificationId
                resendToken = token
                // The formatted number reaches the next screen under KEY_PHONE.
                val args = bundleOf(KEY_PHONE to formattedPhone)
                navController.o(
                    R.id.action_enterPhoneNumberFragment_to_verifyPhoneFragment,
                    args
                )
              setLoading(false)
            }

            override fun d(e: FirebaseException) {
              setLoading(false)
                // Only FirebaseAuthException gets a dialog; other failures only hide the loading
                // state.
                if (e is FirebaseAuthException) {
                    val authError = ErrorMessageMapper.map(e)
                    val dialogBuilder = AlertDialog.Builder(this@AuthenticationActivity).apply {
                        f(authError.message())
                        setPositiveButton(R.string.ok, null)
                    }
                    dialogBuilder.n()
                }
            }

            override fun c(authCredential: PhoneAuthCredential) {
                if (!verificationComplete) signIn(authCredential)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Check if user is signed in (non-null) and update UI accordingly.
        if (auth.d() != null) {
            navigateToSplash()
        }
    }

    private fun signIn(credential: PhoneAuthCredential) {
        setLoading(true)
        // Loading is cleared before the result is checked, so it is hidden on both success and
        // failure.
        auth.i(credential).c { task: Task<AuthResult?> ->
            setLoading(false)
            if (task.r()) {
                // Sign in success
                startActivity(
                    Intent(
                        this@AuthenticationActivity,
                        AuthenticationActivity::class.java
                    )
                )
            } else {
                val e = task.m()
                // A failed task without an exception shows nothing.
                if (e != null) {
                    if (e is FirebaseAuthInvalidCredentialsException) {
                        val dialogBuilder =
                            AlertDialog.Builder(this@AuthenticationActivity).apply {
                                this.e(R.string.invalid_verification_code)
                                setPositiveButton(R.string.ok, null)
                            }
                        dialogBuilder.n()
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
        finish()
    }

    private fun getCurrentFragment(): BaseFragment? {
        val fragments = navHostFragment.childFragmentManager.fragments
        // Only the first child fragment is checked. If it is not a BaseFragment, setLoading
        // toggles only the progress bar.
        return fragments.getOrNull(0) as? BaseFragment
    }

    private fun setLoading(isLoading: Boolean) {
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
        private const val KEY_PHONE = "phone"
    }
}
