/*
 * Builds the chat settings screen from the pref_chat resource and attaches click handlers to the
 * theme, language, wallpaper and backup entries, each only if that key exists. Theme and language
 * each open a radio dialog that saves the choice, applies it at once, updates the entry's summary
 * and closes. The wallpaper entry either clears the stored path or starts an image crop whose
 * result comes back to onActivityResult, where the cropped file is copied into a new wallpaper
 * file.
 */
package com.info.mymessenger.activities.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.databinding.DataBindingUtil;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.akexorcist.localizationactivity.core.LocalizationActivityDelegate;
import com.info.mymessenger.activities.BackupChatActivity;
import com.my_messenger.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.chat.AppPrefs;
import app.chat.FileCopier;
import app.chat.FileUtils;

import theme.ThemeHelper;

import databinding.LanguageSelectDialogBinding;
import databinding.ThemeDialogPopupBinding;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

public final class ChatSettingsPreferenceFragment extends PreferenceFragmentCompat {


	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Created once here and captured by the language dialog, which uses it both to read and to
		// change the app language.
		LocalizationActivityDelegate localizationDelegate = new LocalizationActivityDelegate(requireActivity());
		addPreferencesFromResource(R.xml.pref_chat);

		Preference themePreference = findPreference("dark_theme");
		if (themePreference != null) {
			// The summary shows the stored mode's name from the start, before any dialog is
			// opened.
			themePreference.setSummary(ThemeHelper.getThemeName(getContext(), AppPrefs.getThemeMode()));
		}

		if (findPreference("dark_theme") != null) {
			findPreference("dark_theme").setOnPreferenceClickListener(preference -> {
				AlertDialog dialog = new AlertDialog.Builder(requireActivity()).create();
				Window dialogWindow = dialog.getWindow();
				// A transparent window background leaves only the inflated layout's own background
				// visible.
				dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				final ThemeDialogPopupBinding themeBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.theme_dialog_popup, null, false);
				dialog.setView(themeBinding.getRoot());

				// Stored modes are 0 for system default, 1 for dark and 2 for light, the same
				// values SplashActivity reads at startup; any other value leaves no button
				// checked.
				switch (AppPrefs.getThemeMode()) {
					case 0:
						themeBinding.themeGroup.check(themeBinding.systemDefaultButton.getId());
						break;
					case 1:
						themeBinding.themeGroup.check(themeBinding.darkButton.getId());
						break;
					case 2:
						themeBinding.themeGroup.check(themeBinding.lightButton.getId());
						break;
				}

				// The listener is set after the initial check, so preselecting the current mode
				// does not save or apply anything.
				themeBinding.themeGroup.setOnCheckedChangeListener((group, checkedId) -> {
					if (checkedId == themeBinding.systemDefaultButton.getId()) {
						AppPrefs.setThemeMode(0);
						preference.setSummary(ThemeHelper.getThemeName(getContext(), AppPrefs.getThemeMode()));
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
					} else if (checkedId == themeBinding.darkButton.getId()) {
						AppPrefs.setThemeMode(1);
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					} else if (checkedId == themeBinding.lightButton.getId()) {
						AppPrefs.setThemeMode(2);
						AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					}

					preference.setSummary(ThemeHelper.getThemeName(getContext(), AppPrefs.getThemeMode()));

					dialog.dismiss();
				});

				dialog.show();

				// Returning false, here and in the other handlers, means the click is not reported
				// as handled, so default preference handling can still run.
				return false;
			});
		}

		if (findPreference("app_language") != null) {
			findPreference("app_language").setOnPreferenceClickListener(preference -> {
				AlertDialog dialog = new AlertDialog.Builder(requireActivity()).create();
				Window dialogWindow = dialog.getWindow();
				dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				final LanguageSelectDialogBinding dialogBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.language_select_dialog, null, false);
				dialog.setView(dialogBinding.getRoot());

				Locale current = localizationDelegate.getLanguage(requireContext());

				// Only an exact Locale match checks a button, so a current language other than
				// English, Hindi or Gujarati, or one that carries extra fields such as a country,
				// leaves none checked.
				if (Objects.equals(current, Locale.ENGLISH)) {
					dialogBinding.languageGroup.check(dialogBinding.englishButton.getId());
				} else if (Objects.equals(current, new Locale("hi"))) {
					dialogBinding.languageGroup.check(dialogBinding.hindiButton.getId());
				} else if (Objects.equals(current, new Locale("gu"))) {
					dialogBinding.languageGroup.check(dialogBinding.gujaratiButton.getId());
				}

				dialogBinding.languageGroup.setOnCheckedChangeListener((group, checkedId) -> {
					if (checkedId == dialogBinding.englishButton.getId()) {
						// English is passed as a Locale, Hindi and Gujarati as language codes;
						// each is compared with the Locale forms above when the dialog next opens.
						localizationDelegate.setLanguage(Objects.requireNonNull(getContext()), Locale.ENGLISH);
					} else if (checkedId == dialogBinding.hindiButton.getId()) {
						localizationDelegate.setLanguage(Objects.requireNonNull(getContext()), "hi");
					} else if (checkedId == dialogBinding.gujaratiButton.getId()) {
						localizationDelegate.setLanguage(Objects.requireNonNull(getContext()), "gu");
					}

					// The summary names the language chosen.
					preference.setSummary(((RadioButton) group.findViewById(checkedId)).getText());

					dialog.dismiss();
				});

				dialog.show();

				return false;
			});
		}

		if (findPreference("wallpaper_path") != null) {
			findPreference("wallpaper_path").setOnPreferenceClickListener(preference -> {
				// Choose starts the cropper with this fragment as the result target; restore
				// stores an empty path.
				new AlertDialog.Builder(requireActivity())
						.setPositiveButton(R.string.choose_wallpaper, (dialog, which) -> CropImage.activity()
								.start(requireActivity(), ChatSettingsPreferenceFragment.this))
						.setNegativeButton(R.string.restore_default_wallpaper, (dialog, which) ->
								AppPrefs.setWallpaperPath(""))
						.show();
				return false;
			});
		}

		if (findPreference("chat_backup") != null) {
			findPreference("chat_backup").setOnPreferenceClickListener(p -> {
				startActivity(new Intent(requireActivity(), BackupChatActivity.class));
				return false;
			});
		}

		// Lets this fragment receive onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The crop screen opened from the wallpaper dialog by CropImage.activity().start.
		if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
			final CropImageView.CropResult result = CropImage.getActivityResult(data);
			// A cancelled or failed crop, meaning any other result code, changes nothing and keeps
			// the previous wallpaper path.
			if (resultCode == Activity.RESULT_OK) {
				final Uri resultUri = result.getUri();

				// The cropped image is copied into the file from FileUtils.createWallpaperFile
				// rather than keeping the cropper's path; the stored path changes only after the
				// copy succeeds, and on an IOException the old path stays and an error toast is
				// shown.
				File image = FileUtils.createWallpaperFile();
				try {
					FileCopier.copy(resultUri.getPath(), image);
					AppPrefs.setWallpaperPath(image.getPath());
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(requireActivity(), R.string.error, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home is reported as handled, and nothing else is done with it here.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
