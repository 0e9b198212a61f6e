/*
 * Drives the sign-in screens under Robolectric against the test server inherited from AppTest:
 * registration, the one-time-code dialog, password reset, the language switch and log-out. Tapping
 * a link or button only records the intent. The started helper pulls intents off the application's
 * started-activity queue until one for the wanted class appears, and follow builds that screen
 * from it, so each test taps before it follows. Code dialogs are found by fragment tag, and
 * otcDialog tells a fresh dialog apart from the one passed as previous. Server replies are awaited
 * with waitFor, and dialogs and timers advance by idling the main looper.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.zalberio.afcommonlibrary.CommonActivity;
import com.zalberio.afcommonlibrary.api.models.OtcResponse;
import com.zalberio.afcommonlibrary.customviews.ToggleSwitch;
import com.zalberio.afcommonlibrary.localization.ActivityTracker;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.afcommonlibrary.util.DatePickerFragment;
import com.zalberio.aflibrary.ColorIds;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.ResourceIdGroupTwo;
import com.zalberio.aflibrary.ResourceIds;
import com.zalberio.aflibrary.auth.LanguageSettingsFragment;
import com.zalberio.aflibrary.auth.OtcDialogFragment;
import com.zalberio.aflibrary.auth.ResetPasswordFragment;
import com.zalberio.aflibrary.auth.business.AuthService;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, the one-time-code dialog, forgot password, the language toggles and log-out. */
public class AuthTest extends AppTest {

