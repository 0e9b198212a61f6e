/*
 * Drives the log-in screen against the test server. A correct mobile number and password open the
 * home screen and store the logged-in user. A wrong password shows the server's message. An empty
 * password gets the app's own message. The last username is filled in again on the next visit. A
 * deep link given to the log-in screen reaches its handler once the home screen starts.
 */
package com.mirelio.alorferi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.zalberio.afcommonlibrary.models.UserPrefs;
import com.zalberio.aflibrary.R;
import com.zalberio.aflibrary.deeplink.DeepLinkHandlerActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    @Test
    public void logsInWithMobileAndPasswordAndOpensHome() {
        // logIn waits until the log-in activity starts another one, so the returned intent is the
        // first screen opened after a successful log-in.
        Intent home = logIn(null);

        assertEquals(MasterActivity.class.getName(), home.getComponent().getClassName());
        UserPrefs prefs = UserPrefs.get(RuntimeEnvironment.getApplication());
        assertTrue(UserPrefs.isLogin(RuntimeEnvironment.getApplication()));
        // The stored full name is the first and last name the server holds for the user, joined by
        // a space.
        assertEquals("Ann Lee", prefs.getFullName());
    }

    @Test
    public void wrongPasswordGetsTheServersMessage() {
        LoginActivity login = submitLogin(null, MOBILE, "wrong");

        // The server answers on another thread, so the test waits for the toast instead of
        // checking it at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("These credentials do not match our records.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity login = submitLogin(null, MOBILE, "");

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The expected text is the app's own string resource, not a server message.
        assertEquals(login.getString(R.string.password_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void lastUsernameIsFilledInOnTheNextVisit() {
        // This attempt fails, so the username filled in on the next visit is kept from the attempt
        // alone, not from a successful log-in.
        submitLogin(null, MOBILE, "wrong");

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MOBILE, ((TextView) again.findViewById(R.id.et_username)).getText().toString());
    }

    @Test
    public void deepLinkReachesItsHandlerAfterLogIn() {
        // The link travels as the DEEP_LINK extra through the log-in screen into the home screen's
        // intent.
        Uri link = Uri.parse("http://localhost:8090/libraries/7");
        Intent home = logIn(new Intent().putExtra("DEEP_LINK", link));

        MasterActivity master = Robolectric.buildActivity(MasterActivity.class, home).setup().get();
        // The home screen starts the handler during setup, so the handler's intent is already the
        // next started activity and no wait is needed.
        Intent handler = shadowOf(master).getNextStartedActivity();
        assertEquals(DeepLinkHandlerActivity.class.getName(), handler.getComponent().getClassName());
        assertEquals(link, handler.getParcelableExtra("DEEP_LINK"));
    }
}
