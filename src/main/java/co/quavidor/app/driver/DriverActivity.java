/*
 * Runs the driver's main screen. It loads the account and then the shipments, posts status updates
 * for one shipment or hands a batch to the scanner, opens scanned tracking numbers, logs out and
 * switches location tracking. callNetwork chooses the request by type (1 account, 2 logout, 3
 * shipments, 4 batch, 5 single update), and answers pass through netowrkCallback and parseJson
 * into onParsingResult, where a good type 1 chains into type 3. The static helpers are shared with
 * AssignedShipmentListActivity. dialog and shipmentNo carry state from the status dialog to its
 * answer, and tracking runs from switchClick through the permission and GPS checks to
 * TrackerService.
 */
package co.quavidor.app.driver;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;
import co.quavidor.app.SignaturePad.SignatureActivity;
import co.quavidor.app.gpstracker.TrackerService;
import co.quavidor.app.home.RequestDetailsActivity;
import co.quavidor.app.network.INetworkCommunicator;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.Response;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.parser.ShipmentsResponse;
import co.quavidor.app.parser.UserDetailsResponse;
import co.quavidor.app.parser.VariableParser;
import co.quavidor.app.profile.MyProfileActivity;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.adapter.SpinnerAdapter;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;
import co.quavidor.app.view.ContinuousCaptureActivity;
import co.quavidor.app.view.CustomAppcompat;
import co.quavidor.app.view.ScannerPortraitActivity;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The driver's home, the twin of HomeActivity: a header (profile, counts, tracking switch, scan,
 * bulk scan, logout) followed by the driver's shipments, each with a status update.
 */
public class DriverActivity extends AppCompatActivity implements View.OnClickListener, IJsonParserGUI, INetworkGUI {
    /**
     * Request code of the combined location and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private final static int PERMISSIONS_REQUEST = 10;
    /**
     * Request code of the camera permission asked for before the bulk scan.
     */
    private final static int CAMERA_REQUEST = 11;
    /**
     * Package-visible so AssignedShipmentListActivity can match the signature result; it must stay
     * apart from 1 and 101, which onActivityResult routes elsewhere.
     */
    static final int SIGNATURE_REQUEST = 2;
    /**
     * Both permissions are requested together when tracking is switched on.
     */
    private static String[] PERMISSIONS_REQUIRED = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ProgressDialog progressDialog = null;
    private RecyclerView shipmentListView = null;
    private ImageView searchIcon = null;
    private RelativeLayout searchLayout = null;
    private TextView createRequest = null;
    private ImageView doSearchButton = null;
    private EditText shipmentSearch = null;
    private LinearLayoutManager layoutManager = null;
    private SwipeRefreshLayout refreshLayout = null;
    /**
     * The tracking switch stays null until switchClick first receives it, and each check that
     * flips it tests for null first.
     */
    private CustomAppcompat switchCompat;

    /**
     * The indefinite snackbars are held so resolvePermissionsError and resolveGpsError can dismiss
     * them once the problem is gone.
     */
    private Snackbar mSnackbarPermissions;
    private Snackbar mSnackbarGps;

    // the open status dialog; onActivityResult puts the signature path into it
    private AlertDialog dialog = null;
    // the shipment whose status is being updated
    private String shipmentNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        progressDialog = new ProgressDialog(DriverActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);
        searchIcon = findViewById(R.id.search);
        searchLayout = findViewById(R.id.searchlayout);
        createRequest = findViewById(R.id.createRequest);
        doSearchButton = findViewById(R.id.searchclick);
        shipmentSearch = findViewById(R.id.shipemnt_search);
        refreshLayout = findViewById(R.id.swipeRefresh);
        shipmentListView = findViewById(R.id.shipment_list);
        layoutManager = new LinearLayoutManager(this);
        shipmentListView.setLayoutManager(layoutManager);
        // drivers create no requests
        createRequest.setVisibility(View.GONE);

