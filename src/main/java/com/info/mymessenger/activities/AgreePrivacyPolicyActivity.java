/*
 * Keeps the user at a policy agreement step until they accept and grant the required permissions.
 * The agree button opens a non-cancelable dialog with the policy as HTML and a checkbox that
 * enables AGREE. Agreeing stores the acceptance, then either requests missing permissions or
 * routes on. Routing sends a logged-out user to authentication, and a logged-in one to the main
 * screen or to setup, depending on whether setup is complete. A refused permission request brings
 * up a dialog that asks again or closes the activity.
 */
package com.info.mymessenger.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.info.mymessenger.activities.authentication.AuthenticationActivity;
import com.info.mymessenger.activities.main.MainActivity;
import com.info.mymessenger.activities.setup.SetupUserActivity;
import com.my_messenger.R;

import app.status.AuthSession;

import app.chat.AppPrefs;
import app.chat.DialogButtonBuilder;
import app.chat.Permissions;

import views.ViewIds;

public final class AgreePrivacyPolicyActivity extends AppCompatActivity {
   /**
    * Passed to requestPermissions; the result handler answers only this request.
    */
   private final int permissionsRequest = 451;

   private final void setPolicyText(TextView tv) {
      String policy = this.getResources().getString(R.string.privacy_policy_html);
      Spanned policyText;
      // FROM_HTML_MODE_COMPACT needs API 24 (N); older releases use the one-argument fromHtml.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         policyText = Html.fromHtml(policy, Html.FROM_HTML_MODE_COMPACT);
      } else {
         policyText = Html.fromHtml(policy);
      }

      tv.setText(policyText);
   }

   private static final void onAgreeButtonClick(AgreePrivacyPolicyActivity activity, View v) {
      activity.showAgreementDialog();
   }

   private final void showAgreementDialog() {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Agreement");
      // Not cancelable, so only DECLINE or AGREE close it. DECLINE has no listener and just leaves
      // the user on this screen.
      builder.setCancelable(false);
      LayoutInflater inflater = LayoutInflater.from(this);
      View dialogView = inflater.inflate(R.layout.privacy_policy_dialog, null, false);
      builder.setView(dialogView);
      TextView tv = dialogView.findViewById(R.id.tv_privacy_policy_dialog);
      CheckBox chb = dialogView.findViewById(R.id.chb_agree);
      chb.setText("By Checking this, You agree to the collection and use of information in accordance with this Privacy Policy");
      this.setPolicyText(tv);
      builder.setNegativeButton("DECLINE", null);
      builder.setPositiveButton("AGREE", (dialogInterface, which) -> {
         // The acceptance is stored before navigating, so it holds whichever screen opens next.
         // Missing permissions are asked for first; their result handler then routes on.
         AppPrefs.setPolicyAccepted(Boolean.TRUE);
         if(!Permissions.hasRequiredPermissions(this)) {
            this.requestPermissions();
         } else {
            this.route();
         }
      });
      AlertDialog dialog = builder.show();
      // The positive button stays disabled until the checkbox is ticked
      Button btnOk = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
      btnOk.setEnabled(false);
      chb.setOnCheckedChangeListener((button, isChecked) -> btnOk.setEnabled(isChecked));
   }

   private final void route() {
      if(!AuthSession.isLoggedIn()) {
         this.openAuthentication();
      } else {
         this.openMainOrSetup();
      }
   }

   private final void openAuthentication() {
      Intent intent = new Intent(this, AuthenticationActivity.class);
      // The new task with a cleared stack means back cannot return to this screen.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      this.startActivity(intent);
      this.finish();
   }

   private final void openMainOrSetup() {
      // The setup-complete flag picks MainActivity, otherwise SetupUserActivity. Here finish alone
      // removes this screen.
      Intent intent = AppPrefs.isSetupComplete()?new Intent(this, MainActivity.class):new Intent(this, SetupUserActivity.class);
      this.startActivity(intent);
      this.finish();
   }

   private final void showPermissionDialog() {
    // OK requests the permissions again and returns through onRequestPermissionsResult, so this
    // dialog can repeat until all are granted or the user closes the app.
    DialogButtonBuilder positiveClickListener = DialogButtonBuilder.wrap((dialog, which) -> {
        this.requestPermissions();
    });
    DialogButtonBuilder negativeClickListener = DialogButtonBuilder.wrap((dialog, which) -> {
        // Declining the permissions ends this activity.
        this.finish();
    });
      AlertDialog dialog = (new AlertDialog.Builder(this))
              .setTitle(R.string.missing_permissions)
              .setMessage(R.string.you_have_to_grant_permissions)
              .setPositiveButton(R.string.ok, positiveClickListener)
              .setNegativeButton(R.string.no_close_the_app, negativeClickListener)
              .create();
      // Both wrapped listeners are attached to the created dialog before it is shown.
      positiveClickListener.attach(dialog);
      negativeClickListener.attach(dialog);
      dialog.show();
   }

   private final void requestPermissions() {
      ActivityCompat.requestPermissions(this, Permissions.REQUIRED_PERMISSIONS, this.permissionsRequest);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_agree_privacy_policy);
      this.findViewById(ViewIds.btnAgree).setOnClickListener(view -> onAgreeButtonClick(this, view));
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Results for any other request code are ignored.
      if(requestCode != this.permissionsRequest) {
         return;
      }
      if(Permissions.allGranted(grantResults)) {
         this.route();
      } else {
         this.showPermissionDialog();
      }

   }
}
