/*
 * Feeds push messages straight into the messaging service and reads what NotificationManager
 * posted. A message whose data has a shipment_id opens the details screen for that shipment, and
 * one without it opens the splash screen. A second test triggers a token refresh and looks for the
 * new token in the log under tag "test".
 */
package co.quavidor.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import co.quavidor.app.firebase.MyFirebaseInstanceIDService;
import co.quavidor.app.firebase.MyFirebaseMessagingService;
import co.quavidor.app.home.RequestDetailsActivity;

import static co.quavidor.app.DriverTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push message becomes a notification that opens its shipment; token refresh. */
public class PushTest extends AppTest {

    @Test
    public void pushPostsANotificationOpeningItsShipmentOrTheStartScreen() throws Exception {
        // Logging in first stores the access token the details screen needs to load the shipment.
        loginCustomer();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("shipment_id", "101"),
                "Shipment update", "QV100101 is out for delivery"));
        // Both messages are read from notification id 0, so the second one takes the first one's
        // place.
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Shipment update", shadowOf(posted).getContentTitle().toString());
        assertEquals("QV100101 is out for delivery", shadowOf(posted).getContentText().toString());
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(RequestDetailsActivity.class.getName(), opens.getComponent().getClassName());
        Activity details = start(opens, RequestDetailsActivity.class);
        // Shipment 101 is shown as " # QV100101" once the details arrive from the backend.
        waitFor(() -> " # QV100101".equals(text(details.getWindow().getDecorView(), R.id.shipment_id)));

        // With an empty data map there is no shipment id, so the notification opens the splash
        // screen instead.
        service.onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap(), "Quavidor", "New rates"));
        opens = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void tokenRefreshHandsTheNewTokenOn() {
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
            // ORing over every entry means neither the order nor other entries under the tag
            // affect the result.
            logged |= item.msg.equals("token " + token);
        }
        assertTrue(logged);
    }
}
