/*
 * Shows one assigned shipment's sender, receiver, charges and products as read-only text, and lets
 * the driver post a status update for it. The shipment arrives as a serializable intent extra, and
 * its ID is kept in shipmentNo for building the update request. Tapping update opens a dialog
 * whose status and location choices come from JSON lists cached in the "waybill" preferences. An
 * optional proof-of-delivery signature path is filled into that dialog by onActivityResult after
 * SignatureActivity returns. Submitting goes through callNetwork, and the reply travels through
 * netowrkCallback, parseJson and onParsingResult, while failures go to netowrkErrorCallback.
 */
package co.quavidor.app.driver;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.SignaturePad.SignatureActivity;
import co.quavidor.app.network.INetworkCommunicator;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.AssignedShipment;
import co.quavidor.app.parser.Products;
import co.quavidor.app.parser.Response;
import co.quavidor.app.parser.VariableParser;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.adapter.SpinnerAdapter;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DriverShipmentDetails extends AppCompatActivity implements IJsonParserGUI, INetworkGUI {

    TextView shipmentId;
    TextView senderName;
    TextView senderPhone;
    TextView senderEmail;
    TextView senderAddress;
    TextView receiverName;
    TextView receiverPhone;
    TextView receiverEmail;
    TextView receiverAddress;
    TextView updateShipment;
    Toolbar toolbar;
    ActionBar actionBar;
    /**
     * Shipment taken from the launching intent; it stays null when the extra is missing, and then
     * every detail view keeps its layout default and shipmentNo stays empty.
     */
    AssignedShipment shipments = null;
    /**
     * The update dialog that is currently open; onActivityResult finds the signature field through
     * it, so it must be assigned before SignatureActivity returns.
     */
    AlertDialog dialog = null;
    /**
     * One shared, non-cancelable spinner: callNetwork shows it, and both onParsingResult and
     * netowrkErrorCallback dismiss it before showing any result.
     */
    ProgressDialog progressDialog = null;
    LinearLayout productLayout = null;
    TextView shipmentMode, paymentStatus, shipemntType, shipemntCharge,status;
    /**
     * Holds the access token sent with each update and the cached "status" and "location" JSON
     * lists used to fill the dialog's spinners.
     */
    SharedPreferences sharedPreferences = null;
    /**
     * Shipment ID placed in the update URL; it is empty unless a shipment extra was supplied.
     */
    String shipmentNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_shipment_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, which closes the screen with
        // RESULT_CANCELED.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        progressDialog = new ProgressDialog(DriverShipmentDetails.this);
        progressDialog.setMessage("Updating...");
        // Non-cancelable so the user cannot dismiss the spinner while an update request is still
        // in flight.
        progressDialog.setCancelable(false);
        sharedPreferences = getSharedPreferences("waybill", MODE_PRIVATE);

        // Each step is checked in turn so that a missing intent, missing extras or missing
        // "shipment" key all leave shipments null instead of throwing.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("shipment") !=
                null) {
            shipments = (AssignedShipment) getIntent().getExtras().getSerializable("shipment");
        }
        shipmentId = (TextView) findViewById(R.id.shipment_id);
        senderName = (TextView) findViewById(R.id.sender_name);
        senderPhone = (TextView) findViewById(R.id.sender_phone);
        senderEmail = (TextView) findViewById(R.id.sender_email);
        senderAddress = (TextView) findViewById(R.id.sender_address);
        receiverName = (TextView) findViewById(R.id.receiver_name);
        receiverPhone = (TextView) findViewById(R.id.receiver_phone);
        receiverEmail = (TextView) findViewById(R.id.receiver_email);
        receiverAddress = (TextView) findViewById(R.id.receiver_address);
        updateShipment = (TextView) findViewById(R.id.update);
        productLayout = (LinearLayout) findViewById(R.id.productlayout);
        shipmentMode = (TextView) findViewById(R.id.shipment_mode);
        shipemntType = (TextView) findViewById(R.id.shipment_type);
        paymentStatus = (TextView) findViewById(R.id.payment_status);
        shipemntCharge = (TextView) findViewById(R.id.shipment_charge);
        status = (TextView) findViewById(R.id.status);

        TextView addProduct = (TextView) findViewById(R.id.add_product);
        // Products are only displayed here; the product rows built in createProduct also hide
        // their edit and delete icons.
        addProduct.setVisibility(View.GONE);

        if (shipments != null) {
            shipmentNo = shipments.getShipmentId();
            // A null tracking number shows " # Unassigned"; a value such as "TRK1" shows " #
            // TRK1".
            if (shipments.getTrackingNo() != null) {
                shipmentId.setText(" # " + shipments.getTrackingNo());
            } else {
                shipmentId.setText(" # " + "Unassigned");
            }
            senderName.setText(shipments.getSenderName());
            senderPhone.setText(shipments.getSenderPhone());
            senderEmail.setText(shipments.getSenderEmail());
            // Formatted as three lines: the street, then "city,state", then "country - code".
            senderAddress.setText(shipments.getSenderStreetAddress() + "\n" + shipments.getSenderCity() + "," + shipments
                    .getSenderState() + "\n" + shipments.getSenderCountry() + " - " + shipments.getSenderCode());
            receiverName.setText(shipments.getReceiverName());
            receiverPhone.setText(shipments.getReceiverPhone());
            receiverEmail.setText(shipments.getReceiverEmail());
            receiverAddress.setText(shipments.getReceiverStreetAddress() + "\n" + shipments.getReceiverCity() + "," +
                    shipments.getReceiverState() + "\n" + shipments.getReceiverCountry() + " - " + shipments.getReceiverCode());
            shipmentMode.setText(shipments.getMode());
            status.setText(shipments.getStatus());
            // Any positive payment status counts as paid; zero or a negative value shows "Due".
            if (shipments.getPaymentStatus() > 0) {
                paymentStatus.setText("Paid");
            } else {
                paymentStatus.setText("Due");
            }
            shipemntType.setText(shipments.getType());
            // The freight and the currency are joined with one space, for example a freight of
            // 25.0 in USD shows "25.0 USD".
            shipemntCharge.setText(shipments.getFreight() + " " + shipments.getCurrency());

            // Every product row shows its price and total in the shipment's own currency.
            createProduct(shipments.getProductsList(), shipments.getCurrency());


        }
        // A new dialog and a new set of views are built on each tap, so entries typed into an
        // earlier dialog do not carry over.
        updateShipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View dialogLayout = LayoutInflater.from(DriverShipmentDetails.this).inflate(R.layout.item_update_status,
                        null);
                final EditText location = (EditText) dialogLayout.findViewById(R.id.locationText);
                final Spinner locationSpinner = (Spinner) dialogLayout.findViewById(R.id.locationSpinner);
                final EditText status = (EditText) dialogLayout.findViewById(R.id.statuText);
                final EditText remarks = (EditText) dialogLayout.findViewById(R.id.remarks);
                final Spinner statusSpinner = (Spinner) dialogLayout.findViewById(R.id.statuSpinner);
                final EditText uploadSignature = (EditText) dialogLayout.findViewById(R.id.uploadSignature);
                final ImageView fileView = (ImageView) dialogLayout.findViewById(R.id.file);
                final AppCompatCheckBox markAsPaid = (AppCompatCheckBox) dialogLayout.findViewById(R.id.mark_as_paid);
                // The receiver's state is used as the default location, so the spinner can be
                // preselected to the destination.
                String currentLocation = "";
                if (shipments != null) {
                    currentLocation = shipments.getReceiverState();
                }
                fileView.setVisibility(View.GONE);
                markAsPaid.setVisibility(View.VISIBLE);
                final ArrayList<String> statusList = new ArrayList<>();
                // An empty string means nothing is cached, and the status spinner is then left
                // with no entries.
                String data = sharedPreferences.getString("status", "");
                if (!data.equalsIgnoreCase("")) {
                    // Gson builds the list from the cached JSON; a null result or a missing status
                    // list just leaves statusList empty.
                    VariableParser variableParser = new Gson().fromJson(data, VariableParser.class);
                    if (variableParser != null && variableParser.getStatus() != null) {
                        statusList.addAll(variableParser.getStatus());
                    }
                }
                statusSpinner.setAdapter(new SpinnerAdapter(DriverShipmentDetails.this, R.layout.spinnerlayout,
                        statusList));
                // Once the spinner selects an entry, its listener copies that entry into the
                // status EditText, and that text is what the Update button validates and sends.
                statusSpinner.setSelection(0);
                statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        status.setText(statusList.get(i));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The EditText acts only as a display: tapping it opens the spinner's popup, so
                // the value always comes from the cached list.
                status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        statusSpinner.performClick();
                    }
                });

                final ArrayList<String> locationList = new ArrayList<>();
                String locations = sharedPreferences.getString("location", "");
                if (!locations.equalsIgnoreCase("")) {
                    VariableParser variableParser = new Gson().fromJson(locations, VariableParser.class);
                    if (variableParser != null && variableParser.getLocation() != null) {
                        locationList.addAll(variableParser.getLocation());
                    }
                }
                // The receiver state is added only when the cached list is non-empty and lacks it;
                // for example, [A, B] with state C becomes [A, B, C], while an empty cached list
                // stays empty.
                if (currentLocation != null && !currentLocation.equalsIgnoreCase("")) {
                    if (locationList != null && locationList.size() > 0) {
                        if (!locationList.contains(currentLocation)) {
                            locationList.add(currentLocation);
                        }
                    }
                }

                locationSpinner.setAdapter(new SpinnerAdapter(DriverShipmentDetails.this, R.layout.spinnerlayout,
                        locationList));
                // With the example above, C sits at index 2 and is preselected; when there is no
                // receiver state, the first entry is selected.
                if (currentLocation != null && !currentLocation.equalsIgnoreCase("")) {
                    if (locationList != null && locationList.size() > 0 && locationList.contains(currentLocation)) {
                        locationSpinner.setSelection(locationList.indexOf(currentLocation));
                    }
                } else {
                    locationSpinner.setSelection(0);
                }
                locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // Mirrors the status spinner: the chosen location is copied into the
                        // location EditText that is sent with the update.
                        location.setText(locationList.get(i));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        locationSpinner.performClick();
                    }
                });
                // While the field is empty, a tap opens the signature screen straight away; once a
                // path is present, the user must confirm before it is replaced.
                uploadSignature.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (uploadSignature.getText().toString().equalsIgnoreCase("")) {
                            showPodUploadOptions();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DriverShipmentDetails.this);
                            builder.setCancelable(false);
                            builder.setMessage("Are you sure to change POD");
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    showPodUploadOptions();
                                }
                            });
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            android.support.v7.app.AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(DriverShipmentDetails.this);
                builder.setCancelable(false);
                builder.setView(dialogLayout);
                // The listener is null here and attached in onShow, because the builder's own
                // button handler closes the dialog on every click; replacing the button's click
                // listener keeps the dialog open so the setError hints stay visible.
                builder.setPositiveButton("Update", null);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // Stored in the field so that onActivityResult can reach this dialog's signature
                // EditText.
                dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Fields are checked in order, location first and then status, so
                                // each tap flags only the first empty one.
                                if (location.getText().toString().equalsIgnoreCase("")) {
                                    location.setError("Select Location");
                                } else if (status.getText().toString().equalsIgnoreCase("")) {
                                    status.setError("Select status");
                                } else {
                                    HashMap<String, String> postParam = new HashMap<String, String>();
                                    // The "" prefix makes every value a non-null String; a missing
                                    // token is sent as an empty string.
                                    postParam.put("accessToken", "" + sharedPreferences.getString("access_token", ""));
                                    postParam.put("remarks", "" + remarks.getText().toString());
                                    postParam.put("location", "" + location.getText().toString());
                                    postParam.put("status", "" + status.getText().toString());
                                    // Timestamp taken from the device clock and formatted with
                                    // Constants.dateInputFormat.
                                    postParam.put("created_at", "" + Constants.dateInputFormat.format(new Date()));
                                    // Either the signature path or an empty string; callNetwork
                                    // picks the endpoint from this value.
                                    postParam.put("signature", "" + uploadSignature.getText().toString());
                                    if (markAsPaid.isChecked()) {
                                        postParam.put("mark_as_paid", "yes");
                                    } else {
                                        postParam.put("mark_as_paid", "no");
                                    }
                                    // Request type 1 links this call to the matching branches in
                                    // callNetwork, parseJson and onParsingResult.
                                    callNetwork(postParam, false, 1, true);
                                }
                            }
                        });
                    }
                });
                dialog.show();
            }
        });

    }



    /**
     * Request code 1 is the only code onActivityResult acts on.
     */
    public void showPodUploadOptions() {
        Intent intent = new Intent(DriverShipmentDetails.this, SignatureActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any returned intent with a "signaturePath" extra is
        // accepted.
        if (requestCode == 1 && data != null && data.getExtras() != null && data.getExtras().getString
                ("signaturePath") != null) {
            if (dialog != null) {
                // The signature EditText is found through the dialog field because the click
                // handler's local variables are not reachable here.
                EditText editText = (EditText) dialog.findViewById(R.id.uploadSignature);
                String filepath = data.getExtras().getString("signaturePath");
                String filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                // The full path is stored, and that non-empty text makes the next tap ask for
                // confirmation and makes callNetwork choose the POD request.
                editText.setText(filepath);
            }
        }
    }

    /**
     * Builds one inflated row per product; a null list leaves the layout untouched.
     */
    private void createProduct(ArrayList<Products> list, String currency) {
        if (list != null) {
            // Clears old rows first so that a repeated call does not show products twice.
            productLayout.removeAllViews();
            for (final Products products : list) {
                {
                    View view = LayoutInflater.from(DriverShipmentDetails.this).inflate(R.layout.item_product_details, null,
                            false);
                    final TextView textView = (TextView) view.findViewById(R.id.description);
                    final TextView weight = (TextView) view.findViewById(R.id.weight);
                    final TextView quantity = (TextView) view.findViewById(R.id.quantity);
                    final TextView value = (TextView) view.findViewById(R.id.value);
                    final TextView total = (TextView) view.findViewById(R.id.total);
                    ImageView delete = (ImageView) view.findViewById(R.id.delete);
                    ImageView edit = (ImageView) view.findViewById(R.id.edit);
                    delete.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                    textView.setText(products.getName());
                    // Joining with "" turns the number into a String, so TextView never treats a
                    // bare int as a resource ID.
                    weight.setText(products.getWeight() + "");
                    quantity.setText(products.getQuantity() + "");
                    value.setText(products.getPrice() + " " + currency);
                    // The total is taken from the product as given; it is not computed here from
                    // price and quantity.
                    total.setText(products.getTotal() +" " +currency);
                    productLayout.addView(view);
                }

            }
        }
    }

    @Override
    public <T> void onParsingResult(T result, int requestType) {
        // The spinner is dismissed first, whatever the outcome turns out to be.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requestType == 1) {
            Response response = (Response) result;
            // The status is compared without regard to case; on success the launching activity
            // receives RESULT_OK and this screen closes.
            if (response != null && response.getStatus().equalsIgnoreCase("success")) {
                setResult(RESULT_OK);
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(DriverShipmentDetails.this);
                builder.setCancelable(false);
                if (response != null && response.getMessage() != null) {
                    builder.setMessage(response.getMessage());
                } else {
                    // A generic API error text is used when the server sent no message.
                    builder.setMessage(getResources().getString(R.string.apierror));
                }
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // On failure, pressing ok also closes the screen, so the driver must
                        // reopen the shipment to try again.
                        finish();
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    @Override
    public void parseJson(String json, int requestType) {
        // Only request type 1 is parsed; an empty body is not parsed and reaches onParsingResult
        // as a null result.
        if (requestType == 1) {
            if (!json.equals("")) {
                // Response.class matches the cast that onParsingResult makes for request type 1.
                JsonParserController.invokeParsingk(DriverShipmentDetails.this, requestType)
                        .parseJson(json, Response.class);
            } else {
                onParsingResult(null, requestType);
            }
        }

    }

    @Override
    public void netowrkCallback(String data, int requestType, int responseCode) {
        // The response code is not checked here; every successful reply goes straight to
        // parseJson.
        parseJson(data, requestType);
    }

    @Override
    public void netowrkErrorCallback(String errorString, int responseCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A 403 is treated as an expired session: after ok, Constants.doMobileLogout runs and the
        // screen closes.
        if (responseCode == 403) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DriverShipmentDetails.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.session_out));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Constants.doMobileLogout(DriverShipmentDetails.this);
                    finish();
                }
            });
            builder.create().show();
        } else {

            // Any other error shows a generic message and leaves the screen and the update dialog
            // open, so the driver can press Update again.
            AlertDialog.Builder builder = new AlertDialog.Builder(DriverShipmentDetails.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.apierror));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int requestType, boolean showProgress) {
        // The spinner is shown only if it is not already visible, so repeated submits do not stack
        // dialogs.
        if (showProgress) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        if (requestType == 1) {
            // The URL places shipmentNo between the fixed "id" segment and "/updatestatus".
            String url = "https://app.courier.example/api/shipment/id/" + shipmentNo + "/updatestatus";
            INetworkCommunicator communicator = NetworkController.invokeNetwork(DriverShipmentDetails.this,
                    requestType);
            // A signature that is blank after trimming counts as none; for example, "  " drops the
            // key and sends the plain "updatestatus" action, while a real path sends
            // "updatePODstatus".
            if (params != null && params.get("signature") != null && !params.get("signature")
                    .toString().trim().equalsIgnoreCase("")) {
                communicator.request(url, Request.Method.POST, "updatePODstatus", params);
            } else {
                if (params != null) {
                    if (params.containsKey("signature")) {
                        // The caller's map is changed here, so the signature key is gone from it
                        // after a request without a POD.
                        params.remove("signature");
                    }
                }
                communicator.request(url, Request.Method.POST, "updatestatus", params);
            }



        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up arrow closes the screen with RESULT_CANCELED, telling the launching activity
            // that no update was made.
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        // Returns true for every item, so every menu selection counts as handled here.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

}
