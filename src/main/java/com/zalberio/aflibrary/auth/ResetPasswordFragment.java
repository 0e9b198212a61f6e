/*
 * Lets a user set a new password for the username taken from the host activity's intent. onCreate
 * stores that username in the model. onViewCreated shows it, creates the AuthService, wires the
 * reset button and drives a strength meter from the new-password field. On click,
 * submitNewPassword fills the model from both fields, requires model validation and then the
 * strength check to pass, and calls resetPassword. Success clears UserPrefs, shows a toast and
 * finishes the activity; service errors go through showErrors.
 */
package com.zalberio.aflibrary.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zalberio.afcommonlibrary.api.models.ErrorResponse;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.util.ErrorCallback;
import com.zalberio.afcommonlibrary.util.ProgressHelper;
import com.zalberio.afcommonlibrary.extensions.FragmentExtensionsKt;
import com.zalberio.aflibrary.ColorIds;
import com.zalberio.aflibrary.ResourceIdGroupOne;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.auth.business.AuthService;
import com.zalberio.aflibrary.auth.models.ResetPasswordModel;
import com.zalberio.aflibrary.util.PasswordStrength;

import kotlin.jvm.internal.Intrinsics;

public final class ResetPasswordFragment extends Fragment implements ErrorCallback {
   /**
    * Assigned in onViewCreated; submitNewPassword throws an uninitialized-property exception if it
    * runs before that.
    */
   private AuthService authManager;
   /**
    * Shared state: onCreate writes the username, and each submit overwrites both password fields
    * before validating.
    */
   private final ResetPasswordModel resetPasswordModel = new ResetPasswordModel();
   private final AuthService.ResetPasswordListener resetListener = new AuthService.ResetPasswordListener() {
      @Override
      public void onDataResponse(String msg, String snackMsg) {
         // On success, stored user preferences are cleared before the toast is shown and the
         // activity finishes.
         UserPrefs.Companion.clear(ResetPasswordFragment.this.getActivity());
         FragmentExtensionsKt.showToast(ResetPasswordFragment.this, snackMsg, true);
         Activity activity = ResetPasswordFragment.this.getActivity();
         if(activity != null)
            activity.finish();

      }

      @Override
      public void onError(ErrorResponse error) {
         FragmentExtensionsKt.showErrors(ResetPasswordFragment.this, error, null);
      }
   };

