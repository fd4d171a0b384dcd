package co.quavidor.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SwitchCompat;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import co.quavidor.app.gpstracker.TrackerService;

import static co.quavidor.app.DriverTest.list;
import static co.quavidor.app.DriverTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home header's tracking switch runs the tracker, whose GPS fixes reach the account. */
public class TrackingTest extends AppTest {

    @Test
    public void switchRunsTheTrackerWhileOnAndItsFixesReachTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity home = loginCustomer();
        waitFor(() -> list(home).getAdapter() != null);
        SwitchCompat tracking = row(home, 0).findViewById(R.id.track_location);
        assertFalse(tracking.isChecked());

        tracking.performClick();
        assertTrue(tracking.isChecked());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TrackerService.class.getName(), started.getComponent().getClassName());
        ServiceController<TrackerService> tracker = Robolectric.buildService(TrackerService.class, started).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.5731);
        fix.setLongitude(-7.5898);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);
        JsonObject account = backend.account("customer@quavidor.test");
        waitFor(() -> account.has("_latitude"));
        assertEquals(33.5731, account.get("_latitude").getAsDouble(), 1e-9);
        assertEquals(-7.5898, account.get("_longitude").getAsDouble(), 1e-9);

        tracking.performClick();
        assertFalse(tracking.isChecked());
        assertEquals(TrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        tracker.destroy();
        assertTrue(shadowOf(gps).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }
}
