package co.quavidor.app;

import android.app.Activity;

import org.junit.Test;

import co.quavidor.app.account.LoginActivity;
import co.quavidor.app.driver.DriverActivity;
import co.quavidor.app.home.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher loads the company settings and routes to the login or the user's home. */
public class StartupTest extends AppTest {

    @Test
    public void loadsSettingsAndOpensLoginWithoutSession() throws Exception {
        final SplashActivity splash = start(SplashActivity.class);
        waitFor(() -> next(splash) != null);
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(prefs().getString("shipping_mode", "").contains("shipping_mode"));
        assertTrue(prefs().getString("weight", "").contains("weight"));
        assertTrue(!prefs().getString("business_type", "").isEmpty());
    }

    @Test
    public void routesAStoredSessionByRole() throws Exception {
        Activity home = loginCustomer();
        assertTrue(home instanceof HomeActivity);
        SplashActivity splash = start(SplashActivity.class);
        waitFor(() -> next(splash) != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        prefs().edit().putString("user_role", "driver").commit();
        SplashActivity again = start(SplashActivity.class);
        waitFor(() -> next(again) != null);
        assertEquals(DriverActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
