/*
 * Drives the driver's screens against the test backend and checks both what the screen shows and
 * what the backend then stores. A status update follows one pattern: tap a row button, choose
 * entries in the dialog's status and location spinners with pick, and press the positive button.
 * The test then reads back the backend shipment's status, the last entry of its shipment_statuses
 * and its files. Scans are delivered by calling the scanner view's callback, which is read by
 * reflection, so no camera frame is involved. row lays out the list at a fixed size on every call
 * so that the position asked for has a bound view holder.
 */
package co.quavidor.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import co.quavidor.app.driver.DriverShipmentDetails;
import co.quavidor.app.home.RequestDetailsActivity;
import co.quavidor.app.view.ContinuousCaptureActivity;
import co.quavidor.app.view.ScannerPortraitActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The driver's home, the assigned list, shipment details, bulk scanning, scan to open. */
public class DriverTest extends AppTest {

    @Test
    public void homeListsAssignedShipmentsAndUpdatesOneFromItsRow() throws Exception {
        // The home list holds four items: position 0 carries the header buttons that the other
        // tests tap, and positions 1 to 3 hold the three shipments with the highest tracking
        // number first.
        Activity home = loginDriver();
        waitFor(() -> list(home).getAdapter().getItemCount() == 4);
        assertEquals("# QV100103", text(row(home, 1), R.id.trackingNo));
        assertEquals("# QV100101", text(row(home, 3), R.id.trackingNo));
        assertEquals("Pending", text(row(home, 2), R.id.status));

        // Position 2 is QV100102, which is why the backend checks below read that shipment.
        row(home, 2).findViewById(R.id.update).performClick();
        AlertDialog dialog = latestAlert();
        pick(dialog, R.id.statuSpinner, "Out for delivery");
        pick(dialog, R.id.locationSpinner, "Marrakesh");
        ((EditText) dialog.findViewById(R.id.remarks)).setText("Receiver called");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The wait is on the row text; once the row changes, the test checks that the dialog
        // closed and what the backend recorded.
        waitFor(() -> "Out for delivery".equals(text(row(home, 2), R.id.status)));
        assertFalse(dialog.isShowing());
        JsonObject s = backend.shipment("QV100102");
        assertEquals("Out for delivery", s.get("status").getAsString());
        assertEquals("Marrakesh", last(s, "shipment_statuses").get("location").getAsString());
        assertEquals("Receiver called", last(s, "shipment_statuses").get("remarks").getAsString());
        // No signature was attached, so the update leaves the shipment without files.
        assertEquals(0, s.getAsJsonArray("files").size());
        // The notification goes to the shipment's customer account, and its message combines the
        // tracking number, the new status and the location.
        assertEquals("Shipment QV100102 is now Out for delivery at Marrakesh",
                lastNotification("customer@quavidor.test"));
    }