   /**
    * The target of the reset button's click lambda; it takes the fragment as an explicit argument.
    */
   private static final void onResetClick(ResetPasswordFragment this$0, View v) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      this$0.submitNewPassword();
   }

   /**
    * Both passwords are read fresh from the fields on every click. String.valueOf turns a null
    * getText result into "null" rather than leaving the model value null.
    */
   private final void submitNewPassword() {
      ResetPasswordModel model = this.resetPasswordModel;
      View rootView = this.getView();
      AuthService service = null;
      model.setNew_password(String.valueOf(((TextInputEditText)(rootView == null ? null
            : rootView.findViewById(ResourceIds.newPasswordEditText))).getText()));
      model = this.resetPasswordModel;
      rootView = this.getView();
      model.setConfirm_new_password(String.valueOf(((TextInputEditText)(rootView == null ? null
            : rootView.findViewById(ResourceIds.confirmPasswordEditText))).getText()));
      // The model receives this fragment as its ErrorCallback. When validation fails, nothing
      // further runs and no request is sent.
      if (this.resetPasswordModel.isValid(this.requireActivity(), this)) {
         PasswordStrength checker = PasswordStrength.instance;
         Context context = this.getContext();
         rootView = this.getView();
         View foundView;
         if (rootView == null) {
            foundView = null;
         } else {
            foundView = rootView.findViewById(ResourceIds.newPasswordEditText);
         }
         Intrinsics.checkNotNullExpressionValue(foundView, "newPasswordEditText");
         EditText newPasswordEditText = (EditText)foundView;
         rootView = this.getView();
         if (rootView == null) {
            foundView = null;
         } else {
            foundView = rootView.findViewById(ResourceIds.passwordStrengthTextView);
         }
         Intrinsics.checkNotNullExpressionValue(foundView, "passwordStrengthTextView");
         TextView passwordStrengthTextView = (TextView)foundView;
         rootView = this.getView();
         if (rootView == null) {
            foundView = null;
         } else {
            foundView = rootView.findViewById(ResourceIds.passwordStrengthProgressBar);
         }
         Intrinsics.checkNotNullExpressionValue(foundView, "passwordStrengthProgressBar");
         // A false result ends the submit with no request. Its error dialog appends " Password" to
         // the message, so "Too short" becomes "Too short Password", and a null error gives "null
         // Password".
         if (!checker.applyStrength(context, newPasswordEditText, passwordStrengthTextView, (ProgressBar)foundView, new ErrorCallback() {
            @Override
            public void onError(ErrorResponse error) {
               new ProgressHelper(ResetPasswordFragment.this.requireContext()).showMessage(
                       Intrinsics.stringPlus(error == null ? null : error.getMessage(), " Password"),
                       ResetPasswordFragment.this.getString(ResourceIdGroupTwo.passwordErrorTitle),
                       true);
            }
         })) {
            return;
         }
         // throwUninitializedPropertyAccessException always throws, so service is non-null when
         // resetPassword is reached.
         AuthService manager = this.authManager;
         if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("authManager");
         } else {
            service = manager;
         }

         // The outcome arrives asynchronously through resetListener, not as a return value.
         service.resetPassword(this.resetPasswordModel, this.resetListener);
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Activity activity = this.getActivity();
      if (activity != null) {
         // Runs before any view exists, so the title is set once per fragment creation.
         activity.setTitle(this.getText(ResourceIdGroupTwo.resetPasswordTitle));
      }

      ResetPasswordModel model = this.resetPasswordModel;
      activity = this.getActivity();
      String username = null;
      if (activity != null) {
         Intent intent = activity.getIntent();
         if (intent != null) {
            // The username stays null if there is no activity, intent or "username" extra, and the
            // model then holds null.
            username = intent.getStringExtra("username");
         }
      }

      model.setUsername(username);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      return inflater.inflate(ResourceIdGroupOne.fragmentResetPassword, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      View rootView = this.getView();
      ((TextView)(rootView == null ? null : rootView.findViewById(ResourceIds.usernameTextView))).setText((CharSequence)resetPasswordModel.getUsername());
      // A new AuthService bound to the current activity is created on each view creation,
      // replacing any earlier one.
      this.authManager = new AuthService(this.getActivity());
      rootView = this.getView();
      View resetButton = rootView == null ? null : rootView.findViewById(ResourceIds.resetPasswordButton);
      ((Button)resetButton).setOnClickListener(v -> onResetClick(this, v));
      rootView = this.getView();
      ProgressBar progressBar = (ProgressBar)(rootView == null ? null : rootView.findViewById(ResourceIds.passwordStrengthProgressBar));
      // Doubles the bar's vertical scale so the thin strength bar is easier to see.
      progressBar.setScaleY(2.0F);
      rootView = this.getView();
      ((ProgressBar)(rootView == null ? null : rootView.findViewById(ResourceIds.passwordStrengthProgressBar))).setProgress(0);
      // setProgressTintList exists only from API 21, so the strength colour is skipped on older
      // releases.
      if (Build.VERSION.SDK_INT >= 21) {
         rootView = this.getView();
         ProgressBar tintedBar = (ProgressBar)(rootView == null ? null : rootView.findViewById(ResourceIds.passwordStrengthProgressBar));
         ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(this.requireContext(), ColorIds.passwordStrengthColor));
         tintedBar.setProgressTintList(tint);
      }

      // The hint stays in place until the first edit lets applyStrength rewrite this text view.
      rootView = this.getView();
      ((TextView)(rootView == null ? null : rootView.findViewById(ResourceIds.passwordStrengthTextView))).setText(ResourceIdGroupTwo.passwordStrengthHint);
      // Re-rates the password on every keystroke. The null callback means no error dialog appears
      // while typing, and the boolean result is ignored here.
      rootView = this.getView();
      ((TextInputEditText)(rootView == null ? null : rootView.findViewById(ResourceIds.newPasswordEditText))).addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            PasswordStrength checker = PasswordStrength.instance;
            Context context = ResetPasswordFragment.this.getContext();
            View fragmentView = ResetPasswordFragment.this.getView();
            View foundView;
            if (fragmentView == null) {
               foundView = null;
            } else {
               foundView = fragmentView.findViewById(ResourceIds.newPasswordEditText);
            }
            Intrinsics.checkNotNullExpressionValue(foundView, "newPasswordEditText");
            EditText newPasswordEditText = (EditText)foundView;
            fragmentView = ResetPasswordFragment.this.getView();
            if (fragmentView == null) {
               foundView = null;
            } else {
               foundView = fragmentView.findViewById(ResourceIds.passwordStrengthTextView);
            }
            Intrinsics.checkNotNullExpressionValue(foundView, "passwordStrengthTextView");
            TextView strengthTextView = (TextView)foundView;
            fragmentView = ResetPasswordFragment.this.getView();
            if (fragmentView == null) {
               foundView = null;
            } else {
               foundView = fragmentView.findViewById(ResourceIds.passwordStrengthProgressBar);
            }
            Intrinsics.checkNotNullExpressionValue(foundView, "passwordStrengthProgressBar");
            checker.applyStrength(context, newPasswordEditText, strengthTextView, (ProgressBar)foundView, null);
         }
      });
   }

   @Override
   public void onError(ErrorResponse error) {
         // Receives errors reported through the ErrorCallback interface, such as those from model
         // validation, and shows them the same way as resetListener does.
         FragmentExtensionsKt.showErrors(this, error, null);
   }
}
