/*
 * Shows either the privacy policy or the terms and conditions on one screen. It picks the title
 * and the HTML string resource from the launching intent, makes links in the text tappable and
 * wires the back icon.
 */
package com.info.mymessenger;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.my_messenger.R;

import views.ViewIds;

public final class PolicyTermActivity extends AppCompatActivity {

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_policy_term);
      // The "value" extra selects between the privacy policy and the terms
      if("1".equals(this.getIntent().getStringExtra("value"))) {
         TextView titleView = this.findViewById(ViewIds.tvTitle);
         titleView.setText("Privacy Policy");
         TextView contentView = this.findViewById(ViewIds.tvContent);
         contentView.setText(Html.fromHtml(this.getString(R.string.content_privacy_policy)));
      } else {
         TextView titleView = this.findViewById(ViewIds.tvTitle);
         titleView.setText("Terms & Conditions");
         TextView contentView = this.findViewById(ViewIds.tvContent);
         contentView.setText(Html.fromHtml(this.getString(R.string.content_terms)));
      }

      // Set once after both branches, so links in either rendered HTML text respond to taps.
      TextView linkView = this.findViewById(ViewIds.tvContent);
      linkView.setMovementMethod(LinkMovementMethod.getInstance());
      // The back icon repeats the system back action.
      this.findViewById(ViewIds.ivBack).setOnClickListener(view -> onBackClick(this, view));
   }

   private static final void onBackClick(PolicyTermActivity activity, View view) {
      activity.onBackPressed();
   }
}
