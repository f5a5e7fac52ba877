/*
 * Shows the language picker, either as the launch screen or, when an "ACTIVITY" extra is present,
 * as a plain settings screen. The language and region saved by LocaleHelper decide which chip is
 * highlighted. A tap saves the new pair and routes on by the stored login state: business owners
 * go to MainActivity, employees to EmployeeAppActivity, and anyone else to LoginActivity. Along
 * the way it reads a pending dynamic link, storing its employee_id in ApplicationState for a
 * signed-out user. It also logs the current language to analytics and fetches the instance ID
 * token for the debug log.
 */
package com.torrino.pagaar.ui.language;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.torrino.ApplicationState;
import com.torrino.pagaar.BaseActivity;
import com.torrino.pagaar.R;
import com.torrino.pagaar.data.model.AdminType;
import com.torrino.pagaar.databinding.ActivityEditLanguageBinding;
import com.torrino.pagaar.staff.EmployeeAppActivity;
import com.torrino.pagaar.ui.login.LoginActivity;
import com.torrino.pagaar.ui.main.MainActivity;

public class EditLanguageActivity extends BaseActivity {

  private static final String TAG = "EditLanguageActivity";
  private FirebaseAnalytics mFirebaseAnalytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only null is tested, never the value, so any "ACTIVITY" extra switches to the settings
    // layout below.
    final String activity = getIntent().getStringExtra("ACTIVITY");
    // A signed-in user opening the launch screen is sent straight to their home screen, but this
    // activity is not finished and still builds its layout underneath.
    if (checkAuthFetchAdminType() == AdminType.BUSINESS_OWNER && activity == null) {
      startActivity(new Intent(this, MainActivity.class));
    } else if (checkAuthFetchAdminType() == AdminType.EMPLOYEE && activity == null) {
      startActivity(new Intent(this, EmployeeAppActivity.class));
    }
    ActivityEditLanguageBinding binding = DataBindingUtil.setContentView(this,
        R.layout.activity_edit_language);

    FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
          @Override
          public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
            // The link data may be null when the intent carries no dynamic link, in which case
            // deepLink stays null and nothing is stored.
            Uri deepLink = null;
            if (pendingDynamicLinkData != null) {
              deepLink = pendingDynamicLinkData.getLink();
            }
            // The id is kept only for a user whose type is NONE. LoginActivity.signUpAsEmployee
            // later uses a non-empty id to sign up directly instead of opening the form. A link
            // without employee_id leaves any earlier id untouched.
            if (deepLink != null && checkAuthFetchAdminType() != AdminType.EMPLOYEE &&
                checkAuthFetchAdminType() != AdminType.BUSINESS_OWNER) {
              String employeeId = deepLink.getQueryParameter("employee_id");
              if (employeeId != null) {
                ApplicationState.setEmployeeId(employeeId);
              }
            }
          }
        })
        .addOnFailureListener(this, new OnFailureListener() {
          @Override
          public void onFailure(@NonNull Exception e) {
          }
        });
    // Without the extra the screen acts as a splash, with an animated logo, the app name in the
    // accent colour and no action bar. With it, the logo and title are removed and the background
    // is cleared, leaving only the buttons.
    if (activity == null) {
      binding.logoImage.setVisibility(View.VISIBLE);
      Glide.with(this).load(R.drawable.bag_animation).into(binding.logoImage);
      binding.selectLanguageText.setText(R.string.app_name);
      binding.selectLanguageText.setTextColor(getResources().getColor(R.color.colorAccent));
      getSupportActionBar().hide();
    } else {
      binding.logoImage.setVisibility(View.GONE);
      binding.selectLanguageText.setVisibility(View.INVISIBLE);
      binding.editlanguageLayout.setBackground(null);
    }
    // Obtain the FirebaseAnalytics instance.
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    // The event records the language as it stood when the screen opened, not the one the user is
    // about to pick.
    Bundle bundle = new Bundle();
    String language = LocaleHelper.getLanguage(getBaseContext());
    bundle.putString("language", language);
    mFirebaseAnalytics.logEvent("select_language", bundle);
    // getLanguage returns language + "_" + region. For example, the Hinglish chip saves
    // ("en","in") and reads back as "en_in", while Hindi saves ("hi","") and reads back as "hi_".
    // A pair not listed here, such as a system default "en_US" before any choice, leaves every
    // chip in its normal colour.
    if (LocaleHelper.getLanguage(getBaseContext()).equals("en_in")) {
      binding.hinglishButton.setBackgroundColor(getResources().getColor(R.color.selected_chip_color));
      binding.hinglishButton.setTextColor(getResources().getColor(R.color.white));
    } else if (LocaleHelper.getLanguage(getBaseContext()).equals("en_")) {
      binding.englishButton.setBackgroundColor(getResources().getColor(R.color.selected_chip_color));
      binding.englishButton.setTextColor(getResources().getColor(R.color.white));
    } else if (LocaleHelper.getLanguage(getBaseContext()).equals("hi_")) {
      binding.hindiButton.setBackgroundColor(getResources().getColor(R.color.selected_chip_color));
      binding.hindiButton.setTextColor(getResources().getColor(R.color.white));
    } else if (LocaleHelper.getLanguage(getBaseContext()).equals("mr_")) {
      binding.marathiButton.setBackgroundColor(getResources().getColor(R.color.selected_chip_color));
      binding.marathiButton.setTextColor(getResources().getColor(R.color.white));
    } else if (LocaleHelper.getLanguage(getBaseContext()).equals("gu_")) {
      binding.gujaratiButton.setBackgroundColor(getResources().getColor(R.color.selected_chip_color));
      binding.gujaratiButton.setTextColor(getResources().getColor(R.color.white));
    } else if (LocaleHelper.getLanguage(getBaseContext()).equals("pa_")) {
      binding.punjabiButton.setBackgroundColor(getResources().getColor(R.color.selected_chip_color));
      binding.punjabiButton.setTextColor(getResources().getColor(R.color.white));
    }

    // Every chip saves its language with region "" except Hinglish, which uses "in". The context
    // returned by setLocale is discarded, so the change reaches the next screen through the saved
    // preference and the new default Locale.
    binding.hinglishButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "en", "in");
      startActivity();
    });
    binding.englishButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "en", "");
      startActivity();
    });
    binding.hindiButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "hi", "");
      startActivity();
    });
    binding.marathiButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "mr", "");
      startActivity();
    });
    binding.gujaratiButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "gu", "");
      startActivity();
    });
    binding.punjabiButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "pa", "");
      startActivity();
    });
    binding.bengaliButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "bn", "");
      startActivity();
    });
    binding.tamilButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "ta", "");
      startActivity();
    });
    binding.teluguButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "te", "");
      startActivity();
    });
    binding.kannadaButton.setOnClickListener(view -> {
      LocaleHelper.setLocale(getBaseContext(), "kn", "");
      startActivity();
    });
    // The request completes asynchronously. A failure only logs a warning, and a success only
    // writes the token to the debug log through msg_token_fmt.
    FirebaseInstanceId.getInstance().getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
          @Override
          public void onComplete(@NonNull Task<InstanceIdResult> task) {
            if (!task.isSuccessful()) {
              Log.w(TAG, "getInstanceId failed", task.getException());
              return;
            }

            // Get new Instance ID token
            String token = task.getResult().getToken();

            // Log
            String msg = getString(R.string.msg_token_fmt, token);
            Log.d(TAG, msg);
          }
        });
  }

  /**
   * This no-argument overload calls Activity.startActivity(Intent). Its destination comes from
   * checkAuthFetchAdminType at tap time, not from the check made in onCreate, and this activity
   * stays on the back stack.
   */
  private void startActivity() {
    if (checkAuthFetchAdminType() == AdminType.BUSINESS_OWNER) {
      startActivity(new Intent(EditLanguageActivity.this, MainActivity.class));
    } else if (checkAuthFetchAdminType() == AdminType.EMPLOYEE) {
      startActivity(new Intent(EditLanguageActivity.this, EmployeeAppActivity.class));
    } else {
      startActivity(new Intent(EditLanguageActivity.this, LoginActivity.class));
    }
  }

  /**
   * Returns NONE only when both the auth token and business id are empty; if just one is empty,
   * the stored admin type is returned. Both ApplicationState getters must return non-null strings,
   * because isEmpty is called on them.
   */
  private AdminType checkAuthFetchAdminType() {
    String auth = ApplicationState.getAuthToken();
    String businessId = ApplicationState.getBusinessId();
    if (auth.isEmpty() && businessId.isEmpty()) {
      return AdminType.NONE;
    }
    return ApplicationState.getAdminType();
  }
}