    @Test
    public void assignedListUpdatesOpensDetailsAndCloses() throws Exception {
        Activity home = loginDriver();
        waitFor(() -> list(home).getAdapter() != null);
        row(home, 0).findViewById(R.id.assigned_request).performClick();
        Activity assigned = openNext(home);
        // The assigned screen's list has three items and no header, so position 1 is QV100102,
        // position 2 is QV100101 and position 0 is QV100103.
        waitFor(() -> list(assigned).getAdapter().getItemCount() == 3);

        row(assigned, 1).findViewById(R.id.update).performClick();
        AlertDialog dialog = latestAlert();
        // This dialog fills locationText without any input. The test waits for that before
        // choosing only a status, and the backend then records the prefilled location.
        waitFor(() -> "Marrakesh-Safi".equals(text(dialog.getWindow().getDecorView(), R.id.locationText)));
        pick(dialog, R.id.statuSpinner, "Picked up");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Picked up".equals(backend.shipment("QV100102").get("status").getAsString()));
        assertEquals("Marrakesh-Safi", last(backend.shipment("QV100102"), "shipment_statuses").get("location").getAsString());
        waitFor(() -> "Picked up".equals(text(row(assigned, 1), R.id.status)));

        row(assigned, 0).performClick();
        // The intent is checked before openNext starts the screen.
        assertEquals(DriverShipmentDetails.class.getName(), next(assigned).getComponent().getClassName());
        Activity details = openNext(assigned);
        // The shipment_id text begins with a space and a hash sign.
        assertEquals(" # QV100103", text(details.getWindow().getDecorView(), R.id.shipment_id));

        row(assigned, 2).findViewById(R.id.close).performClick();
        // Closing asks for confirmation first, and the positive button confirms it.
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "closed".equals(text(row(assigned, 2), R.id.status)));
        assertEquals("closed", backend.shipment("QV100101").get("status").getAsString());
    }

    @Test
    public void detailsPostsAStatusWithADrawnSignature() throws Exception {
        Activity home = loginDriver();
        waitFor(() -> list(home).getAdapter().getItemCount() == 4);
        row(home, 3).performClick();
        Activity details = openNext(home);
        assertEquals(" # QV100101", text(details.getWindow().getDecorView(), R.id.shipment_id));
        // The address is laid out as the street, then "city,state" with no space after the comma,
        // then "country - postcode".
        assertEquals("4 Avenue Hassan II\nRabat,Rabat-Sale-Kenitra\nMorocco - 10000",
                text(details.getWindow().getDecorView(), R.id.receiver_address));
        details.findViewById(R.id.update).performClick();
        AlertDialog dialog = latestAlert();
        pick(dialog, R.id.statuSpinner, "Delivered");
        pick(dialog, R.id.locationSpinner, "Rabat");

        dialog.findViewById(R.id.uploadSignature).performClick();
        Intent signing = next(details);
        Activity signature = openNext(details);
        View pad = signature.findViewById(R.id.signature_pad);
        // Draws one stroke. It goes down at (20,20), makes ten moves of 15 right and 8 down each,
        // and ends at (170,100), since the tenth move gives 20+150 and 20+80. It is lifted at the
        // same point 120 ms after it starts.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 20 + 15 * i, 20 + 8 * i, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 170, 100, 0));
        signature.findViewById(R.id.save).performClick();
        // Save finishes the signature screen. Robolectric does not route results between
        // activities, so the test passes the result to details itself.
        assertTrue(signature.isFinishing());
        shadowOf(details).receiveResult(signing, shadowOf(signature).getResultCode(), shadowOf(signature).getResultIntent());
        // After the result arrives, the dialog's uploadSignature view shows the saved image name.
        assertTrue(text(dialog.getWindow().getDecorView(), R.id.uploadSignature).endsWith(".jpg"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A successful update finishes the details screen with RESULT_OK.
        waitFor(details::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        JsonObject s = backend.shipment("QV100101");
        assertEquals("Delivered", s.get("status").getAsString());
        JsonArray files = s.getAsJsonArray("files");
        assertEquals(1, files.size());
        String path = files.get(0).getAsString();
        // The upload sits in a directory named after the shipment's id, 101.
        assertTrue(path, path.startsWith("api/uploads/101/") && path.endsWith(".jpg"));
        byte[] jpeg = backend.file(path);
        // The stored bytes must begin with 0xFF 0xD8, the start-of-image marker of every JPEG.
        assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    }

    @Test
    public void bulkUpdateByContinuousScanning() throws Exception {
        // The camera permission is granted before the scanner screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Any data source gets an empty MediaInfo, so the shadow player has something to prepare
        // when the scanner beeps.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the host plays the beep
        Activity home = loginDriver();
        waitFor(() -> list(home).getAdapter() != null);
        row(home, 0).findViewById(R.id.bulk_scan_shipment).performClick();
        AlertDialog dialog = latestAlert();
        pick(dialog, R.id.statuSpinner, "Out for delivery");
        pick(dialog, R.id.locationSpinner, "Rabat");
        // Confirming starts the continuous scanner with the chosen status and location, and the
        // dialog closes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        ContinuousCaptureActivity scanner = (ContinuousCaptureActivity) openNext(home);
        DecoratedBarcodeView view = scanner.findViewById(R.id.barcode_scanner);
        // The callback field is private. Calling barcodeResult on it directly stands in for a
        // decoded frame.
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(scan("QV100101"));
        waitFor(() -> "QV100101".equals(text(scanner.getWindow().getDecorView(), R.id.shipemnt_updated_id)));
        callback.barcodeResult(scan("QV999999"));
        // An unknown tracking number raises a "not found" dialog, and the test dismisses it before
        // the next scan.
        waitFor(() -> dialogMessage().startsWith("Shipment QV999999 not found"));
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        callback.barcodeResult(scan("QV100103"));
        waitFor(() -> "QV100103".equals(text(scanner.getWindow().getDecorView(), R.id.shipemnt_updated_id)));

        // Only the two scanned shipments take the bulk status and location. QV100102 was never
        // scanned and stays Pending.
        for (String no : new String[]{"QV100101", "QV100103"}) {
            assertEquals("Out for delivery", backend.shipment(no).get("status").getAsString());
            assertEquals("Rabat", last(backend.shipment(no), "shipment_statuses").get("location").getAsString());
        }
        assertEquals("Pending", backend.shipment("QV100102").get("status").getAsString());
    }

    @Test
    public void scanningWithoutASignatureAndAnEmptyReply() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        loginDriver();
        // Starts the scanner directly with the extras the bulk dialog would pass. The remarks are
        // empty, mark_as_paid is "no" and no signature is given.
        ContinuousCaptureActivity scanner = start(new Intent(context(), ContinuousCaptureActivity.class)
                .putExtra("location", "Rabat").putExtra("status", "Delivered").putExtra("remarks", "")
                .putExtra("mark_as_paid", "no"), ContinuousCaptureActivity.class);
        DecoratedBarcodeView view = scanner.findViewById(R.id.barcode_scanner);
        BarcodeCallback callback = ReflectionHelpers.getField(view.getBarcodeView(), "callback");
        callback.barcodeResult(scan("QV100101"));
        waitFor(() -> "QV100101".equals(text(scanner.getWindow().getDecorView(), R.id.shipemnt_updated_id)));
        assertEquals("Delivered", backend.shipment("QV100101").get("status").getAsString());
        // Without a signature the update stores no file.
        assertEquals(0, backend.shipment("QV100101").getAsJsonArray("files").size());

        // After answerEmpty, the second scan is expected to end in the error handling that
        // waitForApiError waits for.
        answerEmpty();
        callback.barcodeResult(scan("QV100103"));
        waitForApiError();
    }

    @Test
    public void scannedTrackingNumberOpensItsShipment() throws Exception {
        Activity home = loginDriver();
        waitFor(() -> list(home).getAdapter() != null);
        row(home, 0).findViewById(R.id.scan_shipment).performClick();
        // Here the scanner is started with getNextStartedActivity, not for a result, and this call
        // consumes the recorded intent.
        Intent scanning = shadowOf(home).getNextStartedActivity();
        assertEquals(ScannerPortraitActivity.class.getName(), scanning.getComponent().getClassName());

        // CaptureManager.resultIntent builds the same reply intent a zxing scan screen returns.
        // Handing it back with RESULT_OK makes home open the scanned shipment.
        shadowOf(home).receiveResult(scanning, Activity.RESULT_OK, CaptureManager.resultIntent(scan("QV100102"), null));
        assertEquals(RequestDetailsActivity.class.getName(), next(home).getComponent().getClassName());
        Activity details = openNext(home);
        waitFor(() -> " # QV100102".equals(text(details.getWindow().getDecorView(), R.id.shipment_id)));
    }

    private static BarcodeResult scan(String code) {
        // Only the decoded text and the CODE_128 format are set. The raw bytes, result points and
        // source image are left null.
        return new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null);
    }

    static RecyclerView list(Activity activity) {
        // Both the home screen and the assigned screen use the same shipment_list id, so this
        // works on either.
        return activity.findViewById(R.id.shipment_list);
    }

    /** The row at this position of the screen's list, scrolled into view. */
    static View row(Activity activity, int position) {
        RecyclerView list = list(activity);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        // Scrolling to the position and then measuring and laying out at 480x800 binds the
        // position before it is looked up.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        // Unlike the helper in CustomerScreens, this one casts straight to TextView and does not
        // handle a TextInputLayout.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Chooses an entry of one of the status dialog's spinners, as the user does in its popup. */
    private static void pick(AlertDialog dialog, int spinner, String value) throws Exception {
        // Each spinner entry is rendered through the adapter's getView and matched on its
        // spinnertext. Once an entry matches, the test waits for the dialog's statuText or
        // locationText to show the choice. If no entry matches, the loop falls through to the
        // AssertionError.
        Spinner s = dialog.findViewById(spinner);
        for (int i = 0; i < s.getCount(); i++) {
            if (value.equals(text(s.getAdapter().getView(i, null, s), R.id.spinnertext))) {
                s.setSelection(i);
                int text = spinner == R.id.statuSpinner ? R.id.statuText : R.id.locationText;
                waitFor(() -> value.equals(text(dialog.getWindow().getDecorView(), text)));
                return;
            }
        }
        throw new AssertionError(value + " not offered");
    }

    private static JsonObject last(JsonObject o, String array) {
        JsonArray a = o.getAsJsonArray(array);
        // On an empty array this throws, because the index becomes -1.
        return a.get(a.size() - 1).getAsJsonObject();
    }

    private String lastNotification(String email) {
        java.util.List<JsonObject> list = backend.notifications(email);
        // Takes the last notification in the backend's list for that account.
        return list.get(list.size() - 1).get("message").getAsString();
    }
}
