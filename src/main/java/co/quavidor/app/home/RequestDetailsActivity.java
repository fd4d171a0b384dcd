/*
 * Shows one shipment's details and lets the user change it. onCreate reads the shipment id or
 * tracking number from the intent and starts a fetch. Every server call goes through callNetwork
 * with a request type (1 fetch, 2 delete product, 3 update product, 4 upload file, 5 add comment).
 * Replies come back through netowrkCallback, then parseJson, then onParsingResult, where type 1
 * redraws the screen through updateShipmentDetails. Types 2 to 5 end in a new type 1 fetch. The
 * cached Shipments object, the shared progress dialog and the edit-lock flag tie the screens,
 * dialogs and callbacks together.
 */
package co.quavidor.app.home;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.attachfiles.FileSelectionActivity;
import co.quavidor.app.network.INetworkCommunicator;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.Comments;
import co.quavidor.app.parser.Products;
import co.quavidor.app.parser.Response;
import co.quavidor.app.parser.ShipmentCharges;
import co.quavidor.app.parser.ShipmentStatus;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.pickuprequest.AddProductActivity;
import co.quavidor.app.pickuprequest.EditPickupRequest;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParser;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Acts as its own click listener, JSON-parse receiver and network receiver, so the
 * NetworkController and JsonParserController instances it creates report straight back into this
 * activity.
 */
public class RequestDetailsActivity extends AppCompatActivity implements View.OnClickListener, IJsonParserGUI, INetworkGUI {


    Toolbar toolbar;
    ActionBar actionBar;

    /**
     * A single non-cancelable progress dialog serves every request type. callNetwork shows it, and
     * onParsingResult or netowrkErrorCallback dismisses it.
     */
    ProgressDialog progressDialog = null;

    /**
     * Starts as "0" and is replaced from the intent extra, then by the id of the loaded shipment.
     * It is built into the fetch, upload and comment URLs and is also used to cut document paths
     * into file names.
     */
    String shipment_Id = "0";
    /**
     * Picks the tracking-number fetch URL instead of the id URL in callNetwork. It is set only
     * when the extra equals "true", ignoring case, and cleared once the shipment has loaded.
     */
    boolean isTrackingNo = false;

    /**
     * The last successfully fetched shipment. It stays null until the first type 1 reply succeeds,
     * so edit screens opened before then get an empty bundle.
     */
    Shipments shipments;

    TextView senderEdit = null;
    TextView receiverEdit = null;

    TextView addDocument = null;
    TextView addProduct = null;
    TextView addComment = null;
    CardView purchaseCard = null;
    CardView senderDetailsCard = null;

    /**
     * Read by createProduct to hide each row's edit and delete icons. Once updateShipmentDetails
     * clears it, it stays false for the life of the activity, because nothing here sets it back.
     */
    Boolean isEditShipmentAllowed = true;

    /**
     * Loaded from preferences in onCreate, defaulting to "1". The value "2" locks editing in
     * updateShipmentDetails no matter how many statuses the shipment has.
     */
    String businessType = "1";

    TextView senderDetailsText = null;

