/*
 * Lets the user type the one-time code sent to a phone number and passes it to the authentication
 * listener once it reaches full length. The number comes from the "phone" argument and fills the
 * prompt text. showLoading and hideLoading disable and re-enable the code field around
 * verification, and a back press asks for confirmation before cancelling verification and
 * returning to the previous screen.
 */
package com.info.mymessenger.activities.authentication;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.navigation.Navigation;

import com.info.mymessenger.views.OTPEditText;
import com.my_messenger.R;

import views.ViewIds;

import signup.AuthenticationListener;
import signup.BaseFragment;

public final class VerifyPhoneFragment extends BaseFragment {

	/**
	 * Reads the field's current text; with no listener attached, the code is dropped without any
	 * message.
	 */
	private void verifyEnteredOtp() {
		final AuthenticationListener listener = getAuthenticationListener();
		if (listener != null) {
			listener.onCodeEntered(String.valueOf(((OTPEditText) getView().findViewById(ViewIds.otpInput)).getText()));
		}
	}

	@Override
	public void showLoading() {
		// The OTP field stays disabled until hideLoading, so the code cannot be edited while
		// verification runs.
		super.showLoading();
		getView().findViewById(ViewIds.otpInput)
				.setEnabled(false);
	}

	@Override
	public void hideLoading() {
		super.hideLoading();
		getView().findViewById(ViewIds.otpInput)
				.setEnabled(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_verify_phone, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Bundle bundle = getArguments();
		if (bundle != null) {
			final String phoneNumber = bundle.getString("phone");
			// With no arguments or no "phone" entry, the prompt keeps the layout's own text.
			if (phoneNumber != null) {
				((TextView) getView().findViewById(ViewIds.otpSentToText))
						.setText(requireActivity()
								.getString(R.string.enter_the_otp_sent_to, phoneNumber));
			}
		}

		((OTPEditText) getView().findViewById(ViewIds.otpInput))
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						// Fires each time the text reaches exactly CODE_LENGTH characters, so
						// deleting and retyping the last digit submits the code again.
						if (s != null && s.length() == OTPEditText.CODE_LENGTH) {
							((OTPEditText) getView().findViewById(ViewIds.otpInput))
									.onEditorAction(EditorInfo.IME_ACTION_DONE);
							verifyEnteredOtp();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						// Not-used
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Not-used
					}
				});


		final OnBackPressedCallback callback = new OnBackPressedCallback(true) {
			@Override
			public void handleOnBackPressed() {
				new AlertDialog.Builder(requireActivity())
						.setMessage(R.string.cancel_verification_confirmation_message)
						.setNegativeButton(R.string.no, null)
						.setPositiveButton(R.string.yes, (dialog, which) -> {
							// No only closes the dialog; yes cancels through the listener, if
							// there is one, then pops this screen off the navigation back stack.
							final AuthenticationListener listener = getAuthenticationListener();
							if (listener != null) {
								listener.cancelVerification();
							}
							Navigation.findNavController(getView().findViewById(ViewIds.otpInput))
									.popBackStack();
						})
						.show();
			}
		};

		// Enabled from the start and tied to the view lifecycle, so it catches every back press
		// while the view exists and is removed when the view is destroyed.
		requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), callback);
	}
}
