/*
 * Lists the shipments fetched for the logged-in driver and lets each be updated or closed. It
 * reuses DriverActivity's static helpers for the status dialog, the post, the result check and
 * network errors. Request type 1 loads the list with the stored access token, and type 2 posts a
 * status for the shipment in shipmentNo. Each answer runs netowrkCallback, parseJson, the parser,
 * then onParsingResult, which first stops both spinners. A successful update reloads the list, and
 * onActivityResult writes a signature taken while the status dialog is open into that dialog.
 */
package co.quavidor.app.driver;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.Response;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.parser.ShipmentsResponse;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * The driver's assigned shipments, one row each with update, close, call and map.
 */
public class AssignedShipmentListActivity extends AppCompatActivity implements View.OnClickListener, IJsonParserGUI, INetworkGUI {
    ProgressDialog progressDialog;
    TextView title;
    ImageView searchIcon;
    RecyclerView shipmentListView;
    RelativeLayout searchLayout;
    EditText shipmentSearch;
    ImageView doSearchButton;
    Toolbar toolbar;
    ActionBar actionBar;
    SwipeRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    TextView createRequest;
    SharedPreferences sharedPreferences;
    // the open status dialog; onActivityResult puts the signature path into it
    AlertDialog dialog = null;
    // the shipment whose status is being updated
    String shipmentNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned_shipment_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);
        searchIcon = (ImageView) findViewById(R.id.search);
        searchLayout = (RelativeLayout) findViewById(R.id.searchlayout);
        doSearchButton = (ImageView) findViewById(R.id.searchclick);
        shipmentSearch = (EditText) findViewById(R.id.shipemnt_search);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        title = (TextView) findViewById(R.id.title);
        createRequest = (TextView) findViewById(R.id.createRequest);
        title.setText("Assigned Shipments");
        // drivers create no requests
        createRequest.setVisibility(View.GONE);

        shipmentListView = (RecyclerView) findViewById(R.id.shipment_list);
        layoutManager = new LinearLayoutManager(this);
        shipmentListView.setLayoutManager(layoutManager);
        searchIcon.setOnClickListener(this);
        doSearchButton.setOnClickListener(this);
        sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);

        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", sharedPreferences.getString("access_token", ""));
        // The first load shows the progress dialog. Later reloads go through startRefresh, which
        // leaves it off.
        callNetwork(params, false, 1, true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
    }

    /**
     * Reloads the list without the progress dialog; the swipe gesture, a successful status post
     * and a 101 result with RESULT_OK all use it.
     */
    public void startRefresh() {
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", sharedPreferences.getString("access_token", ""));
        callNetwork(params, false, 1, false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search) {
            // The search icon only toggles the search bar; the search itself runs from the search
            // button.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.searchclick) {
            // A filled field opens that tracking number's details through DriverActivity; an empty
            // one gets an error and opens nothing.
            if (!shipmentSearch.getText().toString().equalsIgnoreCase("")) {
                DriverActivity.startShipmentDetails(this, shipmentSearch.getText().toString());
            } else {
                shipmentSearch.setError("Enter tracking no");
            }
        }
    }

    /**
     * Status update of one shipment, the location preset to the receiver's state.
     */
    public void uploadStatus(int shipmentId, String receiverState) {
        // shipmentNo must be set before the dialog's Update reaches callNetwork type 2, because
        // postStatus builds the shipment's address from it.
        shipmentNo = "" + shipmentId;
        // The returned dialog is kept so onActivityResult can fill its signature field and
        // statusUpdated can close it.
        dialog = DriverActivity.showUpdateStatusDialog(AssignedShipmentListActivity.this, AssignedShipmentListActivity.this, receiverState, 2);
    }

    /**
     * Closes a shipment after a confirmation: a status update with the status "closed".
     */
    public void closeStatus(final int shipmentId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Are you sure to close this shipment ?");
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // shipmentNo changes only once the user confirms, so a cancelled close keeps the
                // last value.
                shipmentNo = "" + shipmentId;
                // A close posts an empty remark and location, status "closed" and "no" for
                // payment, with no signature key, so postStatus sends it as a plain status update.
                HashMap<String, String> postParam = new HashMap<String, String>();
                postParam.put("accessToken", "" + sharedPreferences.getString("access_token", ""));
                postParam.put("remarks", "");
                postParam.put("location", "");
                postParam.put("status", "closed");
                // The time stamp uses Constants.dateInputFormat, the same format the status dialog
                // posts.
                postParam.put("created_at", "" + Constants.dateInputFormat.format(new Date()));
                postParam.put("mark_as_paid", "no");
                callNetwork(postParam, false, 2, true);
            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public <T> void onParsingResult(T response, int requestType) {
        // Both spinners stop before any result is handled, whichever request started them.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (requestType == 1) {
            ShipmentsResponse shipmentsResponse = (ShipmentsResponse) response;
            ArrayList<Shipments> shipments = new ArrayList<>();
            // A failed or empty answer sets an empty list, so the old rows disappear rather than
            // stay.
            if (shipmentsResponse != null && shipmentsResponse.getShipmentsList() != null) {
                shipments = shipmentsResponse.getShipmentsList();
            }
            shipmentListView.setAdapter(new DriverShipmentAdapterRenew(shipments, this));
        } else if (requestType == 2) {
            // On success the list reloads; on failure statusUpdated has already shown the message
            // and the status dialog stays open.
            if (DriverActivity.statusUpdated(this, (Response) response, dialog)) {
                startRefresh();
            }
        }
    }

    @Override
    public void parseJson(String response, int requestType) {
        if (requestType == 1) {
            // An empty body is passed on as a null result, which onParsingResult treats as a
            // failure: an empty list for type 1, the API error for type 2.
            if (!response.equals("")) {
                JsonParserController.invokeParsingk(this, requestType).parseJson(response, ShipmentsResponse.class);
            } else {
                onParsingResult(null, requestType);
            }
        } else if (requestType == 2) {
            if (!response.equals("")) {
                JsonParserController.invokeParsingk(this, requestType).parseJson(response, Response.class);
            } else {
                onParsingResult(null, requestType);
            }
        }
    }

    @Override
    public void netowrkCallback(String object, int requestType, int statusCode) {
        parseJson(object, requestType);
    }

    @Override
    public void netowrkErrorCallback(String object, int errorCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        DriverActivity.showNetworkError(this, errorCode);
    }

    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int type, boolean showProgress) {
        // The dialog is shown before its message is set; setMessage on a showing dialog updates
        // the text in place.
        if (showProgress && !progressDialog.isShowing())
            progressDialog.show();

        if (type == 1) {
            progressDialog.setMessage(getResources().getString(R.string.fetching_shipments));
            // GET tagged "shipments" with the access token, the same request DriverActivity sends
            // for its list.
            NetworkController.invokeNetwork(AssignedShipmentListActivity.this, type).request("https://app.quavidor.co/api/shipments", Request.Method.GET, "shipments", params);
        } else if (type == 2) {
            progressDialog.setMessage("Updating...");
            // The post goes through DriverActivity.postStatus, which chooses between the signature
            // and plain variants; the answer returns here as type 2.
            DriverActivity.postStatus(AssignedShipmentListActivity.this, shipmentNo, params, type);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SIGNATURE_REQUEST comes from the status dialog's signature field; a cancelled signature
        // carries no path and changes nothing.
        if (requestCode == DriverActivity.SIGNATURE_REQUEST) {
            if (data != null && data.getExtras() != null && data.getExtras().getString("signaturePath") != null) {
                if (dialog != null) {
                    EditText editText = (EditText) dialog.findViewById(R.id.uploadSignature);
                    editText.setText(data.getExtras().getString("signaturePath"));
                }
            }
        } else if (requestCode == 101) {
            // Only RESULT_OK reloads the list; any other result code leaves it as it is.
            if (resultCode == RESULT_OK) {
                startRefresh();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the list.
            finish();
        }
        return true;
    }
}
