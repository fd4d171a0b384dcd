/*
 * Fetches the user's notifications once, when the screen opens, using the stored access token, and
 * lists them with NotificationListAdapter. The request goes out through callNetwork as type 1,
 * comes back through netowrkCallback and parseJson, and ends in onParsingResult. A failed request
 * ends in netowrkErrorCallback instead. Both end paths dismiss the progress dialog. Only type 1 is
 * handled in any method here, so any other type is ignored.
 */
package co.quavidor.app.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import co.quavidor.app.R;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.Response;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import java.util.HashMap;

public class NotificationListActivity extends AppCompatActivity implements IJsonParserGUI, INetworkGUI {

    private RecyclerView notificationListView = null;
    private Toolbar toolbar = null;
    private ActionBar actionBar = null;
    /**
     * Shown for the initial load and cannot be cancelled. Only the result and error callbacks
     * dismiss it.
     */
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Turns on the home arrow, which onOptionsItemSelected turns into finish(). The title is
        // cleared.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);
        notificationListView = (RecyclerView) findViewById(R.id.notification_listview);
        notificationListView.setLayoutManager(new LinearLayoutManager(this));

        SharedPreferences sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        // If no token is stored, an empty string is sent as the access token.
        params.put("accessToken", sharedPreferences.getString("access_token", ""));
        // Type 1 is the notifications request, and true shows the blocking progress dialog during
        // the fetch.
        callNetwork(params, false, 1, true);


    }

    @Override
    public <T> void onParsingResult(T response, int requestType) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();

        }

        if (requestType == 1) {
            Response notificationsResponse = (Response) response;
            // Success means a non-null reply whose status equals success, ignoring case.
            if (notificationsResponse != null && notificationsResponse.getStatus().equalsIgnoreCase("success")) {


                // A successful reply with no data or no list leaves the RecyclerView without an
                // adapter, so nothing is listed and no error appears.
                if (notificationsResponse.getData() != null && notificationsResponse.getData().getNotificationList() != null) {
                    NotificationListAdapter adapter = new NotificationListAdapter(NotificationListActivity.this, notificationsResponse.getData().getNotificationList());

                    notificationListView.setAdapter(adapter);
                }


            } else {


                // A non-success reply or a null parse result shows a blocking dialog with the
                // server message, or the generic error if there is none. OK closes the screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (notificationsResponse != null && notificationsResponse.getMessage() != null) {


                    builder.setMessage(notificationsResponse.getMessage());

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


        }

    }


    @Override
    public void parseJson(String response, int requestType) {
        if (requestType == 1) {
            // An empty body skips parsing and passes null to onParsingResult, which shows the
            // error dialog.
            if (!response.equals("")) {
                JsonParserController.invokeParsingk(this, requestType).parseJson(response, Response.class);
            } else {
                onParsingResult(null, requestType);
            }

        }
    }

    @Override
    public void netowrkCallback(String object, int requestType, int statusCode) {

        // The status code is ignored, and the body is always handed to parseJson.
        parseJson(object, requestType);

    }

    @Override
    public void netowrkErrorCallback(String object, int errorCode) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
        // Error code 403 clears the local login and closes the screen once OK is pressed. Any
        // other code shows a generic error; OK closes only the dialog and leaves the screen as it
        // is.
        if (errorCode == 403) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.session_out));

            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(NotificationListActivity.this);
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
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int type, boolean showProgress) {
        if (showProgress && !progressDialog.isShowing())
            progressDialog.show();

        if (type == 1) {
            // Replaces the loading text set in onCreate with a fixed English message.
            progressDialog.setMessage("Please wait...");
            // The reply returns to this activity's callbacks tagged with the same type, so
            // parseJson can match it.
            NetworkController.invokeNetwork(this, type).request("https://app.parcel-host.example/api/account/notifications", Request.Method.GET, "getnotifications", params);


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow closes the screen. Every item is reported as consumed.
        if (id == android.R.id.home) {
            finish();

        }


        return true;
    }
}
