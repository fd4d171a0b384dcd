/*
 * Opens the notification list from the customer's home and checks that the shown messages match
 * the backend's notifications for that account.
 */
package co.quavidor.app;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import co.quavidor.app.home.NotificationListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The notification list shows the backend's notifications for the user. */
public class NotificationTest extends AppTest {

    @Test
    public void listsTheUsersNotificationsFromHome() throws Exception {
        Activity home = loginCustomer();
        waitFor(() -> home.findViewById(R.id.notification_link) != null);
        home.findViewById(R.id.notification_link).performClick();
        Activity screen = openNext(home);
        assertTrue(screen instanceof NotificationListActivity);
        RecyclerView list = screen.findViewById(R.id.notification_listview);
        List<JsonObject> expected = backend.notifications("customer@quavidor.test");
        // Messages are compared as sets, so the row order does not matter. Each row must also show
        // a non-empty date.
        waitFor(() -> list.getChildCount() == expected.size());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.message)).getText().toString());
            assertTrue(((TextView) list.getChildAt(i).findViewById(R.id.date)).getText().length() > 0);
        }
        Set<String> sent = new HashSet<>();
        for (JsonObject notification : expected) sent.add(notification.get("message").getAsString());
        assertEquals(sent, shown);
    }
}