        searchIcon.setOnClickListener(this);
        doSearchButton.setOnClickListener(this);
        // The first load happens here; pull to refresh repeats it through the same method.
        startRefresh();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
    }

    /**
     * Reloads the account (for the header) and then the shipments.
     */
    public void startRefresh() {
        SharedPreferences preferences = getSharedPreferences(
                "waybill", MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", preferences.getString("access_token", ""));
        // The progress dialog is asked for only when the load is not a pull to refresh, so a pull
        // shows just the swipe spinner.
        callNetwork(params, false, 1, !refreshLayout.isRefreshing());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only when tracking already runs: coming back from settings or another app rechecks GPS,
        // so the snackbar, and the switch once known, match the provider's state.
        if (isServiceRunning(TrackerService.class)) {
            checkGpsEnabled();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search) {
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.searchclick) {
            // An empty field gets an error and opens nothing.
            if (!shipmentSearch.getText().toString().equalsIgnoreCase("")) {
                startShipmentDetails(this, shipmentSearch.getText().toString());
            } else {
                shipmentSearch.setError("Enter tracking no");
            }
        }
    }

    /** Opens the shipment with this tracking number; the assigned list's search uses it too. */
    static void startShipmentDetails(Context context, String trackingNo) {
        // The number travels as "shipment_id", flagged by "isTrackingNo" set to the string "true".
        Bundle bundle = new Bundle();
        Intent shipmentDetails = new Intent(context, RequestDetailsActivity.class);
        bundle.putString("shipment_id", "" + trackingNo);
        bundle.putString("isTrackingNo", "true");
        shipmentDetails.putExtras(bundle);
        context.startActivity(shipmentDetails);
    }

    @Override
    public <T> void onParsingResult(T parsedResult, int requestType) {
        // For type 1 both spinners stay on, because a successful account load goes straight on to
        // the shipments request (type 3), whose answer stops them; every other type stops them
        // here.
        if (requestType != 1 && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requestType != 1 && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (requestType == 1) {
            UserDetailsResponse userDetailsResponse = (UserDetailsResponse) parsedResult;
            // A null result, or any status other than "success" (ignoring case), shows the
            // server's message, or the invalid-credentials text when the message is missing or
            // empty.
            if (userDetailsResponse != null && userDetailsResponse.getStatus().equalsIgnoreCase("success")) {
                SharedPreferences waybillPreferences = getSharedPreferences("waybill", MODE_PRIVATE);
                SharedPreferences.Editor editor = waybillPreferences.edit();
                // The account's fields are cached in the "waybill" preferences; user_role is what
                // SplashActivity routes by on the next launch.
                editor.putInt("user_id", userDetailsResponse.getData().getUser().getId());
                editor.putString("user_title", userDetailsResponse.getData().getUser().getTitle());
                editor.putString("user_firstname", userDetailsResponse.getData().getUser().getFirstName());
                editor.putString("user_lastname", userDetailsResponse.getData().getUser().getLastName());
                editor.putString("user_email", userDetailsResponse.getData().getUser().getEmail());
                editor.putString("user_phone", userDetailsResponse.getData().getUser().getPhoneNo());
                editor.putString("user_identity_type", userDetailsResponse.getData().getUser().getIdentityType());
                editor.putString("user_identity_no", userDetailsResponse.getData().getUser().getIdentityNo());
                editor.putString("user_avatar", userDetailsResponse.getData().getUser().getAvatar());
                editor.putString("user_role", userDetailsResponse.getData().getUser().getRole());
                Gson gson = new Gson();
                // Nested lists are stored as Gson JSON text, so readers must parse them back with
                // Gson.
                editor.putString("address", gson.toJson(userDetailsResponse.getData().getUser().getAddresses()));
                editor.putString("runsheets", gson.toJson(userDetailsResponse.getData().getUser().getRunsheets()));
                editor.putString("assigned_shipments", gson.toJson(userDetailsResponse.getData().getUser().getAssignedShipments()));
                editor.putString("shipments", gson.toJson(userDetailsResponse.getData().getUser().getShipments()));
                editor.putString("due", gson.toJson(userDetailsResponse.getData().getUser().getDue()));
                editor.putString("notifications", gson.toJson(userDetailsResponse.getData().getUser().getNotifications()));
                editor.commit();
                HashMap<String, String> params = new HashMap<>();
                params.put("accessToken", waybillPreferences.getString("access_token", ""));
                // No progress flag here: the dialog from the account load is still showing and now
                // carries the shipments message.
                callNetwork(params, false, 3, false);
            } else {
                // The chain ends here, so the spinners left on for type 1 stop now.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (userDetailsResponse != null && userDetailsResponse.getMessage() != null && !userDetailsResponse.getMessage().equalsIgnoreCase("")) {
                    builder.setMessage(userDetailsResponse.getMessage());
                } else {
                    builder.setMessage(getResources().getString(R.string.invalidcredentials));
                }
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (requestType == 2) {
            Response response = (Response) parsedResult;
            if (response != null && response.getStatus().equalsIgnoreCase("success")) {
                // A successful logout clears the session through Constants.doMobileLogout and
                // closes the screen.
                Constants.doMobileLogout(DriverActivity.this);
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (response != null && response.getMessage() != null) {
                    builder.setMessage(response.getMessage());
                } else {
                    builder.setMessage(getResources().getString(R.string.apierror));
                }
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A failed logout still closes the screen once its message is
                        // acknowledged.
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (requestType == 3) {
            ShipmentsResponse shipmentsResponse = (ShipmentsResponse) parsedResult;
            ArrayList<Shipments> shipments = new ArrayList<>();
            // A failed or empty answer shows an empty list.
            if (shipmentsResponse != null && shipmentsResponse.getShipmentsList() != null) {
                shipments = shipmentsResponse.getShipmentsList();
            }
            DriverShipmentAdapter adapter = new DriverShipmentAdapter(shipments, DriverActivity.this);
            shipmentListView.setAdapter(adapter);
        } else if (requestType == 5) {
            // A successful single update reloads the account and then the shipments; dialog is the
            // one uploadStatus stored.
            if (statusUpdated(this, (Response) parsedResult, dialog)) {
                startRefresh();
            }
        }
    }

    /**
     * The answer to a status update: on success the status dialog closes and a toast tells so,
     * else the server's message (or the API error) is shown. Returns whether it succeeded.
     */
    static boolean statusUpdated(Context context, Response response, AlertDialog statusDialog) {
        // A null response counts as a failure and shows the API error.
        if (response != null && response.getStatus().equalsIgnoreCase("success")) {
            // The dialog may be null, as when the assigned list closes a shipment before any
            // status dialog was opened there.
            if (statusDialog != null) {
                statusDialog.dismiss();
            }
            Toast.makeText(context, "Status updated !", Toast.LENGTH_SHORT).show();
            return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        if (response != null && response.getMessage() != null) {
            builder.setMessage(response.getMessage());
        } else {
            builder.setMessage(context.getResources().getString(R.string.apierror));
        }
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        // false tells the caller not to reload; the status dialog stays open, so the user can
        // press Update again.
        return false;
    }

    @Override
    public void parseJson(String jsonResponse, int apiType) {
        // Each type is parsed into its own class: 1 the account, 2 and 5 a plain Response, 3 the
        // shipment list. An empty body becomes a null result, which onParsingResult handles as a
        // failure.
        if (apiType == 1) {
            if (!jsonResponse.equals("")) {
                JsonParserController.invokeParsingk(DriverActivity.this, apiType).parseJson(jsonResponse, UserDetailsResponse.class);
            } else {
                onParsingResult(null, apiType);
            }
        } else if (apiType == 2 || apiType == 5) {
            if (!jsonResponse.equals("")) {
                JsonParserController.invokeParsingk(DriverActivity.this, apiType).parseJson(jsonResponse, Response.class);
            } else {
                onParsingResult(null, apiType);
            }
        } else if (apiType == 3) {
            if (!jsonResponse.equals("")) {
                JsonParserController.invokeParsingk(DriverActivity.this, apiType).parseJson(jsonResponse, ShipmentsResponse.class);
            } else {
                onParsingResult(null, apiType);
            }
        }
    }

    @Override
    public void netowrkCallback(String jsonResult, int apiType, int responseCode) {
        parseJson(jsonResult, apiType);
    }

    @Override
    public void netowrkErrorCallback(String errorMessage, int responseCode) {
        // onParsingResult is not reached on errors, so the spinners are stopped here.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        showNetworkError(this, responseCode);
    }

    /**
     * A failed request: 403 means the session ended, so "ok" logs out and closes the screen;
     * anything else shows the API error.
     */
    static void showNetworkError(final AppCompatActivity activity, int responseCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        // 403 is the one code treated as an ended session; its button logs out and closes the
        // given activity. Any other code only shows the API error.
        if (responseCode == 403) {
            builder.setMessage(activity.getResources().getString(R.string.session_out));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(activity);
                    activity.finish();
                }
            });
        } else {
            builder.setMessage(activity.getResources().getString(R.string.apierror));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int apiType, boolean showProgress) {
        // Type 4 sends no request here, so it never shows the progress dialog.
        if (showProgress && apiType != 4) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        if (apiType == 1) {
            // Each request sets its own message on the shared progress dialog, including when the
            // dialog is already showing from the previous step.
            progressDialog.setMessage(getResources().getString(R.string.getting_details));
            INetworkCommunicator networkController = NetworkController.invokeNetwork(DriverActivity.this, apiType);
            // GET tagged "userdetails" with the access token; a successful answer chains into type
            // 3.
            networkController.request("https://app.quavidor.co/api/account", Request.Method.GET, "userdetails", params);
        } else if (apiType == 2) {
            progressDialog.setMessage(getResources().getString(R.string.logging_out));
            INetworkCommunicator networkController = NetworkController.invokeNetwork(DriverActivity.this, apiType);
            // Logout is a GET with the access token, tagged "logout".
            networkController.request("https://app.quavidor.co/api/account/logout", Request.Method.GET, "logout", params);
        } else if (apiType == 3) {
            progressDialog.setMessage(getResources().getString(R.string.fetching_shipments));
            INetworkCommunicator networkController = NetworkController.invokeNetwork(DriverActivity.this, apiType);
            // The same shipments request as the assigned list, tagged "shipments".
            networkController.request("https://app.quavidor.co/api/shipments", Request.Method.GET, "shipments", params);
        } else if (apiType == 4) {
            // bulk update: ContinuousCaptureActivity posts these values for every tracking number it scans
            if (dialog != null) {
                // The status dialog closes before the scanner starts, because its values now
                // travel with the intent.
                dialog.dismiss();
            }
            Intent intent = new Intent(DriverActivity.this, ContinuousCaptureActivity.class);
            intent.putExtra("location", params.get("location"));
            intent.putExtra("status", params.get("status"));
            intent.putExtra("remarks", params.get("remarks"));
            // The dialog's "signature" value is passed on as "uploadPath"; it is "" when no
            // signature was taken.
            intent.putExtra("uploadPath", params.get("signature"));
            intent.putExtra("mark_as_paid", params.get("mark_as_paid"));
            startActivity(intent);
        } else if (apiType == 5) {
            progressDialog.setMessage("Updating...");
            // shipmentNo was set by uploadStatus before the dialog opened.
            postStatus(DriverActivity.this, shipmentNo, params, apiType);
        }
    }

    /**
     * Posts a status update for one shipment as DriverShipmentDetails does: with a signature file
     * as "updatePODstatus", without one as "updatestatus".
     */
    static void postStatus(INetworkGUI gui, String shipmentNo, HashMap<String, String> params, int requestType) {
        // shipmentNo goes into the path as given; the answer returns to gui under requestType.
        String url = "https://app.quavidor.co/api/shipment/id/" + shipmentNo + "/updatestatus";
        INetworkCommunicator communicator = NetworkController.invokeNetwork(gui, requestType);
        // A signature of "/files/Signature_5.jpg" takes the POD variant and keeps the key. "", "
        // " or a missing key removes the key and posts the plain variant.
        if (params.get("signature") != null && !params.get("signature").trim().equalsIgnoreCase("")) {
            communicator.request(url, Request.Method.POST, "updatePODstatus", params);
        } else {
            params.remove("signature");
            communicator.request(url, Request.Method.POST, "updatestatus", params);
        }
    }

    public void startProfileActivity() {
        startActivity(new Intent(DriverActivity.this, MyProfileActivity.class));
    }

    /**
     * Logout asks first; only "ok" sends request type 2, whose answer in onParsingResult clears
     * the session.
     */
    public void doLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.logout_msg));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                SharedPreferences waybillPreferences = getSharedPreferences("waybill", MODE_PRIVATE);
                HashMap<String, String> params = new HashMap<>();
                params.put("accessToken", waybillPreferences.getString("access_token", ""));
                callNetwork(params, false, 2, true);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * Scans a tracking number and opens its shipment.
     */
    public void searchBarcodeScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        // The scanner runs in ScannerPortraitActivity with rotation left free; the scan comes back
        // through the last branch of onActivityResult.
        integrator.setCaptureActivity(ScannerPortraitActivity.class);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    /**
     * Bulk update: asks status, location, remarks, signature and payment once, then scans the
     * shipments they apply to.
     */
    public void updateShipmentStatusDialog() {
        // The bulk flow ends in the camera scanner, so the camera permission comes first. On a
        // grant, onRequestPermissionsResult calls this method again and the dialog opens.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
            return;
        }
        // Type 4 makes Update hand the values to callNetwork, which starts the batch scanner
        // instead of posting.
        dialog = showUpdateStatusDialog(DriverActivity.this, DriverActivity.this, "", 4);
    }

    /**
     * Status update of one shipment of the list.
     */
    public void uploadStatus(int shipmentId) {
        // shipmentNo is set before the dialog opens, because postStatus reads it when Update
        // reaches type 5.
        shipmentNo = "" + shipmentId;
        dialog = showUpdateStatusDialog(DriverActivity.this, DriverActivity.this, "", 5);
    }

    /**
     * The status dialog of DriverShipmentDetails (layout item_update_status): status and location
     * from the cached lists, remarks, an optional signature, mark as paid. "Update" hands the
     * values to gui.callNetwork with the given request type; the dialog stays open until the
     * caller dismisses it. A tap on the signature field starts SignatureActivity with
     * SIGNATURE_REQUEST; the caller puts the returned path into the field uploadSignature.
     *
     * @param currentLocation preselected location (the receiver's state), or ""
     */
    static AlertDialog showUpdateStatusDialog(final AppCompatActivity activity, final INetworkGUI gui,
                                              String currentLocation, final int requestType) {
        final SharedPreferences sharedPreferences = activity.getSharedPreferences("waybill", MODE_PRIVATE);
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.item_update_status, null);
        final EditText location = (EditText) dialogLayout.findViewById(R.id.locationText);
        final Spinner locationSpinner = (Spinner) dialogLayout.findViewById(R.id.locationSpinner);
        final EditText status = (EditText) dialogLayout.findViewById(R.id.statuText);
        final EditText remarks = (EditText) dialogLayout.findViewById(R.id.remarks);
        final Spinner statusSpinner = (Spinner) dialogLayout.findViewById(R.id.statuSpinner);
        final EditText uploadSignature = (EditText) dialogLayout.findViewById(R.id.uploadSignature);
        final ImageView fileView = (ImageView) dialogLayout.findViewById(R.id.file);
        final AppCompatCheckBox markAsPaid = (AppCompatCheckBox) dialogLayout.findViewById(R.id.mark_as_paid);
        // The file preview stays hidden and the mark-as-paid box is shown.
        fileView.setVisibility(View.GONE);
        markAsPaid.setVisibility(View.VISIBLE);

        final ArrayList<String> statusList = new ArrayList<>();
        // The status choices come from the "status" key that SplashActivity stores as
        // {"status":[...]}; with nothing stored the list is empty.
        String data = sharedPreferences.getString("status", "");
        if (!data.equalsIgnoreCase("")) {
            VariableParser variableParser = new Gson().fromJson(data, VariableParser.class);
            if (variableParser != null && variableParser.getStatus() != null) {
                statusList.addAll(variableParser.getStatus());
            }
        }
        statusSpinner.setAdapter(new SpinnerAdapter(activity, R.layout.spinnerlayout, statusList));
        // The first entry is selected so the spinner's selection callback can copy it into the
        // status field. With an empty list there is no entry, the field stays blank and Update
        // refuses.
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
        // A tap on the status text field opens the spinner's list.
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
        // The receiver's state joins the choices only when the list has entries but lacks it: [A,
        // B] with state C becomes [A, B, C] and C is selected. With an empty list nothing is added
        // and nothing is selected.
        if (currentLocation != null && !currentLocation.equalsIgnoreCase("")) {
            if (locationList.size() > 0 && !locationList.contains(currentLocation)) {
                locationList.add(currentLocation);
            }
        }
        locationSpinner.setAdapter(new SpinnerAdapter(activity, R.layout.spinnerlayout, locationList));
        if (currentLocation != null && !currentLocation.equalsIgnoreCase("")) {
            if (locationList.contains(currentLocation)) {
                locationSpinner.setSelection(locationList.indexOf(currentLocation));
            }
        } else {
            // Without a preset location the first entry is selected, as for status.
            locationSpinner.setSelection(0);
        }
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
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
        uploadSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field goes straight to SignatureActivity, while a filled one asks
                // before a new signature replaces it. The result reaches the activity's
                // onActivityResult, not this dialog.
                if (uploadSignature.getText().toString().equalsIgnoreCase("")) {
                    activity.startActivityForResult(new Intent(activity, SignatureActivity.class), SIGNATURE_REQUEST);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setCancelable(false);
                    builder.setMessage("Are you sure to change POD");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            activity.startActivityForResult(new Intent(activity, SignatureActivity.class), SIGNATURE_REQUEST);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        builder.setView(dialogLayout);
        // the listener is set in onShow, so that a click with an empty field keeps the dialog open
        builder.setPositiveButton("Update", null);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog dialog = (AlertDialog) dialogInterface;
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Location is checked before status, so only one error shows at a time.
                        if (location.getText().toString().equalsIgnoreCase("")) {
                            location.setError("Select Location");
                        } else if (status.getText().toString().equalsIgnoreCase("")) {
                            status.setError("Select status");
                        } else {
                            // Each value is prefixed with "" so that none is null. signature is
                            // always present, as "" when none was taken, and postStatus drops it
                            // then.
                            HashMap<String, String> postParam = new HashMap<String, String>();
                            postParam.put("accessToken", "" + sharedPreferences.getString("access_token", ""));
                            postParam.put("remarks", "" + remarks.getText().toString());
                            postParam.put("location", "" + location.getText().toString());
                            postParam.put("status", "" + status.getText().toString());
                            postParam.put("created_at", "" + Constants.dateInputFormat.format(new Date()));
                            postParam.put("signature", "" + uploadSignature.getText().toString());
                            if (markAsPaid.isChecked()) {
                                postParam.put("mark_as_paid", "yes");
                            } else {
                                postParam.put("mark_as_paid", "no");
                            }
                            // The dialog stays open here; statusUpdated closes it after a
                            // successful post, and callNetwork closes it for type 4.
                            gui.callNetwork(postParam, false, requestType, true);
                        }
                    }
                });
            }
        });
        dialog.show();
        // The caller keeps the returned dialog in its field for onActivityResult and
        // statusUpdated.
        return dialog;
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, and the match is by
        // class name.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void checkLocationPermission() {
        int permissionLocation = ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionStorage = ContextCompat
                .checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions must be held before GPS is checked. Otherwise the switch goes off and
        // both permissions are requested, and the answer resumes in onRequestPermissionsResult.
        if (permissionLocation == PackageManager.PERMISSION_GRANTED &&
                permissionStorage == PackageManager.PERMISSION_GRANTED) {
            checkGpsEnabled();
        } else {
            if (switchCompat != null) {
                switchCompat.setChecked(false);
            }
            ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED, PERMISSIONS_REQUEST);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST) {
            // The location entry decides: a denial shows the settings snackbar, while a grant
            // clears it and goes on to the GPS check.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        reportPermissionsError();
                    } else {
                        resolvePermissionsError();

                        checkGpsEnabled();
                    }
                }
            }
        } else if (requestCode == CAMERA_REQUEST) {
            // An empty result array, as for an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateShipmentStatusDialog();
            } else {
                Toast.makeText(DriverActivity.this, "Camera permission is required to scan.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void reportPermissionsError() {
        // Shows an indefinite snackbar whose action opens this app's settings page, where the
        // permission can be granted.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.rootView), getString(R.string.location_permission_required), Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.enable, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName());
                        intent.setData(uri);
                        startActivity(intent);
                    }
                });
        snackbar.setActionTextColor(Color.RED);

        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
        // Kept so resolvePermissionsError can dismiss it after a grant.
        mSnackbarPermissions = snackbar;
    }

    private void resolvePermissionsError() {
        if (mSnackbarPermissions != null) {
            mSnackbarPermissions.dismiss();
            mSnackbarPermissions = null;
        }
    }

    private void checkGpsEnabled() {
        LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the switch goes off and a snackbar offers the location settings. With GPS
        // on, that snackbar goes, the service starts unless it already runs, and the switch goes
        // on.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (switchCompat != null) {
                switchCompat.setChecked(false);
            }
            reportGpsError();
        } else {
            resolveGpsError();
            if (!isServiceRunning(TrackerService.class)) {
                startLocationService();
            }
            if (switchCompat != null) {
                switchCompat.setChecked(true);
            }
        }
    }

    private void startLocationService() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        Intent intent = new Intent();
        String packageName = getPackageName();
        // ask to be exempted from battery optimizations so tracking keeps running
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The exemption prompt opens only while the app is not yet exempt; the service starts
            // either way, right after the prompt is launched.
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                startActivity(intent);
            }
        }

        startService(new Intent(this, TrackerService.class));

        Snackbar
                .make(findViewById(R.id.rootView), getString(R.string.gps_started), Snackbar.LENGTH_LONG)
                .show();
    }

    private void resolveGpsError() {
        if (mSnackbarGps != null) {
            mSnackbarGps.dismiss();
            mSnackbarGps = null;
        }
    }

    private void reportGpsError() {
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.rootView), getString(R.string.gps_required), Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.enable, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 1 brings the return from location settings to
                        // onActivityResult, which checks GPS again.
                        startActivityForResult(intent, 1);
                    }
                });
        snackbar.setActionTextColor(Color.RED);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
        mSnackbarGps = snackbar;
    }

    private void stopLocationService() {
        stopService(new Intent(this, TrackerService.class));
    }

    public void switchClick(View view) {
        // The switch view is kept so later permission and GPS checks can set its state. Checked
        // starts the permission, GPS and service chain, and unchecked stops the service.
        switchCompat = (CustomAppcompat) view;

        if (switchCompat.isChecked()) {
            checkLocationPermission();
        } else {
            stopLocationService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from location settings, the outcome matches checkGpsEnabled, except that a toast
        // replaces the snackbar when GPS is still off.
        if (requestCode == 1) {
            final LocationManager manager = (LocationManager) DriverActivity.this.getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                if (switchCompat != null) {
                    switchCompat.setChecked(false);
                }
                Toast.makeText(DriverActivity.this, "Please enable gps to continue.", Toast.LENGTH_SHORT).show();
            } else {
                if (!isServiceRunning(TrackerService.class)) {
                    startLocationService();
                }
                if (switchCompat != null) {
                    switchCompat.setChecked(true);
                }
            }
        } else if (requestCode == SIGNATURE_REQUEST) {
            // A cancelled signature carries no path and leaves the field as it was; the path goes
            // into the status dialog opened last.
            if (data != null && data.getExtras() != null && data.getExtras().getString("signaturePath") != null) {
                if (dialog != null) {
                    EditText editText = (EditText) dialog.findViewById(R.id.uploadSignature);
                    editText.setText(data.getExtras().getString("signaturePath"));
                }
            }
        } else if (requestCode == 101) {
            // Only RESULT_OK reloads the account and shipments.
            if (resultCode == RESULT_OK) {
                startRefresh();
            }
        } else {
            // Any other code may be the scanner's: parseActivityResult returns null for request
            // codes that are not its own, and a cancelled scan has no contents.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null) {
                startShipmentDetails(this, result.getContents());
            }
        }
    }
}