    /** Waits for the next started activity of the class (skipping others, such as the phone-hint picker). */
    private static Intent started(Class<?> activity) {
        // A one-element array lets the lambda hand the matching intent back, since a lambda cannot
        // assign a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            // Each call removes the intent it returns from the queue, so any intent for another
            // class is consumed and dropped here. A later call will not see it again.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component, such as an implicit picker request, are skipped
                // along with those naming other classes.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            // The queue ran dry without a match, so waitFor is told to check again.
            return false;
        });
        return found[0];
    }

    /** The screen a tapped link or button opens in CommonActivity. */
    private static CommonActivity follow() {
        // The started intent carries the hosted fragment's class in its extras, so building
        // CommonActivity from it opens the screen the tap asked for. setup runs the activity up to
        // resumed.
        return Robolectric.buildActivity(CommonActivity.class, started(CommonActivity.class)).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The code dialog shown on the screen (a new one each time the server answers with OTC_*). */
    private static OtcDialogFragment otcDialog(FragmentActivity screen, Fragment previous) {
        Fragment[] dialog = new Fragment[1];
        // Wrong-code replies put up a new dialog under the same tag, so the wait also demands an
        // instance other than previous. With previous null, the first dialog found is enough.
        waitFor(() -> (dialog[0] = screen.getSupportFragmentManager().findFragmentByTag("tag")) != null
                && dialog[0] != previous);
        return (OtcDialogFragment) dialog[0];
    }

    private static AlertDialog alert(OtcDialogFragment otc) {
        // This is null until the fragment has created its dialog, so it is only called on a
        // fragment returned by otcDialog.
        return (AlertDialog) otc.getDialog();
    }

    private static void enterCode(OtcDialogFragment otc, String code) {
        ((EditText) alert(otc).findViewById(R.id.otcEditText)).setText(code);
        // The positive button sends the typed code to the server; the reply arrives
        // asynchronously.
        alert(otc).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static CommonActivity openRegisterForm() {
        // Registration is reached the way a user reaches it, from the log-in screen's register
        // button.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        return follow();
    }

    @Test
    public void registersWithTheSmsCodeAndReachesHomeLoggedIn() {
        CommonActivity form = openRegisterForm();
        type(form, R.id.firstNameEditText, "Bob");
        type(form, R.id.surnameEditText, "Roy");
        // The number is typed with country prefix, spaces and a dash, yet the code is looked up
        // under 01812345678. The form must therefore send that local digits-only form.
        type(form, R.id.mobileEditText, "+880 1812-345678");
        type(form, R.id.passwordEditText, "Garden42Gate");
        form.findViewById(R.id.dobButton).performClick();
        // Showing the date picker's dialog fragment is posted to the main looper; idling runs it
        // so the fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) form.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // DatePicker months count from zero, so 2 is March, and the field below shows
        // day/month/year as 05/03/1990.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/1990", ((TextView) form.findViewById(R.id.dobEditText)).getText().toString());
        ((RadioButton) form.findViewById(R.id.femaleRadioButton)).setChecked(true);
        form.findViewById(R.id.registerButton).performClick();

        // The server records the code it sent to each number, and typing that code completes
        // registration.
        enterCode(otcDialog(form, null), server.sentCode("01812345678"));

        assertEquals(MasterActivity.class.getName(), started(MasterActivity.class).getComponent().getClassName());
        // A successful registration both opens the home screen and stores the session, so the user
        // is logged in without a separate log-in.
        assertTrue(UserPrefs.isLogin(form));
        assertEquals("Bob Roy", UserPrefs.get(form).getFullName());
    }

    @Test
    public void aFormSentWithoutADateOfBirthAsksForOne() {
        CommonActivity form = openRegisterForm();
        type(form, R.id.firstNameEditText, "Ann");
        type(form, R.id.mobileEditText, "01812345678");
        type(form, R.id.passwordEditText, "Garden42Gate");
        ((RadioButton) form.findViewById(R.id.maleRadioButton)).setChecked(true);
        form.findViewById(R.id.registerButton).performClick();
        // The error is checked right after the tap, so the missing-date check runs before any
        // request. String.valueOf turns a missing error into the text "null", so the assertion
        // fails with a readable message instead of throwing.
        assertEquals(form.getString(R.string.dob_required), String.valueOf(((EditText) form.findViewById(R.id.dobEditText)).getError()));
    }

    @Test
    public void aDatePickedAfterTheFormIsTurnedClosesThePicker() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_register).performClick();
        // The controller is kept, not just the activity, so the screen can be recreated as on a
        // configuration change.
        ActivityController<CommonActivity> form = Robolectric.buildActivity(CommonActivity.class, started(CommonActivity.class)).setup();
        form.get().findViewById(R.id.dobButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate replaces the activity instance; from here form.get() must be used, because the
        // old activity is destroyed.
        form.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment manager restores the picker fragment into the new activity. Confirming the
        // date there must still close its dialog.
        DatePickerDialog picker = (DatePickerDialog) ((DatePickerFragment) form.get().getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
    }

    @Test
    public void aMobileAlreadyRegisteredIsMarkedOnItsField() {
        CommonActivity form = openRegisterForm();
        type(form, R.id.firstNameEditText, "Ann");
        // MOBILE is already a registered user on the test server, so the server rejects this form.
        type(form, R.id.mobileEditText, MOBILE);
        type(form, R.id.passwordEditText, "Garden42Gate");
        type(form, R.id.dobEditText, "05031990");
        ((RadioButton) form.findViewById(R.id.maleRadioButton)).setChecked(true);
        // The toolbar's submit item sends the same form as the register button.
        shadowOf(form).clickMenuItem(R.id.action_submit);

        EditText mobile = form.findViewById(R.id.mobileEditText);
        // The refusal arrives asynchronously; the server's message is placed as the error on the
        // mobile field.
        waitFor(() -> mobile.getError() != null);
        assertEquals("The mobile has already been taken.", mobile.getError().toString());
    }

    @Test
    public void theStrengthBarRatesThePasswordAsItIsTyped() {
        CommonActivity form = openRegisterForm();
        ProgressBar bar = form.findViewById(R.id.passwordStrengthProgressBar);
        TextView label = form.findViewById(R.id.passwordStrengthTextView);
        String[] passwords = {"abc", "abcdefgh", "12345678", "Garden42Gate"};
        // Index i pairs a password with its expected label, and the bar's progress is (i + 1) ×
        // 25. For example, "abc" gives 25 and very weak, and "Garden42Gate" gives 100 and strong.
        int[] labels = {ResourceIdGroupTwo.passwordVeryWeak, ResourceIdGroupTwo.passwordWeak,
                ResourceIdGroupTwo.passwordMedium, ResourceIdGroupTwo.passwordStrong};
        for (int i = 0; i < passwords.length; i++) {
            type(form, R.id.passwordEditText, passwords[i]);
            assertEquals((i + 1) * 25, bar.getProgress());
            assertEquals(form.getString(labels[i]), label.getText().toString());
        }
        // Going back to a weak password must also switch the label's colour back to the weak
        // colour.
        type(form, R.id.passwordEditText, "abc");
        assertEquals(ContextCompat.getColor(form, ColorIds.strengthWeak), label.getCurrentTextColor());
    }

    @Test
    public void theCodeDialogCountsDownThenSaysTheCodeExpired() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, MOBILE);
        login.findViewById(R.id.tv_pass_reset).performClick();
        CommonActivity request = follow();
        // The request screen arrives with the username from the log-in screen, so submitting asks
        // for a code for MOBILE.
        request.findViewById(R.id.submitButton).performClick();

        AlertDialog dialog = alert(otcDialog(request, null));
        TextView countdown = dialog.findViewById(R.id.countDownTimerTextView);
        TextView message = dialog.findViewById(R.id.messageTextView);
        String first = countdown.getText().toString();
        // The opening countdown reads minutes 1 or 2, a colon and the seconds. Passing first as
        // the message shows the actual text if the pattern fails.
        assertTrue(first, first.matches("[12]:\\d{1,2}"));
        // idleFor advances Robolectric's clock and runs the timer ticks due in that span, so no
        // real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(first, countdown.getText().toString());

        // A further 120 seconds of looper time runs the countdown out. The dialog then relabels
        // its positive button and shows the expired message in the expired colour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertEquals(request.getString(R.string.expiredButtonLabel),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(request.getString(R.string.otcExpiredMessage), message.getText().toString());
        assertEquals(ContextCompat.getColor(request, ColorIds.expiredMessageColor), message.getCurrentTextColor());
    }

    @Test
    public void forgotPasswordSetsANewOneWithTheSmsCodeAndItLogsIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_username, MOBILE);
        login.findViewById(R.id.tv_pass_reset).performClick();
        CommonActivity request = follow();
        // The username typed on the log-in screen is carried into the request screen.
        assertEquals(MOBILE, ((TextView) request.findViewById(R.id.usernameEditText)).getText().toString());
        request.findViewById(R.id.submitButton).performClick();

        OtcDialogFragment first = otcDialog(request, null);
        // A wrong code does not close the flow: the server's refusal brings up a new dialog that
        // shows its message.
        enterCode(first, "wrong");
        // Passing first makes the wait skip the dismissed dialog and return the replacement.
        OtcDialogFragment again = otcDialog(request, first);
        TextView rejected = alert(again).findViewById(R.id.messageTextView);
        assertEquals("The code is wrong.", rejected.getText().toString());
        enterCode(again, server.sentCode(MOBILE));

        // A correct code opens the reset screen in CommonActivity, which the extras identify by
        // fragment class.
        Intent next = started(CommonActivity.class);
        assertEquals(ResetPasswordFragment.class, next.getSerializableExtra(CommonActivity.launcher.getFragmentClassKey()));
        CommonActivity reset = Robolectric.buildActivity(CommonActivity.class, next).setup().get();
        assertEquals(MOBILE, ((TextView) reset.findViewById(ResourceIds.usernameTextView)).getText().toString());

        type(reset, ResourceIds.newPasswordEditText, "Sunny7Days");
        type(reset, ResourceIds.confirmPasswordEditText, "Sunny7Dayz");
        reset.findViewById(ResourceIds.resetPasswordButton).performClick();
        // Mismatched entries are caught on the screen with a toast, before anything is sent.
        assertEquals(reset.getString(ResourceIdGroupTwo.password_mismatch), ShadowToast.getTextOfLatestToast());

        type(reset, ResourceIds.newPasswordEditText, "sunny");
        type(reset, ResourceIds.confirmPasswordEditText, "sunny");
        reset.findViewById(ResourceIds.resetPasswordButton).performClick();
        // A matching but very weak password is stopped with an alert whose message starts with the
        // very-weak label.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(reset.getString(ResourceIdGroupTwo.passwordVeryWeak)));

        type(reset, ResourceIds.newPasswordEditText, "Sunny7Days");
        type(reset, ResourceIds.confirmPasswordEditText, "Sunny7Days");
        reset.findViewById(ResourceIds.resetPasswordButton).performClick();
        // The reset finishes the screen once the server accepts it; only then are the toast and
        // session checked.
        waitFor(reset::isFinishing);
        assertEquals("Your password has been reset.", ShadowToast.getTextOfLatestToast());
        // Resetting a password does not log the user in; the next steps log in with the new
        // password.
        assertFalse(UserPrefs.isLogin(reset));

        // Logging in with the new password reaches the home screen and finishes the log-in screen.
        LoginActivity back = submitLogin(null, MOBILE, "Sunny7Days");
        assertEquals(MasterActivity.class.getName(), started(MasterActivity.class).getComponent().getClassName());
        assertTrue(back.isFinishing());
    }

    @Test
    public void theCodeDialogOpensForAReplyWithoutAStatus() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The reply has only an expiry set and no status; the dialog must still open for it.
        OtcResponse otc = new OtcResponse();
        otc.setOtc_expired_after_in_seconds(120);
        new AuthService(login).showOtcDialog(login, null, otc, "A code has been sent.", null, null);
        assertTrue(alert(otcDialog(login, null)).isShowing());
    }

    @Test
    public void theLanguageTogglesOnTheLogInAndSettingsScreensSwitchIt() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ToggleSwitch toggle = login.get().findViewById(R.id.toggle_switch);
        // The log-in screen starts in English with the toggle off; one tap switches the app to
        // Bengali ("bn").
        assertFalse(toggle.isChecked());
        toggle.performClick();
        // The switch applies the new locale through work posted to the main looper, so the looper
        // is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bn", ActivityTracker.INSTANCE.currentLanguage(RuntimeEnvironment.getApplication()));
        assertEquals("bn", login.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A fresh log-in screen reads the saved language: its toggle is on and the log-in button
        // shows the Bengali label.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(((ToggleSwitch) again.findViewById(R.id.toggle_switch)).isChecked());
        assertEquals("লগ ইন", ((TextView) again.findViewById(R.id.btn_login)).getText().toString());

        Intent settings = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.launcher.getFragmentClassKey(), LanguageSettingsFragment.class);
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, settings).setup().get();
        // The settings screen shows the same saved choice. Tapping its toggle switches back to
        // English for the whole application, not just this activity.
        assertTrue(((ToggleSwitch) screen.findViewById(ResourceIds.langToggleSwitch)).isChecked());
        screen.findViewById(ResourceIds.langToggleSwitch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", ActivityTracker.INSTANCE.currentLanguage(RuntimeEnvironment.getApplication()));
        assertEquals("en", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void logOutFromTheHomeToolbarEndsTheSessionAndOpensTheLogIn() {
        // logIn(null) sets up a logged-in session and gives the intent the home screen is built
        // with.
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class, logIn(null)).setup().get();

        shadowOf(home).clickMenuItem(R.id.menu_logout);

        // Log-out opens the log-in screen, clears the stored session and finishes the home screen.
        assertEquals(LoginActivity.class.getName(), started(LoginActivity.class).getComponent().getClassName());
        assertFalse(UserPrefs.isLogin(home));
        assertTrue(home.isFinishing());
    }
}
