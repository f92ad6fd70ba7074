/*
 * Shows the privacy policy as formatted text in its own layout, not as a preference list. The HTML
 * string resource is parsed with Html.fromHtml, using the single-argument form below Android 7.0
 * and compact mode from 7.0 on.
 */
package com.info.mymessenger.activities.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.my_messenger.R;

@SuppressLint({"ResourceType"})
public class PrivacyPolicyFragment extends PreferenceFragmentCompat {

    private TextView policyView;

    // Below Android 7.0 the older fromHtml overload is used; from 7.0 the compact flag separates
    // block elements with single line breaks.
    @SuppressWarnings({"deprecation"})
    private void loadPolicyText(TextView view) {

        String policy = getResources().getString(R.string.privacy_policy_html);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setText(Html.fromHtml(policy));
        } else if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            view.setText(Html.fromHtml(policy));
        } else {
            view.setText(Html.fromHtml(policy, Html.FROM_HTML_MODE_COMPACT));
        }
    }

    // This must run before loadPolicyText, which writes into the view it finds.
    private void bindViews(View policyRoot) {
        policyView = policyRoot.findViewById(R.id.tv_privacy_policy);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    // Left empty because onCreateView supplies the whole screen.
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.privacy_policy_fragment, container, false);
        bindViews(view);

        loadPolicyText(policyView);

        return view;
    }
}