    /**
     * Every view is bound and the saved token is read before the first fetch, because the reply
     * can only be drawn into views that are already looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_details);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        // Not cancelable, so the user can't dismiss it while a request is running. Only the
        // response or error callbacks close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);

        // Each getter in the chain is checked for null, so launching without extras leaves
        // shipment_Id at "0" instead of crashing.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("shipment_id") != null) {
            shipment_Id = getIntent().getExtras().getString("shipment_id");
        }

        // Any value other than "true" (for example "false", "1" or a missing extra) leaves
        // isTrackingNo false, and the id endpoint is used.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("isTrackingNo") != null
                && getIntent().getExtras().getString("isTrackingNo").equalsIgnoreCase("true")) {
            isTrackingNo = true;
        }

        shipmentId = (TextView) findViewById(R.id.shipment_id);
        weight = (TextView) findViewById(R.id.weight);
        bookingDate = (TextView) findViewById(R.id.booking_date);
        shipmentMode = (TextView) findViewById(R.id.shipment_mode);
        shipmentType = (TextView) findViewById(R.id.shipment_type);
        delivery = (TextView) findViewById(R.id.delivery);
        status = (TextView) findViewById(R.id.status);

        senderName = (TextView) findViewById(R.id.sender_name);
        senderPhone = (TextView) findViewById(R.id.sender_phone);
        senderEmail = (TextView) findViewById(R.id.sender_email);
        senderAddress = (TextView) findViewById(R.id.sender_address);

        receiverName = (TextView) findViewById(R.id.receiver_name);
        receiverPhone = (TextView) findViewById(R.id.receiver_phone);
        receiverEmail = (TextView) findViewById(R.id.receiver_email);
        receiverAddress = (TextView) findViewById(R.id.receiver_address);

        productLayout = (LinearLayout) findViewById(R.id.productlayout);
        documentLayout = (LinearLayout) findViewById(R.id.document_content_layout);
        statusLayout = (LinearLayout) findViewById(R.id.status_content_layout);
        chargesLayout = (LinearLayout) findViewById(R.id.charges_content_layout);
        totalCharges = (TextView) findViewById(R.id.totalCharges);

        documentOuterLayout = (LinearLayout) findViewById(R.id.document_outer_layout);
        chargesOuterLayout = (LinearLayout) findViewById(R.id.charges_outer_layout);
        statusOuterLayout = (LinearLayout) findViewById(R.id.status_outer_layout);

        senderEdit = (TextView) findViewById(R.id.sender_edit);
        receiverEdit = (TextView) findViewById(R.id.receiver_edit);

        addDocument = (TextView) findViewById(R.id.add_document);
        addProduct = (TextView) findViewById(R.id.add_product);
        addComment = (TextView) findViewById(R.id.add_comments);
        commentsLayout = findViewById(R.id.comments_layout);

        senderDetailsText = (TextView) findViewById(R.id.sender_details_text);
        purchaseCard = (CardView) findViewById(R.id.purchaseCard);
        senderDetailsCard = (CardView) findViewById(R.id.sender_details_card);

        vendorName = (TextView) findViewById(R.id.vendor_name);
        courierName = (TextView) findViewById(R.id.courier_name);
        courierTrackNo = (TextView) findViewById(R.id.track_no);
        purchaseDate = (TextView) findViewById(R.id.purchase_date);

        // The "waybill" preferences hold the access token, business type and user name and id.
        // Every request in this class reads its token from here again at call time.
        SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
        businessType = userPref.getString("business_type", "1");

        HashMap<String, String> map = new HashMap<>();
        map.put("accessToken", userPref.getString("access_token", ""));

        // Type 1 fetch, with the progress dialog shown. Its result fills the whole screen through
        // onParsingResult.
        callNetwork(map, false, 1, true);


        // Listeners are attached after the fetch starts. The edit handlers still cope with
        // shipments being null if they are tapped before the reply arrives.
        senderEdit.setOnClickListener(this);
        receiverEdit.setOnClickListener(this);
        addDocument.setOnClickListener(this);
        addProduct.setOnClickListener(this);
        addComment.setOnClickListener(this);
    }

    /**
     * Routes taps by view id. Both edit links open the same edit screen, add-product opens its own
     * screen, add-document goes through the permission check, and add-comment shows an input
     * dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sender_edit) {
            Bundle bundle = new Bundle();
            // The full sender and receiver record plus the numeric id are copied so the edit
            // screen can prefill every field. If no shipment has loaded yet, an empty bundle is
            // sent.
            if (shipments != null) {
                bundle.putString("senderName", shipments.getSenderName());
                bundle.putString("senderPhone", shipments.getSenderPhone());
                bundle.putString("senderEmail", shipments.getSenderEmail());
                bundle.putString("streetAddress", shipments.getSenderStreetAddress());
                bundle.putString("city", shipments.getSenderCity());
                bundle.putString("state", shipments.getSenderState());

                bundle.putString("country", shipments.getSenderCountry());
                bundle.putString("code", shipments.getSenderCode());


                bundle.putString("receiverName", shipments.getReceiverName());
                bundle.putString("receiverPhone", shipments.getReceiverPhone());
                bundle.putString("receiverEmail", shipments.getReceiverEmail());
                bundle.putString("receiverstreetAddress", shipments.getReceiverStreetAddress());
                bundle.putString("receivercountry", shipments.getReceiverCountry());
                bundle.putString("receiverstate", shipments.getReceiverState());
                bundle.putString("receivercity", shipments.getReceiverCity());
                bundle.putString("receivercode", shipments.getReceiverCode());
                bundle.putInt("shipmentId", shipments.getId());
            }
            Intent intent = new Intent(this, EditPickupRequest.class);
            intent.putExtras(bundle);
            // Request code 1 is shared with add-product. onActivityResult treats any RESULT_OK
            // with code 1 as a reason to fetch again.
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.receiver_edit) {
            Bundle bundle = new Bundle();
            if (shipments != null) {
                bundle.putString("senderName", shipments.getSenderName());
                bundle.putString("senderPhone", shipments.getSenderPhone());
                bundle.putString("senderEmail", shipments.getSenderEmail());
                bundle.putString("streetAddress", shipments.getSenderStreetAddress());
                bundle.putString("city", shipments.getSenderCity());
                bundle.putString("state", shipments.getSenderState());

                bundle.putString("country", shipments.getSenderCountry());
                bundle.putString("code", shipments.getSenderCode());


                bundle.putString("receiverName", shipments.getReceiverName());
                bundle.putString("receiverPhone", shipments.getReceiverPhone());
                bundle.putString("receiverEmail", shipments.getReceiverEmail());
                bundle.putString("receiverstreetAddress", shipments.getReceiverStreetAddress());
                bundle.putString("receivercountry", shipments.getReceiverCountry());
                bundle.putString("receiverstate", shipments.getReceiverState());
                bundle.putString("receivercity", shipments.getReceiverCity());
                bundle.putString("receivercode", shipments.getReceiverCode());
                bundle.putInt("shipmentId", shipments.getId());
            }
            Intent intent = new Intent(this, EditPickupRequest.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.add_document) {
            // The picker opens only if permission is already granted. Otherwise the system prompt
            // appears and onRequestPermissionsResult reopens the picker with a simulated click.
            if (verifyStoragePermissions(RequestDetailsActivity.this, Constants.PERMISSIONS_LIST)) {
                startActivityForResult(new Intent(this, FileSelectionActivity.class), 2);
            }
        } else if (v.getId() == R.id.add_product) {
            Bundle bundle = new Bundle();
            if (shipments != null) {
                bundle.putInt("shipmentId", shipments.getId());
            }
            Intent intent = new Intent(this, AddProductActivity.class);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        } else if (v.getId() == R.id.add_comments) {
            // Non-cancelable, so the dialog closes only through Add with text or through Cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("Comment");
            final View view = LayoutInflater.from(this).inflate(R.layout.edit_text, null, false);

            builder.setView(view);
            // The listener is left null here and attached in onShow. A builder-set listener would
            // close the dialog even when the text is empty.
            builder.setPositiveButton("Add", null);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            final AlertDialog dialog = builder.create();

            // The positive button exists only once the dialog is shown, so its real handler has to
            // be installed in onShow rather than before show().
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {

                    Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only a completely empty field is rejected. Text made of spaces
                            // passes and is sent as is.
                            if (!((EditText) view.findViewById(R.id.comment)).getText().toString().equalsIgnoreCase("")) {
                                // The dialog must be dismissed by hand, because the overridden
                                // button no longer closes it automatically.
                                dialog.dismiss();
                                SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("accessToken", userPref.getString("access_token", ""));
                                map.put("comment", "" + ((EditText) view.findViewById(R.id.comment)).getText().toString());
                                // Type 5 posts the comment. On success onParsingResult fetches the
                                // shipment again so the new comment appears in the list.
                                callNetwork(map, false, 5, true);
                            } else {
                                ((EditText) view.findViewById(R.id.comment)).setError("Enter comment");
                            }
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    /**
     * Only the first permission in the array decides the result. When it is missing, the whole
     * array is requested under code 1 and false is returned so the caller waits for the callback.
     */
    public boolean verifyStoragePermissions(Activity activity, String[] permissionstring) {
        // Check if we have read or write permission
        int readPermission = ActivityCompat.checkSelfPermission(activity, permissionstring[0]);

        // For example, with {READ, WRITE} where READ is granted and WRITE is not, this returns
        // true without checking WRITE.
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    permissionstring,
                    1
            );
            return false;
        } else return true;
    }

    /**
     * Handles the reply to the code 1 request made by verifyStoragePermissions. It collects the
     * denied permissions and either explains and asks again or goes on to the picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                //collecting denied permissions
                String permissionnot = "";
                int notcount = 0;
                // Builds a comma-joined list of the denied names and counts them. For example, [A
                // granted, B denied, C denied] gives "B,C," with a count of 2.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        notcount = notcount + 1;
                        permissionnot = permissionnot + permissions[i] + ",";
                    }
                }
                Log.d("test", "not permitted length " + notcount);
                // split drops the trailing empty piece, so "B,C," becomes [B, C]. The copy then
                // keeps the first notcount entries as the array to request again.
                String[] permArray = permissionnot.split(",");
                final String[] permissionnotdone = new String[notcount];
                for (int i = 0; i < notcount; i++) {
                    permissionnotdone[i] = permArray[i];
                }
                // Any denial shows an explanation. With nothing denied, including the case of an
                // empty result array, the flow goes straight on to the picker.
                if (notcount != 0) {
                    //some permission not allowed
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Error !!");
                    builder.setCancelable(false);
                    builder.setMessage("Please allow permission to attach invoices ");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the denied permissions are requested again. Their first entry
                            // now decides whether verifyStoragePermissions returns false.
                            verifyStoragePermissions(RequestDetailsActivity.this, permissionnotdone);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();


                } else {
                    // Simulates the add-document tap, which runs the permission check again and,
                    // now that it is granted, opens the file picker with request code 2.
                    addDocument.performClick();
                }
                break;
            }
        }
    }


    TextView shipmentId;
    TextView weight;
    TextView bookingDate;
    TextView shipmentMode;
    TextView shipmentType;
    TextView delivery;
    TextView status;

    TextView senderName;
    TextView senderPhone;
    TextView senderEmail;
    TextView senderAddress;

    TextView receiverName;
    TextView receiverPhone;
    TextView receiverEmail;
    TextView receiverAddress;

    TextView vendorName;
    TextView courierName;
    TextView courierTrackNo;
    TextView purchaseDate;

    LinearLayout productLayout;
    LinearLayout documentLayout;
    LinearLayout statusLayout;
    LinearLayout chargesLayout;
    /**
     * Found without a cast and filled by createComment. Unlike the other sections, it has no outer
     * container that is hidden when there are no comments.
     */
    LinearLayout commentsLayout;

    LinearLayout documentOuterLayout;
    LinearLayout chargesOuterLayout;
    LinearLayout statusOuterLayout;

    TextView totalCharges;

    /**
     * Copies every field of the fetched shipment into the views, decides whether editing stays
     * allowed, and then rebuilds the product, status, document, charge and comment sections. A
     * null shipment leaves the screen untouched.
     */
    private void updateShipmentDetails(Shipments shipments) {
        if (shipments != null) {
            // A shipment with no tracking number yet shows " # Unassigned" in the header.
            if (shipments.getTrackingNo() != null) {
                shipmentId.setText(" # " + shipments.getTrackingNo());
            } else {
                shipmentId.setText(" # " + "Unassigned");
            }
            // A null weight shows only the scale. For example, weight 2.5 with scale "kg" shows
            // "2.5 kg", and a null weight shows "kg".
            if (shipments.getWeight() != null) {
                weight.setText(shipments.getWeight() + " " + shipments.getWeightScale());
            } else {
                weight.setText(shipments.getWeightScale());
            }
            bookingDate.setText(shipments.getDate());
            shipmentMode.setText(shipments.getMode());
            shipmentType.setText(shipments.getType());
            status.setText(shipments.getStaus());
            delivery.setText(shipments.getExpectedDelivery());


            senderName.setText(shipments.getSenderName());
            senderPhone.setText(shipments.getSenderPhone());
            senderEmail.setText(shipments.getSenderEmail());
            // Builds three lines: street, then "city,state", then "country - code". For example,
            // "1 Main St\nPune,MH\nIndia - 411001". Null parts appear as the text "null".
            senderAddress.setText(shipments.getSenderStreetAddress() + "\n"
                    + shipments.getSenderCity() + "," + shipments.getSenderState() + "\n"
                    + shipments.getSenderCountry() + " - " + shipments.getSenderCode());

            // Purchase fields are filled only when pre-alert data exists. Otherwise they keep
            // whatever the layout or an earlier fetch put there.
            if (shipments.getPreAlert() != null) {

                vendorName.setText(shipments.getPreAlert().getVendorName());
                courierName.setText(shipments.getPreAlert().getCourierName());
                courierTrackNo.setText(shipments.getPreAlert().getCourierTrackingNo());
                purchaseDate.setText(shipments.getPreAlert().getPurchaseDate());
            }

            receiverName.setText(shipments.getReceiverName());
            receiverPhone.setText(shipments.getReceiverPhone());
            receiverEmail.setText(shipments.getReceiverEmail());
            receiverAddress.setText(shipments.getReceiverStreetAddress() + "\n"
                    + shipments.getReceiverCity() + "," + shipments.getReceiverState() + "\n"
                    + shipments.getReceiverCountry() + " - " + shipments.getReceiverCode());

            // Editing is locked once the shipment has more than one status entry, or when the
            // business type is "2". The edit links and add-product are hidden, and the flag makes
            // createProduct hide each row's icons.
            if ((shipments.getShipmentStatuses() != null && shipments.getShipmentStatuses().size() > 1)
                    || businessType.equalsIgnoreCase("2")) {
                isEditShipmentAllowed = false;
                receiverEdit.setVisibility(View.GONE);
                senderEdit.setVisibility(View.GONE);
                addProduct.setVisibility(View.GONE);

                // Only in the locked case does the screen choose between the purchase card and the
                // sender card, depending on whether pre-alert data exists. The heading text
                // follows that choice.
                if (shipments.getPreAlert() != null) {
                    purchaseCard.setVisibility(View.VISIBLE);
                    senderDetailsCard.setVisibility(View.GONE);
                    senderDetailsText.setText("Purchase Information");
                } else {
                    purchaseCard.setVisibility(View.GONE);
                    senderDetailsCard.setVisibility(View.VISIBLE);
                    senderDetailsText.setText("Sender Information");
                }
            }
            // Runs after the lock decision above, because createProduct reads
            // isEditShipmentAllowed when it builds each row.
            createProduct(shipments.getProducts(), shipments.getCurrency());
            createStatus(shipments.getShipmentStatuses());
            createDocument(shipments.getFiles());
            createCharges(shipments.getCharges(), shipments.getCurrency());
            createComment(shipments.getComments());
        }
    }

    /**
     * Checks the product edit form in a fixed order: name, quantity, weight, price, total. It
     * stops at the first empty field, marks it with an error and returns false.
     */
    private boolean validateProduct(View view) {
        if (((TextInputLayout) view.findViewById(R.id.description)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) view.findViewById(R.id.description)).getEditText().setError("Enter name");
            return false;
        } else if (((TextInputLayout) view.findViewById(R.id.quantity)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) view.findViewById(R.id.quantity)).getEditText().setError("Enter qunadity");
            return false;
        } else if (((TextInputLayout) view.findViewById(R.id.weight)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) view.findViewById(R.id.weight)).setError("Enter weight");
            return false;
        } else if (((TextInputLayout) view.findViewById(R.id.value)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) view.findViewById(R.id.value)).getEditText().setError("Enter price");
            return false;
        } else if (((TextInputLayout) view.findViewById(R.id.total)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) view.findViewById(R.id.total)).getEditText().setError("Enter total");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Redraws the product list from scratch. A null list leaves the existing rows in place, while
     * an empty list clears them and adds nothing.
     */
    private void createProduct(ArrayList<Products> list, String currency) {
        if (list != null) {
            productLayout.removeAllViews();
            for (final Products product : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_product_details, null, false);
                TextView description = view.findViewById(R.id.description);
                TextView weight = view.findViewById(R.id.weight);
                TextView quantity = view.findViewById(R.id.quantity);
                TextView value = view.findViewById(R.id.value);
                TextView total = view.findViewById(R.id.total);
                ImageView delete = view.findViewById(R.id.delete);
                ImageView edit = view.findViewById(R.id.edit);

                // Rows built while editing is locked get no edit or delete icons.
                if (!isEditShipmentAllowed) {
                    delete.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                }
                description.setText(product.getName());
                weight.setText(product.getWeight() + "");
                quantity.setText(product.getQuantity() + "");
                // The shipment's currency code is appended to both price and total, for example
                // "12.0 USD".
                value.setText(product.getPrice() + " " + currency);
                total.setText(product.getTotal() + " " + currency);

                // Delete asks for confirmation first. Each listener captures its own product, so
                // the id sent belongs to the row that was tapped.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestDetailsActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Are you sure to delete this product");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
                                HashMap<String, String> map = new HashMap<>();
                                map.put("accessToken", userPref.getString("access_token", ""));
                                // The id travels in the map only so callNetwork can take it out
                                // and put it in the delete URL. It is not sent as a parameter.
                                map.put("productId", product.getId() + "");
                                callNetwork(map, false, 2, true);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    }
                });

                // Opens a prefilled edit form for this product. The Update button is wired in
                // onShow so that failed validation keeps the dialog open.
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RequestDetailsActivity.this);
                        builder.setCancelable(false);
                        // Prefilled from the cached product. Numbers are turned into text with ""
                        // + value, so a weight of 2.0 appears as "2.0".
                        final View view = LayoutInflater.from(RequestDetailsActivity.this).inflate(R.layout.item_add_product, null, false);
                        ((TextInputLayout) view.findViewById(R.id.description)).getEditText().setText(product.getName());
                        ((TextInputLayout) view.findViewById(R.id.weight)).getEditText().setText("" + product.getWeight());
                        ((TextInputLayout) view.findViewById(R.id.quantity)).getEditText().setText("" + product.getQuantity());
                        ((TextInputLayout) view.findViewById(R.id.value)).getEditText().setText("" + product.getPrice());
                        ((TextInputLayout) view.findViewById(R.id.total)).getEditText().setText("" + product.getTotal());
                        builder.setView(view);
                        builder.setPositiveButton("Update", null);
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        final AlertDialog dialog = builder.create();

                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                            @Override
                            public void onShow(DialogInterface dialog) {

                                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                                positiveButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The dialog stays open with an error marker until
                                        // validateProduct passes, and only then is it dismissed
                                        // and the update sent.
                                        if (validateProduct(view)) {
                                            dialog.dismiss();
                                            SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
                                            HashMap<String, String> map = new HashMap<>();
                                            map.put("accessToken", userPref.getString("access_token", ""));
                                            map.put("productId", product.getId() + "");
                                            map.put("name", "" + ((TextInputLayout) view.findViewById(R.id.description)).getEditText().getText().toString());
                                            map.put("weight", "" + ((TextInputLayout) view.findViewById(R.id.weight)).getEditText().getText().toString());
                                            map.put("price", "" + ((TextInputLayout) view.findViewById(R.id.value)).getEditText().getText().toString());
                                            map.put("quantity", "" + ((TextInputLayout) view.findViewById(R.id.quantity)).getEditText().getText().toString());
                                            map.put("total", "" + ((TextInputLayout) view.findViewById(R.id.total)).getEditText().getText().toString());
                                            // Type 3 posts the edited fields. productId is taken
                                            // into the URL, and on success the shipment is fetched
                                            // again.
                                            callNetwork(map, false, 3, true);
                                        }
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                });
                productLayout.addView(view);

            }
        }
    }

    /**
     * Shows the status history one row per entry. A null or empty list hides the whole section,
     * while any entries clear and rebuild it.
     */
    private void createStatus(ArrayList<ShipmentStatus> list) {
        if (list != null && list.size() > 0) {
            statusOuterLayout.setVisibility(View.VISIBLE);
            statusLayout.removeAllViews();
            for (ShipmentStatus status : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_history, null, false);

                TextView date = view.findViewById(R.id.date);
                TextView city = view.findViewById(R.id.city);
                TextView trackStatus = view.findViewById(R.id.status);
                TextView comments = view.findViewById(R.id.comments);

                date.setText(status.getUpdateAt());
                city.setText(status.getLocation());
                trackStatus.setText(status.getStatus());
                comments.setText(status.getRemarks());
                statusLayout.addView(view);

            }
        } else {
            statusOuterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the attached files with a button to view each one. A null or empty list hides the
     * section.
     */
    private void createDocument(ArrayList<String> list) {
        if (list != null && list.size() > 0) {
            documentOuterLayout.setVisibility(View.VISIBLE);
            documentLayout.removeAllViews();
            for (final String fileName : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_invoices, null,
                        false);

                TextView file = view.findViewById(R.id.fileName);
                ImageView show = view.findViewById(R.id.showImage);
                // Keeps the part after the shipment id segment. For example, "uploads/42/inv.pdf"
                // with id "42" gives "inv.pdf". If the segment isn't in the path, split returns
                // one piece and the label stays empty.
                String[] splitString = fileName.split(shipment_Id + "/");
                String name = "";
                if (splitString.length > 1) {
                    name = splitString[1];
                }
                file.setText(name);

                show.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The full stored path, not the shortened label, is joined to the server
                        // base to build the viewer URL.
                        showWebViewAlert("https://app.parcels.example/" + fileName);
                    }
                });

                documentLayout.addView(view);

            }
        } else {
            documentOuterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists each charge and sums the values that can be parsed. A null or empty list hides the
     * section and leaves the total text unchanged.
     */
    private void createCharges(ArrayList<ShipmentCharges> list, String currency) {
        if (list != null && list.size() > 0) {
            chargesOuterLayout.setVisibility(View.VISIBLE);
            Double total = 0.0;
            chargesLayout.removeAllViews();
            for (ShipmentCharges charges : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_charges, null, false);

                TextView chargeName = view.findViewById(R.id.charges);
                TextView fee = view.findViewById(R.id.fee);

                chargeName.setText(charges.getName());
                fee.setText(charges.getValue() + " " + currency);

                // Values that can't be parsed are shown but left out of the sum. For example,
                // "10", "abc" and "5.5" display as three rows with a total of 15.5. A null value
                // also throws and is skipped.
                try {
                    total += Double.parseDouble(charges.getValue());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                chargesLayout.addView(view);

            }
            // Double formatting applies, so a total of 15 shows as "15.0 USD".
            totalCharges.setText(total + " " + currency);
        } else {
            chargesOuterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists comments under either the signed-in user's stored name or "Admin", each with a
     * relative time. An empty or null list leaves the layout as it is.
     */
    private void createComment(ArrayList<Comments> list) {
        SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
        // Defaults to 0 when no user id is stored, so only comments whose user id is 0 would then
        // show the local name.
        int currentUserId = userPref.getInt("user_id", 0);
        String name = userPref.getString("user_firstname", "") + " " + userPref.getString("user_lastname", "");

        if (list != null && list.size() > 0) {
            commentsLayout.removeAllViews();
            for (Comments comment : list) {
                View view = LayoutInflater.from(this).inflate(R.layout.item_comment_layout, null, false);
                // The match is on numeric user id. Any other author is shown as "Admin".
                if (currentUserId == comment.getUserId()) {
                    ((TextView) view.findViewById(R.id.name)).setText(name);
                } else {
                    ((TextView) view.findViewById(R.id.name)).setText("Admin");
                }
                try {
                    // Parses updatedAt with the shared input format and renders it relative to now
                    // at minute resolution, for example "5 minutes ago". If parsing fails, the
                    // date view keeps its layout default.
                    CharSequence displayTime = DateUtils.getRelativeTimeSpanString(Constants.dateInputFormat.parse(comment.getUpdatedAt()).getTime(), Calendar.getInstance().getTimeInMillis(), DateUtils.MINUTE_IN_MILLIS);
                    ((TextView) view.findViewById(R.id.date)).setText("" + displayTime);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                ((TextView) view.findViewById(R.id.comment)).setText(comment.getComment());

                commentsLayout.addView(view);
            }
        }
    }

    /**
     * Shows a file inside a WebView in a dialog, with a progress bar that the page-load callbacks
     * turn on and off.
     */
    private void showWebViewAlert(String fileURL) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View webViewLayout = LayoutInflater.from(this).inflate(R.layout.webview_dialog, null, false);

        WebView pdfViewer = (WebView) webViewLayout.findViewById(R.id.pdfViewver);
        final ProgressBar progressBar = (ProgressBar) webViewLayout.findViewById(R.id.progressBar);


        pdfViewer.getSettings().setLoadsImagesAutomatically(true);
        pdfViewer.getSettings().setJavaScriptEnabled(true);
        pdfViewer.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        pdfViewer.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // WebView can't render PDFs itself, so URLs ending in ".pdf" are wrapped in the Google
        // Docs embedded viewer. Other files, such as images, load directly.
        if (fileURL.endsWith(".pdf")) {
            pdfViewer.loadUrl("https://docs.google.com/gview?embedded=true&url=" + fileURL);
        } else {

            pdfViewer.loadUrl(fileURL);
        }

        // The bar is shown when a page starts loading and hidden when it finishes, including after
        // redirects inside the viewer.
        pdfViewer.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        pdfViewer.setVerticalScrollBarEnabled(true);

        builder.setView(webViewLayout);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Receives the parsed Response for each request type. Type 1 redraws the screen. Types 2 to 5
     * start a fresh type 1 fetch on success. Any failure shows the server's message, or a generic
     * error, in a dialog whose OK button closes the activity.
     */
    @Override
    public <T> void onParsingResult(T object, int requestType) {
        // Dismissed before the branching, because the follow-up type 1 call after a successful
        // change shows it again.
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // A null response and a status other than "success" go to the same error path.
        if (requestType == 1) {
            Response response = (Response) object;
            if (response != null &&
                    response.getStatus().equalsIgnoreCase("success")) {
                // Cached before drawing so the edit and add-product screens can read the same
                // data.
                shipments = response.getData().getShipments();
                // From here on the shipment's own id serves the URLs and document labels, also when
                // the screen was opened with a tracking number.
                if (shipments != null) {
                    shipment_Id = "" + shipments.getId();
                    isTrackingNo = false;
                }
                updateShipmentDetails(response.getData().getShipments());
            } else {
                // Non-cancelable, so OK is the only way out, and it finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (response != null && response.getMessage() != null)
                    builder.setMessage(response.getMessage());
                else
                    builder.setMessage(getResources().getString(R.string.apierror));

                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestDetailsActivity.this.finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (requestType == 2) {
            // A successful delete does not remove the row on the spot. The list is redrawn from a
            // full refetch.
            Response response = (Response) object;
            if (response != null &&
                    response.getStatus().equalsIgnoreCase("success")) {
                SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
                HashMap<String, String> map = new HashMap<>();
                map.put("accessToken", userPref.getString("access_token", ""));
                callNetwork(map, false, 1, true);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (response != null && response.getMessage() != null)
                    builder.setMessage(response.getMessage());
                else
                    builder.setMessage(getResources().getString(R.string.apierror));

                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestDetailsActivity.this.finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }


        } else if (requestType == 3) {
            // Same refresh-or-fail handling as the delete branch, applied to a product update.
            Response response = (Response) object;
            if (response != null &&
                    response.getStatus().equalsIgnoreCase("success")) {
                SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
                HashMap<String, String> map = new HashMap<>();
                map.put("accessToken", userPref.getString("access_token", ""));
                callNetwork(map, false, 1, true);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (response != null && response.getMessage() != null)
                    builder.setMessage(response.getMessage());
                else
                    builder.setMessage(getResources().getString(R.string.apierror));

                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestDetailsActivity.this.finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

        } else if (requestType == 4) {
            // Reached after an upload. A successful upload refetches so the new file appears in
            // the document list.
            Response response = (Response) object;
            if (response != null &&
                    response.getStatus().equalsIgnoreCase("success")) {

                SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
                HashMap<String, String> map = new HashMap<>();
                map.put("accessToken", userPref.getString("access_token", ""));
                callNetwork(map, false, 1, true);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (response != null && response.getMessage() != null)
                    builder.setMessage(response.getMessage());
                else
                    builder.setMessage(getResources().getString(R.string.apierror));

                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestDetailsActivity.this.finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }

        } else if (requestType == 5) {
            // Reached after a comment is posted. The refetch makes createComment rebuild the
            // comment list with the new entry.
            Response response = (Response) object;
            if (response != null &&
                    response.getStatus().equalsIgnoreCase("success")) {

                SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
                HashMap<String, String> map = new HashMap<>();
                map.put("accessToken", userPref.getString("access_token", ""));
                callNetwork(map, false, 1, true);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (response != null && response.getMessage() != null)
                    builder.setMessage(response.getMessage());
                else
                    builder.setMessage(getResources().getString(R.string.apierror));

                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestDetailsActivity.this.finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }


        }
    }

    /**
     * Hands each raw reply to a JsonParserController bound to the same request type, so the parsed
     * Response reaches onParsingResult with that type. An empty body is never passed to the
     * parser; it reaches onParsingResult as a null result.
     */
    @Override
    public void parseJson(String responseObject, int requestType) {
        if (requestType == 1) {
            // An empty string skips the parser and reaches onParsingResult as a null result.
            if (!responseObject.equals("")) {
                IJsonParser jsonParserController = JsonParserController.invokeParsingk(this, requestType);
                jsonParserController.parseJson(responseObject, Response.class);
            } else {
                onParsingResult(null, requestType);
            }
        } else if (requestType == 2) {
            if (!responseObject.equals("")) {
                IJsonParser jsonParserController = JsonParserController.invokeParsingk(this, requestType);
                jsonParserController.parseJson(responseObject, Response.class);
            } else {
                onParsingResult(null, requestType);
            }
        } else if (requestType == 3) {
            if (!responseObject.equals("")) {
                IJsonParser jsonParserController = JsonParserController.invokeParsingk(this, requestType);
                jsonParserController.parseJson(responseObject, Response.class);
            } else {
                onParsingResult(null, requestType);
            }
        } else if (requestType == 4) {
            if (!responseObject.equals("")) {
                IJsonParser jsonParserController = JsonParserController.invokeParsingk(this, requestType);
                jsonParserController.parseJson(responseObject, Response.class);
            } else {
                onParsingResult(null, requestType);
            }
        } else if (requestType == 5) {
            if (!responseObject.equals("")) {
                IJsonParser jsonParserController = JsonParserController.invokeParsingk(this, requestType);
                jsonParserController.parseJson(responseObject, Response.class);
            } else {
                onParsingResult(null, requestType);
            }
        }


    }

    /**
     * The first step after a network reply. statusCode is not used, and the request type is passed
     * straight through to the parser.
     */
    @Override
    public void netowrkCallback(String object, int requestType, int statusCode) {
        parseJson(object, requestType);
    }

    /**
     * Any transport error shows the same generic message and only dismisses the dialog. Unlike
     * parse failures, it does not close the activity.
     */
    @Override
    public void netowrkErrorCallback(String error, int statusCode) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.apierror));

        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Builds the endpoint for each request type and starts the request with the given parameters.
     * Each call creates a new NetworkController tied to this activity and the request type, so
     * replies come back through netowrkCallback. isCancellable is not read here.
     */
    @Override
    public void callNetwork(HashMap<String, String> hashMap, boolean isCancellable, int requestType, boolean showProgress) {
        // Shown only if it isn't already up. The message is changed after showing, so it updates
        // while the dialog is visible.
        if (showProgress && !progressDialog.isShowing())
            progressDialog.show();


        // Taken out of the map before sending, so it shows up only in the delete or update URL.
        // Without a productId entry, "0" is used.
        String productId = "0";

        if (hashMap.containsKey("productId")) {
            productId = hashMap.get("productId");
            hashMap.remove("productId");
        }

        // Type 1 refetches the shipment with GET, while the update, upload and comment calls POST.
        if (requestType == 1) {
            progressDialog.setMessage(getResources().getString(R.string.fetching_Shipment_detail));
            String url = "";
            // Tracking numbers and numeric ids use different paths. Either way, shipment_Id is
            // appended as it is.
            if (isTrackingNo)
                url = "https://app.parcels.example/api/shipment/tracking/" + shipment_Id;
            else
                url = "https://app.parcels.example/api/shipment/id/" + shipment_Id;
            INetworkCommunicator networkController = NetworkController.invokeNetwork(this, requestType);
            networkController.request(url, Request.Method.GET, "requestdetails", hashMap);
        } else if (requestType == 2) {
            progressDialog.setMessage("please wait...");
            // Type 2 puts the product id in the path and sends only the access token as a
            // parameter.
            String url = "https://app.parcels.example/api/product/" + productId + "/delete";
            INetworkCommunicator networkController = NetworkController.invokeNetwork(this, requestType);
            networkController.request(url, Request.Method.GET, "deleteproduct", hashMap);
        } else if (requestType == 3) {
            progressDialog.setMessage("please wait...");
            String url = "https://app.parcels.example/api/product/" + productId + "/update";
            INetworkCommunicator networkController = NetworkController.invokeNetwork(this, requestType);
            // Type 3 sends the edited name, weight, price, quantity and total, with the product id
            // taken into the path.
            networkController.request(url, Request.Method.POST, "updateproduct", hashMap);
        } else if (requestType == 4) {
            progressDialog.setMessage("please wait...");
            // Type 4 uploads the chosen file. Its local path travels under the "picture" key.
            String url = "https://app.parcels.example/api/shipment/" + shipment_Id + "/upload";
            INetworkCommunicator networkController = NetworkController.invokeNetwork(this, requestType);
            networkController.request(url, Request.Method.POST, "uploadReceipts", hashMap);
        } else if (requestType == 5) {
            progressDialog.setMessage("please wait...");
            // Type 5 carries the comment text under the "comment" key.
            String url = "https://app.parcels.example/api/shipment/" + shipment_Id + "/addcomment";
            INetworkCommunicator networkController = NetworkController.invokeNetwork(this, requestType);
            networkController.request(url, Request.Method.POST, "addcomment", hashMap);
        }

    }

    /**
     * The toolbar's up arrow finishes the activity. Every item returns true, so no other handler
     * sees a menu selection.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }


    /**
     * Request code 1 (edit details or add product) refetches on RESULT_OK. Request code 2 (file
     * picker) asks for confirmation before uploading the chosen path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit or add screen returns without RESULT_OK, and the screen is not
        // refreshed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
            HashMap<String, String> map = new HashMap<>();
            map.put("accessToken", userPref.getString("access_token", ""));
            callNetwork(map, false, 1, true);

        } else if (requestCode == 2 && data != null && data.getExtras() != null && data.getExtras().getString("SelectedPath") != null) {
            final String filePath = data.getExtras().getString("SelectedPath");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure to upload this document");
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An empty path is ignored even after OK, and no upload is sent.
                    if (!filePath.equalsIgnoreCase("")) {

                        SharedPreferences userPref = getSharedPreferences("waybill", MODE_PRIVATE);
                        HashMap<String, String> map = new HashMap<>();
                        // Uploads as type 4. onParsingResult refetches on success so the document
                        // list shows the new file.
                        map.put("picture", filePath);
                        map.put("accessToken", userPref.getString("access_token", ""));
                        callNetwork(map, false, 4, true);
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }


    }
}
