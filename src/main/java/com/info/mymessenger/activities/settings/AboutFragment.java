/*
 * Shows an about screen with an app info line and three buttons that open email, the website or a
 * Twitter page through intents built by CallActionType. It is a preference fragment with no
 * preferences: onCreatePreferences is empty, and onCreateView inflates its own layout, binds the
 * views, fills the text and sets this fragment as the click listener of all three buttons.
 */
package com.info.mymessenger.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceFragmentCompat;

import com.info.mymessenger.utils.MyApp;
import com.my_messenger.R;

import helpers.CallActionType;

public class AboutFragment extends PreferenceFragmentCompat implements View.OnClickListener {

    private ImageButton emailButton, websiteButton, twitterButton;
    private TextView appInfoText;

    private void bindViews(View view) {
        emailButton = view.findViewById(R.id.email_btn);
        websiteButton = view.findViewById(R.id.website_btn);
        twitterButton = view.findViewById(R.id.twitter_btn);

        appInfoText = view.findViewById(R.id.tv_app_info);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onClick(View v) {
        // Stays null for any other view id, and then nothing is started.
        Intent intent = null;

        int id = v.getId();
        if (id == R.id.email_btn) {
            intent = CallActionType.emailIntent(requireActivity());
        } else if (id == R.id.twitter_btn) {
            intent = CallActionType.twitterIntent();
        } else if (id == R.id.website_btn) {
            intent = CallActionType.urlIntent(MyApp.getContext().getString(R.string.website));
        }

        if(intent != null) {
            // Starting can throw, for example when no installed app handles the intent; the user
            // then sees an error toast instead of a crash.
            try {
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(requireActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.about_fragment, container, false);
        // Must run before the text and listeners are set below, since both use the fields it
        // fills.
        bindViews(rootView);

        // app_info is a format string; its placeholder receives the app's name.
        String appInfo = String.format(getString(R.string.app_info), getString(R.string.app_name));
        appInfoText.setText(appInfo);

        emailButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is left unconsumed here so other handlers can act on it.
        if (item.getItemId() == android.R.id.home) {
            return false;
        }
        return super.onOptionsItemSelected(item);
    }
}
