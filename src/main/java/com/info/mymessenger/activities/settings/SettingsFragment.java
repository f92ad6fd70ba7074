/*
 * Shows the user's stored name, status and profile photo, and turns taps on the settings rows into
 * navigation, new activities or logout. onViewCreated fills the header from AppPrefs and registers
 * the fragment itself as the click listener for every row. onClick then dispatches on the tapped
 * view's id: some rows move to destinations in the navigation graph, FAQ, terms and privacy policy
 * start activities, and logout leaves the settings screen entirely.
 */
package com.info.mymessenger.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import com.bumptech.glide.Glide;
import com.info.mymessenger.PolicyTermActivity;
import com.info.mymessenger.activities.SplashActivity;
import com.info.mymessenger.faqs.FaqActivity;
import com.my_messenger.R;

import java.io.File;

import app.chat.AppPrefs;
import views.ViewIds;

public final class SettingsFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String name = AppPrefs.getUsername();
        String status = AppPrefs.getStatus();
        String photoPath = AppPrefs.getProfileImagePath();
        // root is the layout inflated in onCreateView, so the header views and rows are all looked
        // up in that one hierarchy.
        View root = getView();
        ((TextView) root.findViewById(ViewIds.nameText)).setText(name);
        ((TextView) root.findViewById(ViewIds.statusText)).setText(status);
        // Glide loads the photo from the locally stored file path off the main thread and sets it
        // into the profile image once decoded.
        Glide.with(requireActivity()).load(new File(photoPath))
                .into((ImageView) root.findViewById(ViewIds.profileImage));
        // One listener object serves all rows, so each row must have a case in onClick below or
        // its taps are ignored.
        root.findViewById(ViewIds.profileLayout).setOnClickListener(this);
        root.findViewById(ViewIds.tvAbout).setOnClickListener(this);
        root.findViewById(ViewIds.tvChat).setOnClickListener(this);
        root.findViewById(ViewIds.tvFaq).setOnClickListener(this);
        root.findViewById(ViewIds.tvLogout).setOnClickListener(this);
        root.findViewById(ViewIds.tvNotifications).setOnClickListener(this);
        root.findViewById(ViewIds.tvPrivacyPolicy).setOnClickListener(this);
        root.findViewById(ViewIds.tvSecurity).setOnClickListener(this);
        root.findViewById(ViewIds.tvTerms).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.tv_profile:
                // Navigation actions are resolved from the tapped view, so this works only while
                // the fragment is hosted by a NavHostFragment.
                Navigation.findNavController(view).navigate(R.id.action_settingsFragment_to_profilePreferenceFragment);
                break;
            case R.id.tv_faq:
                intent = new Intent(getContext(), FaqActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_terms:
                intent = new Intent(getContext(), PolicyTermActivity.class);
                // Terms and privacy policy open the same activity and differ only in this "value"
                // extra, "0" here and "1" below.
                intent.putExtra("value", "0");
                startActivity(intent);
                break;
            case R.id.tv_about:
                Navigation.findNavController(view).navigate(R.id.action_settingsFragment_to_aboutFragment2);
                break;
            case R.id.tv_privacy_policy:
                intent = new Intent(getContext(), PolicyTermActivity.class);
                intent.putExtra("value", "1");
                startActivity(intent);
                break;
            case R.id.tv_chat:
                Navigation.findNavController(view).navigate(R.id.action_settingsFragment_to_chatSettingsPreferenceFragment2);
                break;
            case R.id.tv_notifications:
                Navigation.findNavController(view).navigate(R.id.action_settingsFragment_to_notificationPreferenceFragment);
                break;
            case R.id.tv_security:
                Navigation.findNavController(view).navigate(R.id.action_settingsFragment_to_securityPreferencesFragment);
                break;
            case R.id.tv_logout:
                // Logout runs first, then the splash screen starts, and the host activity is
                // finished so Back cannot return to settings.
                AppPrefs.logout(getContext());
                startActivity(new Intent(getContext(), SplashActivity.class));
                getActivity().finish();
                break;
            // Any id without a case does nothing.
            default:
                break;
        }
    }
}
