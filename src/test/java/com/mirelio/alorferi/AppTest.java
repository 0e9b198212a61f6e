package com.mirelio.alorferi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.zalberio.aflibrary.R;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

/**
 * Runs the app as Android would start its process (the manifest's content providers), against the
 * server's stand-in on the port that api_server_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String MOBILE = "01711000001";
    protected static final String PASSWORD = "secret";

    protected StandInServer server;
    protected long userId;

    @Before
    public void startProcessAndServer() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.mirelio.alorferi.com.squareup.picasso");
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.mirelio.alorferi.firebaseinitprovider");
        server = StandInServer.start(8090);
        userId = server.addUser(MOBILE, PASSWORD, "Ann", "Lee");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers come from the server on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Types the credentials into the log-in form and submits them; returns the activity. */
    protected static LoginActivity submitLogin(Intent intent, String username, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((TextView) login.findViewById(R.id.et_username)).setText(username);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through the log-in screen and returns the intent that opens the home screen. */
    protected Intent logIn(Intent intent) {
        LoginActivity login = submitLogin(intent, MOBILE, PASSWORD);
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(login).getNextStartedActivity()) != null);
        return home[0];
    }
}
