/*
 * Checks the customer's home against the test backend. The header row of the home list shows the
 * profile and two counts, a refresh reloads the account, and the search box opens the details of a
 * tracking number. A second test covers the list of the customer's own shipments, its search, and
 * opening one of its rows.
 */
package co.quavidor.app;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import co.quavidor.app.home.HomeActivity;
import co.quavidor.app.home.MyShipmentActivity;
import co.quavidor.app.home.RequestDetailsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The customer's home and the list of their shipments. */
public class HomeTest extends CustomerScreens {

    private static View header(Activity home) {
        // On the home list, the profile header is the first laid-out row.
        return rows(home.findViewById(R.id.shipment_list)).get(0);
    }

    @Test
    public void homeShowsProfileAndCountsRefreshesAndSearches() throws Exception {
        HomeActivity home = home();
        View header = header(home);
        assertEquals("Amina Benali", text(header, R.id.userName));
        assertEquals("customer@quavidor.test", text(header, R.id.email));
        assertEquals("4", text(header, R.id.assigned_request_count));
        assertEquals("2", text(header, R.id.notification_count));

        // The first name is changed only in the backend, so the new header text proves the screen
        // reloaded the account.
        backend.account("customer@quavidor.test").addProperty("firstname", "Aminata");
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeRefresh);
        // The refresh listener sits in a private field. The test sets refreshing and calls
        // onRefresh directly to stand in for a pull, then waits for the screen to clear the
        // spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        assertEquals("Aminata Benali", text(header(home), R.id.userName));

        click(home, R.id.search);
        click(home, R.id.searchclick);
        // An empty search shows an error on the field and starts no screen.
        assertEquals("Enter tracking no", error(root(home), R.id.shipemnt_search).toString());
        assertNull(next(home));
        type(home, R.id.shipemnt_search, "QV100102");
        click(home, R.id.searchclick);
        RequestDetailsActivity details = (RequestDetailsActivity) openNext(home);
        waitFor(() -> text(details, R.id.shipment_id).equals(" # QV100102"));
        assertEquals("Salma Idrissi", text(details, R.id.receiver_name));
    }

    @Test
    public void myShipmentsListsSearchesAndOpensOne() throws Exception {
        Activity home = home();
        header(home).findViewById(R.id.my_shipments).performClick();
        MyShipmentActivity shipments = (MyShipmentActivity) openNext(home);
        RecyclerView list = shipments.findViewById(R.id.shipment_list);
        waitFor(() -> list.getAdapter() != null);
        List<View> rows = rows(list);
        assertEquals(4, rows.size());
        // This list holds four rows with the highest tracking number first, so row 1 is QV100103.
        assertEquals("QV100104", text(rows.get(0), R.id.trackingno));
        assertEquals("Omar Tazi", text(rows.get(1), R.id.receiver_name));
        assertEquals("Paid", text(rows.get(1), R.id.payment_status));

        click(shipments, R.id.search);
        type(shipments, R.id.shipemnt_search, "QV100101");
        click(shipments, R.id.searchclick);
        RequestDetailsActivity found = (RequestDetailsActivity) openNext(shipments);
        waitFor(() -> text(found, R.id.shipment_id).equals(" # QV100101"));

        // The rows were captured before the search, and tapping row 1 opens QV100103.
        rows.get(1).performClick();
        RequestDetailsActivity opened = (RequestDetailsActivity) openNext(shipments);
        waitFor(() -> text(opened, R.id.shipment_id).equals(" # QV100103"));
        assertEquals("Delivered", text(opened, R.id.status));
    }
}
