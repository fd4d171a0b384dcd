/*
 * Shows the signed-in user's shipments in a list fetched with the stored access token. From here
 * the user can open a shipment by typing a tracking number, pull the list to reload it, or start a
 * new pickup request. Every request goes through callNetwork with a numeric type; type 1 fetches
 * the shipment list and type 2 logs out. A reply comes back through netowrkCallback into
 * parseJson, which picks the response class for that type, and ends in onParsingResult, while a
 * failed request lands in netowrkErrorCallback. Both end paths clear the progress dialog and the
 * refresh spinner that callNetwork or a swipe started.
 */
package co.quavidor.app.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import co.quavidor.app.parser.ShipmentsResponse;
import co.quavidor.app.pickuprequest.AddPickupRequestActivity;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import java.util.ArrayList;
import java.util.HashMap;

public class MyShipmentActivity extends AppCompatActivity implements View.OnClickListener,IJsonParserGUI,INetworkGUI {
    /**
     * Shared by both request types. callNetwork shows it only when asked, but the result and error
     * callbacks dismiss it whenever it is showing.
     */
    ProgressDialog progressDialog;
    TextView title;
    ImageView searchIcon;
    RecyclerView shipmentListView;
    RelativeLayout searchLayout;
    EditText shipmentSearch;
    ImageView doSearchButton;
    Toolbar toolbar;
    SwipeRefreshLayout refreshLayout;
    LinearLayoutManager layoutManager;
    TextView createRequest;
    /**
     * Assigned in onCreate and read again in startRefresh for the access token, so it must be set
     * before any refresh can run.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned_shipment_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A tap on this back arrow arrives in onOptionsItemSelected as android.R.id.home, which
        // closes the screen.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        // Because the dialog cannot be cancelled, the user cannot close it while a request runs;
        // only the callbacks below can dismiss it.
        progressDialog.setCancelable(false);
        searchIcon = (ImageView) findViewById(R.id.search);
        searchLayout = (RelativeLayout) findViewById(R.id.searchlayout);
        doSearchButton = (ImageView) findViewById(R.id.searchclick);
        shipmentSearch = (EditText) findViewById(R.id.shipemnt_search);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        title = (TextView) findViewById(R.id.title);
        createRequest = (TextView) findViewById(R.id.createRequest);
        HashMap<String, String> params = null;
        title.setText("My Shipments");

        shipmentListView = (RecyclerView) findViewById(R.id.shipment_list);
        layoutManager = new LinearLayoutManager(this);

        shipmentListView.setLayoutManager(layoutManager);
        searchIcon.setOnClickListener(this);
        doSearchButton.setOnClickListener(this);
        sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
        // The value defaults to 1 when none is stored. Only a stored 2, with surrounding spaces
        // ignored, changes the button label.
        String business_type = sharedPreferences.getString("business_type", "1");

        if(business_type.trim().equalsIgnoreCase("2")){
            createRequest.setText("Create Pre-Alert");
        }

        // The button gets its own listener here rather than the activity's onClick, so a tap
        // always starts AddPickupRequestActivity directly.
        createRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MyShipmentActivity.this, AddPickupRequestActivity.class);
                startActivity(intent);
            }
        });

        params = new HashMap<>();
        // The only request parameter is the stored access token. If none is stored, an empty
        // string is sent.
        params.put("accessToken", sharedPreferences.getString("access_token", ""));

        // The first load uses the blocking progress dialog, and type 1 selects the shipment-list
        // request.
        callNetwork(params, false, 1, true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });


    }

    /**
     * Repeats the initial shipment fetch without the progress dialog, because the
     * SwipeRefreshLayout already shows its own spinner. onParsingResult or netowrkErrorCallback
     * stop that spinner.
     */
    public void startRefresh() {
        HashMap<String, String> params = null;
        params = new HashMap<>();
        params.put("accessToken", sharedPreferences.getString("access_token", ""));
        callNetwork(params, false, 1, false);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search) {

            // The search icon toggles the search bar between shown and gone.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
            } else {
                searchLayout.setVisibility(View.VISIBLE);
            }


        } else if (view.getId() == R.id.createRequest) {
            startActivity(new Intent(this, AddPickupRequestActivity.class));


        } else if (view.getId() == R.id.searchclick) {
            // Only an exactly empty field is rejected. A field holding only spaces passes, and its
            // text is sent unchanged.
            if (!shipmentSearch.getText().toString().equalsIgnoreCase("")) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(this, RequestDetailsActivity.class);
                bundle.putString("shipment_id", "" + shipmentSearch.getText().toString());
                // Row taps in ShipmentsAdapter pass only the shipment id. This search path also
                // sets isTrackingNo to the string true.
                bundle.putString("isTrackingNo","true");
                intent.putExtras(bundle);
                startActivity(intent);

            } else {
                shipmentSearch.setError("Enter tracking no");

            }

        }
    }

    @Override
    public <T> void onParsingResult(T response, int requestType) {

        // Clears both loading indicators first, because either one may be running depending on
        // whether the fetch came from onCreate or from a swipe.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (requestType == 1) {
            ShipmentsResponse shipmentsResponse = (ShipmentsResponse) response;
            // A null reply, a missing list or an empty list all install an adapter over an empty
            // list, so a refresh that returns nothing clears the rows shown before.
            if (shipmentsResponse != null && shipmentsResponse.getShipmentsList() != null && shipmentsResponse.getShipmentsList().size() > 0) {
                ShipmentsAdapter shipmentslistAdapter = new ShipmentsAdapter(shipmentsResponse.getShipmentsList(), this);

                shipmentListView.setAdapter(shipmentslistAdapter);
            } else {
                ShipmentsAdapter shipmentslistAdapter = new ShipmentsAdapter(new ArrayList<>(), this);

                shipmentListView.setAdapter(shipmentslistAdapter);
            }

        } else if (requestType == 2) {
            Response mobilelogoutResponse = (Response) response;
            // Only a status of success, compared ignoring case, counts as a logout. On success the
            // local session is cleared through Constants.doMobileLogout and the screen closes.
            if (mobilelogoutResponse != null && mobilelogoutResponse.getStatus().equalsIgnoreCase("success")) {
                Constants.doMobileLogout(this);
                finish();
            } else {


                // The dialog cannot be cancelled, so the only way out is OK, which closes this
                // screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                // The server's message is preferred; the generic apierror text is used when there
                // is no reply or no message.
                if (mobilelogoutResponse != null && mobilelogoutResponse.getMessage() != null) {


                    builder.setMessage(mobilelogoutResponse.getMessage());

                } else {
                    builder.setMessage(getResources().getString(R.string.apierror));
                }

                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        finish();
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }


        } else {

            // Any other request type replaces the list with an empty HomeAdapter.
            HomeAdapter shipmentslistAdapter = new HomeAdapter(new ArrayList<>(), this);

            shipmentListView.setAdapter(shipmentslistAdapter);

        }


    }

    @Override
    public void parseJson(String response, int requestType) {
        // An empty body skips parsing and calls onParsingResult with null. For type 1 that shows
        // an empty list, and for type 2 it shows the error dialog. Other types are ignored.
        if (requestType == 1) {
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

        // The status code is not used; each successful reply is routed by request type alone.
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


        // Error code 403 is treated as an expired session, and OK clears the local login and
        // closes the screen. Any other code shows a generic error and leaves the screen open, so
        // the user can retry by swiping.
        if (errorCode == 403) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.session_out));

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(MyShipmentActivity.this);
                    finish();

                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();


        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.apierror));

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();


        }
    }

    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable,  int type,boolean showProgress) {
        // The dialog is shown only when requested and not already visible. Its message is still
        // updated for each type, even when the dialog is hidden.
        if (showProgress && !progressDialog.isShowing())
            progressDialog.show();

        if (type == 1) {
            progressDialog.setMessage(getResources().getString(R.string.fetching_shipments));

            // This activity is passed as the callback target, so the reply returns through its
            // INetworkGUI methods. The type is carried along so that parseJson can choose the
            // response class.
            NetworkController.invokeNetwork(MyShipmentActivity.this, type).request("https://app.parcel-host.example/api/shipments", Request.Method.GET, "shipments", params);
        } else if (type == 2) {

            progressDialog.setMessage(getResources().getString(R.string.logging_out));
            // Logout sends the same token-only parameters, and its reply is handled under type 2.
            NetworkController.invokeNetwork(MyShipmentActivity.this, type).request("https://app.parcel-host.example/api/account/logout", Request.Method.GET, "logout", params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the home arrow does anything (it closes the screen). Every item, handled or not, is
        // reported as consumed.
        if (id == android.R.id.home) {
            finish();

        }


        return true;
    }

}
