package co.quavidor.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import co.quavidor.app.attachfiles.FileSelectionActivity;
import co.quavidor.app.home.RequestDetailsActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shipment's details, its products, comments and documents. */
public class ShipmentDetailsTest extends CustomerScreens {

    /**
     * Logs in and opens a shipment's details, once it has loaded: by its id as the shipment list
     * does, or, when the id given is the tracking number, as the search and the scanner do.
     */
    private RequestDetailsActivity open(String id, String trackingNo) throws Exception {
        loginCustomer();
        RequestDetailsActivity details = start(new Intent(context(), RequestDetailsActivity.class)
                .putExtra("shipment_id", id).putExtra("isTrackingNo", "" + id.equals(trackingNo)), RequestDetailsActivity.class);
        waitFor(() -> text(details, R.id.shipment_id).equals(" # " + trackingNo));
        return details;
    }

    private static ViewGroup section(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void showsTheShipment() throws Exception {
        RequestDetailsActivity details = open("101", "QV100101");
        assertEquals("3.5 kg", text(details, R.id.weight));
        assertEquals("In transit", text(details, R.id.status));
        assertEquals("12 Rue des Fleurs\nCasablanca,Casablanca-Settat\nMorocco - 20000", text(details, R.id.sender_address));
        ViewGroup products = section(details, R.id.productlayout);
        assertEquals(2, products.getChildCount());
        assertEquals("Ceramic vase", text(products.getChildAt(0), R.id.description));
        assertEquals("250 DH", text(products.getChildAt(0), R.id.value));
        assertEquals(3, section(details, R.id.status_content_layout).getChildCount());
        assertEquals("40.0 DH", text(details, R.id.totalCharges));
        ViewGroup comments = section(details, R.id.comments_layout);
        assertEquals("Amina Benali", text(comments.getChildAt(0), R.id.name));
        assertEquals("Admin", text(comments.getChildAt(1), R.id.name));
        // more than one status: the shipment can no longer be edited
        assertEquals(View.GONE, details.findViewById(R.id.sender_edit).getVisibility());
        assertEquals(View.GONE, products.getChildAt(0).findViewById(R.id.edit).getVisibility());
    }

    @Test
    public void editsAProduct() throws Exception {
        RequestDetailsActivity details = open("102", "QV100102");
        section(details, R.id.productlayout).getChildAt(0).findViewById(R.id.edit).performClick();
        View form = shownDialog().findViewById(R.id.description).getRootView();
        fill(form, R.id.description, "Signed contract");
        fill(form, R.id.quantity, "2");
        ok();
        waitFor(() -> text(section(details, R.id.productlayout).getChildAt(0), R.id.description).equals("Signed contract"));
        assertEquals(2, backend.shipment("102").getAsJsonArray("products").get(0).getAsJsonObject().get("quantity").getAsInt());
    }

    @Test
    public void deletesAProduct() throws Exception {
        RequestDetailsActivity details = open("102", "QV100102");
        section(details, R.id.productlayout).getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals("Are you sure to delete this product", dialogMessage());
        ok();
        waitFor(() -> section(details, R.id.productlayout).getChildCount() == 0);
        assertEquals(0, backend.shipment("102").getAsJsonArray("products").size());
    }

    @Test
    public void addsAComment() throws Exception {
        RequestDetailsActivity details = open("QV100101", "QV100101");
        click(details, R.id.add_comments);
        Dialog dialog = shownDialog();
        ok();
        assertEquals("Enter comment", error(dialog.getWindow().getDecorView(), R.id.comment).toString());
        fill(dialog.getWindow().getDecorView(), R.id.comment, "Leave it with the neighbour");
        ok();
        waitFor(() -> section(details, R.id.comments_layout).getChildCount() == 3);
        assertEquals("Leave it with the neighbour", text(section(details, R.id.comments_layout).getChildAt(2), R.id.comment));
        assertEquals("Leave it with the neighbour",
                backend.shipment("101").getAsJsonArray("comments").get(2).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void anEmptyReplyEndsTheWait() throws Exception {
        RequestDetailsActivity details = open("101", "QV100101");
        answerEmpty();
        click(details, R.id.add_comments);
        fill(shownDialog().getWindow().getDecorView(), R.id.comment, "Call first");
        ok();
        waitForApiError();
    }

    @Test
    public void uploadsADocumentPickedInTheFileBrowser() throws Exception {
        storageFile("invoice.pdf", "%PDF-1.4 invoice");
        RequestDetailsActivity details = open("101", "QV100101");
        click(details, R.id.add_document);
        pick(details, browser(details), "invoice.pdf");
        assertEquals("Are you sure to upload this document", dialogMessage());
        ok();
        waitFor(() -> section(details, R.id.document_content_layout).getChildCount() == 1);
        JsonArray files = backend.shipment("101").getAsJsonArray("files");
        String path = files.get(0).getAsString();
        assertTrue(path, path.matches("api/uploads/101/file_attachment\\d+\\.pdf"));
        assertArrayEquals("%PDF-1.4 invoice".getBytes(StandardCharsets.UTF_8), backend.file(path));
        assertEquals(path.substring("api/uploads/101/".length()),
                text(section(details, R.id.document_content_layout).getChildAt(0), R.id.fileName));
    }

    @Test
    public void fileBrowserReturnsOnlyUploadableTypes() throws Exception {
        storageFile("notes.txt", "plain text");
        storageFile("Photo.JPG", "jpeg");
        RequestDetailsActivity details = open("101", "QV100101");
        click(details, R.id.add_document);
        FileSelectionActivity browser = browser(details);
        pick(details, browser, "notes.txt");
        assertFalse(browser.isFinishing());
        assertEquals("File not supported to upload !!", ShadowToast.getTextOfLatestToast());
        pick(details, browser, "Photo.JPG");
        assertTrue(browser.isFinishing());
        assertTrue(shadowOf(browser).getResultIntent().getStringExtra("SelectedPath").endsWith("/Photo.JPG"));
        assertEquals("Are you sure to upload this document", dialogMessage());
    }

    @Test
    public void opensADocumentInTheViewer() throws Exception {
        backend.shipment("101").getAsJsonArray("files").add("api/uploads/101/receipt.jpg");
        RequestDetailsActivity details = open("101", "QV100101");
        View row = section(details, R.id.document_content_layout).getChildAt(0);
        assertEquals("receipt.jpg", text(row, R.id.fileName));
        row.findViewById(R.id.showImage).performClick();
        WebView viewer = shownDialog().findViewById(R.id.pdfViewver);
        assertTrue(shadowOf(viewer).getLastLoadedUrl().endsWith("/api/uploads/101/receipt.jpg"));
    }

    @Test
    public void showsTheBackendsMessageForAnUnknownShipment() throws Exception {
        loginCustomer();
        RequestDetailsActivity details = start(new Intent(context(), RequestDetailsActivity.class)
                .putExtra("shipment_id", "QV999999").putExtra("isTrackingNo", "true"), RequestDetailsActivity.class);
        waitFor(() -> "Shipment QV999999 not found".equals(dialogMessage()));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
    }
}
