/*
 * Covers logging out and a session the backend rejects. For each logout path, the test first
 * checks with a direct HTTP request that the stored token is accepted, then logs out through the
 * screen's dialog. It then expects the splash screen, empty preferences and the same token now
 * refused. The last test stores an invalid token, opens each of four screens and expects the
 * session-out dialog, which leads to the splash screen.
 */
package co.quavidor.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

import co.quavidor.app.driver.DriverActivity;
import co.quavidor.app.home.HomeActivity;
import co.quavidor.app.home.NotificationListActivity;
import co.quavidor.app.profile.MyProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log out from the customer home, the profile and the driver home; an ended session (HTTP 403). */
public class LogoutTest extends AppTest {

    @Test
    public void logsOutFromCustomerHome() throws Exception {
        Activity home = loginCustomer();
        logOut(home);
    }

    @Test
    public void logsOutFromProfile() throws Exception {
        Activity home = loginCustomer();
        waitFor(() -> home.findViewById(R.id.profile_settings) != null);
        home.findViewById(R.id.profile_settings).performClick();
        Activity profile = openNext(home);
        assertTrue(profile instanceof MyProfileActivity);
        logOut(profile);
    }

    @Test
    public void logsOutFromDriverHome() throws Exception {
        Activity home = loginDriver();
        assertTrue(home instanceof DriverActivity);
        logOut(home);
    }

    @Test
    public void anUnknownTokenEndsTheSessionOnEachScreen() throws Exception {
        for (Class<? extends Activity> type : new Class[]{HomeActivity.class, DriverActivity.class,
                NotificationListActivity.class, MyProfileActivity.class}) {
            // The preferences are written with commit so they are stored before the screen starts
            // and reads them.
            prefs().edit().putString("access_token", "bogus").putString("user_firstname", "Amina").commit();
            Activity screen = start(type);
            // On the profile screen, the test presses logout and confirms before it expects the
            // session message.
            if (screen instanceof MyProfileActivity) {
                screen.findViewById(R.id.logout).performClick();
                pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            }
            String sessionOut = context().getString(R.string.session_out);
            waitFor(() -> sessionOut.equals(dialogMessage()));
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            assertSplash(screen);
        }
    }

    /** Presses the screen's logout, confirms, and checks the session is over here and in the backend. */
    private void logOut(Activity screen) throws Exception {
        waitFor(() -> screen.findViewById(R.id.logout) != null);
        String token = prefs().getString("access_token", "");
        // The token must work before logging out, so that the 403 at the end shows the logout
        // ended it in the backend.
        assertEquals(200, status(token));
        screen.findViewById(R.id.logout).performClick();
        assertEquals(context().getString(R.string.logout_msg), dialogMessage());
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> next(screen) != null);
        assertSplash(screen);
        assertEquals(403, status(token));
    }

    private static void assertSplash(Activity screen) {
        Intent intent = next(screen);
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // The splash intent must carry FLAG_ACTIVITY_CLEAR_TOP, and every stored preference must
        // be gone.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(prefs().getAll().isEmpty());
    }

    /** The backend's HTTP status for the account asked with this token. */
    private int status(String token) throws Exception {
        // Asks for the account with a Bearer header carrying the token.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/api/account").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        try {
            // getResponseCode returns a 403 as a number and does not throw, unlike reading the
            // response body.
            return c.getResponseCode();
        } finally {
            c.disconnect();
        }
    }
}
