/*
 * Runs the customer's forms against the test backend: the pickup request wizard, the pre-alert
 * variant of that wizard, adding a product, and editing a request. The wizard tests find each
 * pager page by its fragment tag, fill fields through the CustomerScreens helpers and press each
 * page's next. They then read the new shipment back from the backend under id 105. The
 * details-based tests start the details screen for shipment 102 and open a child screen from it.
 * returnTo hands that child's result back, because Robolectric does not deliver results by itself.
 */
package co.quavidor.app;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;

import co.quavidor.app.home.RequestDetailsActivity;
import co.quavidor.app.pickuprequest.AddPickupRequestActivity;
import co.quavidor.app.pickuprequest.AddProductActivity;
import co.quavidor.app.pickuprequest.EditPickupRequest;
import co.quavidor.app.utils.Constants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pickup request and pre-alert wizards, adding a product, editing a request. */
public class PickupRequestTest extends CustomerScreens {

    /** The page of the wizard at this position, as its pager shows it. */
    private static View page(AddPickupRequestActivity wizard, int position) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". A page the
        // pager has not created yet gives null here.
        return wizard.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.request_pager + ":" + position).getView();
    }

    private static AddPickupRequestActivity wizard(Activity home) throws Exception {
        click(home, R.id.createRequest);
        AddPickupRequestActivity wizard = (AddPickupRequestActivity) openNext(home);
        // Runs posted work so that the pager has created its pages before the test looks them up.
        idle();
        return wizard;
    }

    /**
     * Country is always "Morocco" and state is the city plus " region", so "Tangier" becomes
     * "Tangier region".
     */
    private static void address(View page, String name, String phone, String street, String city, String code) {
        fill(page, R.id.name, name);
        fill(page, R.id.phone, phone);
        fill(page, R.id.streeaddress, street);
        fill(page, R.id.country, "Morocco");
        fill(page, R.id.state, city + " region");
        fill(page, R.id.city, city);
        fill(page, R.id.pincode, code);
    }

    private static void product(View row, String name, String quantity, String weight, String value) {
        fill(row, R.id.description, name);
        fill(row, R.id.quantity, quantity);
        fill(row, R.id.weight, weight);
        fill(row, R.id.value, value);
    }

    private static JsonObject product(JsonObject shipment, int index) {
        return shipment.getAsJsonArray("products").get(index).getAsJsonObject();
    }

    @Test
    public void createsAPickupRequestThroughTheWizard() throws Exception {
        AddPickupRequestActivity wizard = wizard(home());
        assertEquals(4, ((ViewPager) wizard.findViewById(R.id.request_pager)).getAdapter().getCount());
        View sender = page(wizard, 0);
        sender.findViewById(R.id.addressbook).performClick();
        // The address book opens in a dialog. Tapping done on its first row copies that address
        // into the sender page.
        rows(shownDialog().findViewById(R.id.addresslist)).get(0).findViewById(R.id.done).performClick();
        assertEquals("12 Rue des Fleurs", text(sender, R.id.streeaddress));
        sender.findViewById(R.id.next).performClick();
        assertEquals("Receiver Information", text(wizard, R.id.title));

        View receiver = page(wizard, 1);
        address(receiver, "Hamza Idrissi", "0655555555", "9 Rue Tarik", "Tangier", "90000");
        fill(receiver, R.id.email, "hamza@quavidor.test");
        receiver.findViewById(R.id.next).performClick();

        View products = page(wizard, 2);
        // Totals are typed by hand: 2 × 100 gives 200 here, and 1 × 300 gives 300 for the second
        // row.
        product(products, "Lamp", "2", "1.5", "100");
        fill(products, R.id.total, "200");
        products.findViewById(R.id.addProduct).performClick();
        // addProduct adds the second product row as the first child of additionallayout.
        View second = ((ViewGroup) products.findViewById(R.id.additionallayout)).getChildAt(0);
        product(second, "Rug", "1", "4", "300");
        fill(second, R.id.total, "300");
        products.findViewById(R.id.next).performClick();
        assertEquals("Shipment Information", text(wizard, R.id.title));

        // The last page is left untouched, so the mode and timeslot checked below come from its
        // defaults.
        page(wizard, 3).findViewById(R.id.next).performClick();
        waitFor(() -> "Request created successfully".equals(dialogMessage()));
        JsonObject created = backend.shipment("105");
        assertEquals("Amina Benali", created.get("sender_name").getAsString());
        assertEquals("12 Rue des Fleurs", created.get("sender_street_address").getAsString());
        assertEquals("Tangier", created.get("receiver_city").getAsString());
        assertEquals("Road", created.get("mode").getAsString());
        assertEquals("09:00 - 12:00", created.get("timeslot").getAsString());
        assertEquals(2, created.getAsJsonArray("products").size());
        assertEquals("Rug", product(created, 1).get("name").getAsString());
        // The weight is the sum of the row weights, 1.5 + 4 = 5.5. It is not multiplied by the
        // quantities, which would give 3 + 4 = 7.
        assertEquals("5.5", created.get("weight").getAsString());
        ok();
        // After OK, the wizard starts a screen with the new shipment id and finishes.
        assertEquals("105", next(wizard).getStringExtra("shipment_id"));
        assertTrue(wizard.isFinishing());
    }

    @Test
    public void createsAPreAlertWithItsReceipt() throws Exception {
        // A business type of "2" turns the wizard into the pre-alert form. The home button and the
        // first page title change with it.
        backend.company().getAsJsonObject("business").addProperty("type", "2");
        storageFile("receipt.pdf", "%PDF receipt");
        // The permissions are denied first so that tapping the file button has to request them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Constants.PERMISSIONS_LIST);
        Activity home = home();
        assertEquals("Create Pre-Alert", text(home, R.id.createRequest));
        AddPickupRequestActivity wizard = wizard(home);
        assertEquals("Purchase Information", text(wizard, R.id.title));

        View purchase = page(wizard, 0);
        fill(purchase, R.id.vendorname, "Atlas Store");
        fill(purchase, R.id.couriername, "Global Express");
        fill(purchase, R.id.trackingno, "GX777");
        purchase.findViewById(R.id.date).performClick();
        ((DatePickerDialog) shownDialog()).updateDate(2024, 4, 5);
        ok();
        purchase.findViewById(R.id.file).performClick();
        // Robolectric records a permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(wizard).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(wizard).getLastRequestedPermission();
        // No prompt is shown and no callback is made, so the test grants the permissions and calls
        // onRequestPermissionsResult itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        wizard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNotNull("the file browser opens", shadowOf(wizard).peekNextStartedActivityForResult());
        pick(wizard, browser(wizard), "receipt.pdf");
        purchase.findViewById(R.id.next).performClick();

        View row = ((ViewGroup) page(wizard, 1).findViewById(R.id.additionallayout)).getChildAt(0);
        product(row, "Watch", "2", "0.3", "150");
        fill(row, R.id.tax, "20");
        // The total is computed on screen: 2 × 150 + 20 tax = 320, shown as "320.0".
        assertEquals("320.0", text(row, R.id.total));
        page(wizard, 1).findViewById(R.id.next).performClick();
        // The third page needs no input.
        page(wizard, 2).findViewById(R.id.next).performClick();
        View delivery = page(wizard, 3);
        address(delivery, "Amina Benali", "0612345678", "12 Rue des Fleurs", "Casablanca", "20000");
        delivery.findViewById(R.id.next).performClick();

        waitFor(() -> "Request created successfully".equals(dialogMessage()));
        JsonObject created = backend.shipment("105");
        JsonObject preAlert = created.getAsJsonObject("pre_alert");
        assertEquals("Atlas Store", preAlert.get("vendor_name").getAsString());
        assertEquals("GX777", preAlert.get("courier_number").getAsString());
        assertEquals("2024-05-05", preAlert.get("purchase_date").getAsString());
        assertEquals("20", product(created, 0).get("tax").getAsString());
        assertEquals("320.0", product(created, 0).get("total").getAsString());
        JsonArray files = created.getAsJsonArray("files");
        assertTrue(files.get(0).getAsString().endsWith(".pdf"));
        // The uploaded receipt must match, byte for byte, the content storageFile wrote.
        assertArrayEquals("%PDF receipt".getBytes(StandardCharsets.UTF_8), backend.file(files.get(0).getAsString()));
    }

    private RequestDetailsActivity details() throws Exception {
        // home() logs in first; the details screen is then started directly for shipment 102.
        home();
        RequestDetailsActivity details = start(new Intent(context(), RequestDetailsActivity.class)
                .putExtra("shipment_id", "102"), RequestDetailsActivity.class);
        waitFor(() -> text(details, R.id.shipment_id).equals(" # QV100102"));
        return details;
    }

    /** Gives the result of a screen the details screen opened back to it. */
    private static void returnTo(Activity details, Activity done) {
        // Pops the intent that details started for a result and replays the finished screen's code
        // and data into details.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent,
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void addsAProductToAShipment() throws Exception {
        RequestDetailsActivity details = details();
        click(details, R.id.add_product);
        AddProductActivity add = start(next(details), AddProductActivity.class);
        product(root(add), "Stamp", "3", "0.1", "5");
        // The total is typed by hand as 3 × 5 = 15.
        type(add, R.id.total, "15");
        click(add, R.id.add);
        waitFor(() -> "Product Stamp added to QV100102".equals(dialogMessage()));
        // Shipment 102 starts with one product, so the new one is at index 1.
        assertEquals("15", product(backend.shipment("102"), 1).get("total").getAsString());
        ok();
        assertTrue(add.isFinishing());
        returnTo(details, add);
        // After the result comes back, details shows two product rows.
        waitFor(() -> ((ViewGroup) details.findViewById(R.id.productlayout)).getChildCount() == 2);
    }

    @Test
    public void editsARequestsSenderAndReceiver() throws Exception {
        RequestDetailsActivity details = details();
        click(details, R.id.receiver_edit);
        EditPickupRequest edit = start(next(details), EditPickupRequest.class);
        assertEquals("Salma Idrissi", text(edit, R.id.receiver_name));
        type(edit, R.id.name, "Amina B.");
        type(edit, R.id.receiver_city, "Agadir");
        click(edit, R.id.update);
        waitFor(() -> "Shipment QV100102 updated".equals(dialogMessage()));
        assertEquals("Amina B.", backend.shipment("102").get("sender_name").getAsString());
        assertEquals("Agadir", backend.shipment("102").get("receiver_city").getAsString());
        // The untouched receiver phone keeps its stored value.
        assertEquals("0634567890", backend.shipment("102").get("receiver_phone").getAsString());
        ok();
        returnTo(details, edit);
        waitFor(() -> text(details, R.id.sender_name).equals("Amina B."));
        // The receiver address shows the new city in the "city,state" form.
        assertTrue(text(details, R.id.receiver_address).contains("Agadir,Marrakesh-Safi"));
    }

    @Test
    public void editEndsTheWaitOnAnEmptyReply() throws Exception {
        RequestDetailsActivity details = details();
        click(details, R.id.receiver_edit);
        EditPickupRequest edit = start(next(details), EditPickupRequest.class);
        // The update that follows is expected to end in the error handling that waitForApiError
        // waits for.
        answerEmpty();
        click(edit, R.id.update);
        waitForApiError();
    }

    @Test
    public void formsNameTheMissingOrInvalidField() throws Exception {
        AddPickupRequestActivity wizard = wizard(home());
        View sender = page(wizard, 0);
        // Fields are checked in order, one error per press: the name first, then a phone that is
        // too short (5 digits fail, 10 pass), then an email without an at sign. The page stays on
        // Sender Information.
        sender.findViewById(R.id.next).performClick();
        assertEquals("Enter name", error(sender, R.id.name).toString());
        fill(sender, R.id.name, "Amina");
        fill(sender, R.id.phone, "06123");
        sender.findViewById(R.id.next).performClick();
        assertEquals("Enter valid no", error(sender, R.id.phone).toString());
        fill(sender, R.id.phone, "0612345678");
        fill(sender, R.id.email, "amina-at-home");
        sender.findViewById(R.id.next).performClick();
        assertEquals("Enter valid email", error(sender, R.id.email).toString());
        assertEquals("Sender Information", text(wizard, R.id.title));

        // Here shipmentId is passed as an int extra.
        AddProductActivity add = start(new Intent(context(), AddProductActivity.class).putExtra("shipmentId", 102),
                AddProductActivity.class);
        type(add, R.id.description, "Stamp");
        type(add, R.id.quantity, "1");
        click(add, R.id.add);
        // The missing-weight error is read from the TextInputLayout itself, not from its EditText
        // as the error helper does. No product is added.
        assertEquals("Enter weight", ((TextInputLayout) add.findViewById(R.id.weight)).getError().toString());
        assertFalse(add.isFinishing());
        assertEquals(1, backend.shipment("102").getAsJsonArray("products").size());
    }
}
