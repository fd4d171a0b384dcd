/*
 * Home screen that loads the signed-in account from the server, caches it in the "waybill"
 * preferences and shows it through HomeAdapter as a single header row, which also holds the
 * location-tracking switch. Requests go out through callNetwork and come back through
 * netowrkCallback into parseJson. Each parsed object reaches onParsingResult, where apiType 1
 * means account details and 2 means logout. Turning tracking on runs a chain: switchClick,
 * checkLocationPermission, onRequestPermissionsResult, checkGpsEnabled and, after the location
 * settings screen, onActivityResult, ending in startLocationService. The switch reference, the
 * progress dialog and the two snackbars are shared by these steps.
 */
package co.quavidor.app.home;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;
import co.quavidor.app.gpstracker.TrackerService;
import co.quavidor.app.network.INetworkCommunicator;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.Response;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.parser.UserDetailsResponse;
import co.quavidor.app.pickuprequest.AddPickupRequestActivity;
import co.quavidor.app.profile.MyProfileActivity;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParser;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;
import co.quavidor.app.view.CustomAppcompat;

import com.android.volley.Request;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener , IJsonParserGUI, INetworkGUI{
    /**
     * Request code for the runtime permission prompt; onRequestPermissionsResult ignores results
     * that carry any other code.
     */
    private final static int PERMISSIONS_REQUEST = 10;
    /**
     * Both permissions are requested together, but only the fine-location grant is examined when
     * the answer comes back.
     */
    private static String[] PERMISSIONS_REQUIRED = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * One dialog is reused for every request: callNetwork sets its message for each apiType, and
     * both result callbacks dismiss it.
     */
    private ProgressDialog progressDialog = null;
    private RecyclerView shipmentListView = null;
    private ImageView searchIcon = null;
    private RelativeLayout searchLayout = null;
    private TextView createRequest = null;
    private ImageView doSearchButton = null;
    private EditText shipmentSearch = null;
    private CircleImageView profileImage = null;
    private LinearLayoutManager layoutManager = null;
    private SwipeRefreshLayout refreshLayout = null;
    /**
     * Stays null until the user first taps the tracking switch in the header row, which is why
     * every use checks it for null first.
     */
    private CustomAppcompat switchCompat;

    /**
     * Kept so the indefinite snackbars can be dismissed later by resolvePermissionsError and
     * resolveGpsError.
     */
    private Snackbar mSnackbarPermissions;
    private Snackbar mSnackbarGps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Non-cancelable, so only the result and error callbacks close it, not a back press.
        progressDialog = new ProgressDialog(HomeActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);
        searchIcon = findViewById(R.id.search);
        searchLayout = findViewById(R.id.searchlayout);
        createRequest = findViewById(R.id.createRequest);
        doSearchButton = findViewById(R.id.searchclick);
        shipmentSearch = findViewById(R.id.shipemnt_search);
        profileImage = findViewById(R.id.userProfileImage);
        refreshLayout = findViewById(R.id.swipeRefresh);
        shipmentListView = findViewById(R.id.shipment_list);
        layoutManager = new LinearLayoutManager(this);
        shipmentListView.setLayoutManager(layoutManager);
        // The same preferences file is written by onParsingResult and read back by HomeAdapter.
        SharedPreferences preferences = getSharedPreferences( 
                "waybill", MODE_PRIVATE);
        // A missing business type defaults to "1"; only "2", after trimming and ignoring case,
        // changes the button label.
        String buseinsstype = preferences.getString("business_type", "1");
        if (buseinsstype.trim().equalsIgnoreCase("2")) {
            createRequest.setText("Create Pre-Alert");
        }

        searchIcon.setOnClickListener(this);
        createRequest.setOnClickListener(this);
        doSearchButton.setOnClickListener(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", preferences.getString("access_token", ""));
        // The first account load shows the blocking progress dialog; a pull-to-refresh repeats the
        // same request without it.
        callNetwork(params, false, 1, true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });
    }

    /**
     * Sends the same apiType 1 request as onCreate but with showProgress false, because the swipe
     * spinner is already visible; both result callbacks turn that spinner off.
     */
    public void startRefresh(){
        SharedPreferences preferences = getSharedPreferences(
                "waybill", MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("accessToken", preferences.getString("access_token", ""));
        callNetwork(params, false, 1, false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The GPS check runs only while tracking is active, so coming back with GPS switched off
        // shows the warning again and unchecks any held switch.
        if (isServiceRunning(TrackerService.class)) {
            checkGpsEnabled();

        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search) {
            // Each tap flips the search bar between shown and gone.
            if (searchLayout.getVisibility() == View.VISIBLE) {
                searchLayout.setVisibility(View.GONE);
            }else{
                searchLayout.setVisibility(View.VISIBLE);
            }        }else if (view.getId() == R.id.notification) {
            startNotificationActivity();
        } else if (view.getId() == R.id.createRequest) {
            startActivity(new Intent(HomeActivity.this, AddPickupRequestActivity.class));
        } else if (view.getId() == R.id.searchclick) {
            // Only an exactly empty field is rejected; text made only of spaces is passed on as
            // the tracking number.
            if(!shipmentSearch.getText().toString().equalsIgnoreCase("")) {
                Bundle bundle = new Bundle();
                Intent shipmentDetails = new Intent(HomeActivity.this, RequestDetailsActivity.class);
                // Both extras are strings, with the tracking flag sent as the text "true" rather
                // than as a boolean.
                bundle.putString("shipment_id", "" + shipmentSearch.getText().toString());
                bundle.putString("isTrackingNo", "true");
                shipmentDetails.putExtras(bundle);
                startActivity(shipmentDetails);
            }else{
                shipmentSearch.setError("Enter tracking no");
            }
        } else if (view.getId() == R.id.profile) {
            startProfileActivity();
        }
    }

    @Override
    public <T> void onParsingResult(T parsedResult, int requestType) {
        // Both loading indicators are cleared first, so neither stays up whatever the outcome or
        // request type.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if(requestType == 1) {
            UserDetailsResponse userDetailsResponse = (UserDetailsResponse) parsedResult;
            // A null result comes from parseJson when the reply body was empty, and it falls
            // through to the error dialog below.
            if (userDetailsResponse != null && userDetailsResponse.getStatus().equalsIgnoreCase("success")) {
                SharedPreferences waybillPreferences = getSharedPreferences("waybill", MODE_PRIVATE);
                SharedPreferences.Editor editor = waybillPreferences.edit();
                // Every user field is cached here so HomeAdapter can fill the header from
                // preferences without another request.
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
                // Lists and nested objects are stored as Gson JSON text; HomeAdapter turns the
                // address list back into objects with a TypeToken.
                editor.putString("address", gson.toJson(userDetailsResponse.getData().getUser().getAddresses()));
                editor.putString("runsheets", gson.toJson(userDetailsResponse.getData().getUser().getRunsheets()));
                editor.putString("assigned_shipments", gson.toJson(userDetailsResponse.getData().getUser().getAssignedShipments()));
                editor.putString("shipments", gson.toJson(userDetailsResponse.getData().getUser().getShipments()));
                editor.putString("due", gson.toJson(userDetailsResponse.getData().getUser().getDue()));
                editor.putString("notifications", gson.toJson(userDetailsResponse.getData().getUser().getNotifications()));
                // commit is synchronous and returns once the values are written; the adapter
                // created next reads them back.
                editor.commit();
                // The shipment list is empty, so the adapter's count is exactly one: the header
                // row built from the values just stored.
                HomeAdapter adapter = new HomeAdapter(new ArrayList<Shipments>(), HomeActivity.this);
                shipmentListView.setAdapter(adapter);
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                // Shows the server's message when it is present and non-empty; otherwise shows the
                // stored invalid-credentials text.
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
        }else if(requestType == 2){
            Response response = (Response) parsedResult;
            // A successful logout clears the local session through Constants.doMobileLogout and
            // closes this screen.
            if(response != null && response.getStatus().equalsIgnoreCase("success")){
                Constants.doMobileLogout(HomeActivity.this);
                finish();
            }else{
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
                        // After a failed logout, the screen still closes once the user confirms
                        // the dialog.
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }else{
            // Any other request type just binds a fresh empty adapter, leaving the single header
            // row.
            HomeAdapter adapter = new HomeAdapter(new ArrayList<Shipments>(), HomeActivity.this);
            shipmentListView.setAdapter(adapter);
        }
    }

    @Override
    public void parseJson(String jsonResponse, int apiType) {
        // Only apiType 1 and 2 are parsed, each into its own response class; any other type is
        // dropped and onParsingResult is never called.
        if(apiType == 1){
            // An empty body skips the parser and reports null, which onParsingResult shows as an
            // error dialog.
            if (!jsonResponse.equals("")) {
                IJsonParser jsonParserController = JsonParserController.invokeParsingk(HomeActivity.this, apiType);
                jsonParserController.parseJson(jsonResponse, UserDetailsResponse.class);
            } else {
                onParsingResult(null, apiType);
            }
        }else if(apiType == 2){
            if (!jsonResponse.equals("")) {
                IJsonParser jsonParserController = JsonParserController.invokeParsingk(HomeActivity.this, apiType);
                jsonParserController.parseJson(jsonResponse, Response.class);
            } else {
                onParsingResult(null, apiType);
            }
        }

    }

    @Override
    public void netowrkCallback(String jsonResult, int apiType, int responseCode) {
        // On success the HTTP code is not used; routing depends on apiType alone.
        parseJson(jsonResult, apiType);
    }

    @Override
    public void netowrkErrorCallback(String errorMessage, int responseCode) {
        // As in onParsingResult, both indicators are cleared before any dialog appears.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // A 403 is treated as an expired session: confirming logs out locally and closes the
        // screen. Any other code gets a generic error and the screen stays open.
        if (responseCode == 403) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setCancelable(false);

            builder.setMessage(getResources().getString(R.string.session_out));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(HomeActivity.this);
                    finish();
                }
            });
            builder.create().show();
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
            builder.create().show();
        }
    }

    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int apiType, boolean showProgress) {
        // The dialog is shown only when asked for and not already visible, so overlapping calls do
        // not stack it. Its message is still updated while it is hidden.
        if(showProgress) {
            if(!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        // apiType 1 fetches account details and apiType 2 logs out, both as GET requests carrying
        // the access token in params; other values send nothing.
        if(apiType == 1){
            progressDialog.setMessage(getResources().getString(R.string.getting_details));
            // A new controller is obtained for each request and bound to this activity and to the
            // apiType that later selects the parse branch.
            INetworkCommunicator networkController = NetworkController.invokeNetwork(HomeActivity.this, apiType);
            networkController.request("https://app.parcelhub.example/api/account", Request.Method.GET, "userdetails", params);
        }else if(apiType == 2){
            progressDialog.setMessage(getResources().getString(R.string.logging_out));
            INetworkCommunicator networkController = NetworkController.invokeNetwork(HomeActivity.this, apiType);
            networkController.request("https://app.parcelhub.example/api/account/logout", Request.Method.GET, "logout", params);
        }

    }

    public void startProfileActivity(){
        startActivity(new Intent(HomeActivity.this, MyProfileActivity.class));
    }

    public void startNotificationActivity(){
        startActivity(new Intent(HomeActivity.this, NotificationListActivity.class));
    }

    /**
     * Asks for confirmation first; only the ok button sends the logout request, whose reply is
     * handled in onParsingResult under requestType 2.
     */
    public void doLogout(){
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
     * Scans every running service that ActivityManager reports and matches by fully qualified
     * class name; returns false when none matches.
     */
    public boolean isServiceRunning(Class<?> serviceClass){
        ActivityManager activityManager = (ActivityManager) this.getSystemService (Context.ACTIVITY_SERVICE);
        for(ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if(serviceClass.getName().equals(runningServiceInfo.service.getClassName())){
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
        // Tracking needs both permissions. If either is missing, the switch is turned back off
        // while the system prompt is shown.
        if (permissionLocation == PackageManager.PERMISSION_GRANTED &&
                permissionStorage == PackageManager.PERMISSION_GRANTED) {
            checkGpsEnabled();
        } else {
            if(switchCompat != null) {
                switchCompat.setChecked(false);
            }
            ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED,PERMISSIONS_REQUEST);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only the fine-location entry decides the outcome: a denial shows the settings snackbar,
        // and a grant clears it and moves on to the GPS check.
        if (requestCode == PERMISSIONS_REQUEST) {
            for (int i=0;i<permissions.length;i++) {
                if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        reportPermissionsError();
                    } else {
                        resolvePermissionsError();

                        checkGpsEnabled();
                    }
                }
            }
        }
    }

    private void reportPermissionsError() {
        // Indefinite snackbar whose action opens this app's system details page, where the
        // permission can be granted.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.rootView), getString(R.string.location_permission_required),Snackbar.LENGTH_INDEFINITE)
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
        // Stored so that a later grant can dismiss it through resolvePermissionsError.
        mSnackbarPermissions = snackbar;
    }

    private void resolvePermissionsError() {
        // Does nothing when no snackbar is held; the field is cleared after dismissing so the next
        // report starts fresh.
        if (mSnackbarPermissions != null) {
            mSnackbarPermissions.dismiss();
            mSnackbarPermissions = null;
        }
    }

    private void checkGpsEnabled()
    {
        LocationManager manager = (LocationManager) this.getSystemService( Context.LOCATION_SERVICE );
        // Only the GPS provider counts here; network-based location being on is not enough.
        if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ))
        {
            if(switchCompat != null) {
                switchCompat.setChecked(false);
            }
            reportGpsError();
        } else {
            resolveGpsError();
            // The running check avoids starting TrackerService again when GPS is confirmed a
            // second time, for example from onResume.
            if(!isServiceRunning(TrackerService.class)){
                startLocationService();
            }
            // The switch is checked only after GPS is confirmed, so its state matches what
            // actually happened.
            if(switchCompat != null) {
                switchCompat.setChecked(true);
            }
        }
    }

    private void startLocationService() {
        // The battery-optimisation prompt applies only from API 23; earlier versions go straight
        // to starting the service.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        Intent intent = new Intent();
        String packageName = getPackageName();
        // ask to be exempted from battery optimizations so tracking keeps running
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                // This opens a system prompt but does not wait for the answer; the service starts
                // below either way.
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
        // Indefinite snackbar whose action opens location settings with request code 1, which
        // onActivityResult matches to check GPS again.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.rootView), getString(R.string.gps_required),Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.enable, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent,1);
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
        // Stops TrackerService without checking whether it is running.
        stopService(new Intent(this, TrackerService.class));
    }

    public void switchClick(View view) {
        // The tapped view is kept so the permission and GPS callbacks can later set its state to
        // match the outcome.
        switchCompat = (CustomAppcompat) view;

        // The checked state read at click time decides the path: checked starts the permission and
        // GPS chain, unchecked stops TrackerService.
        if(switchCompat.isChecked()) {
            checkLocationPermission();
        } else {
            stopLocationService();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 comes from the GPS snackbar. resultCode is not used; the provider state is read
        // again instead.
        if(requestCode == 1){
            final LocationManager manager = (LocationManager) HomeActivity.this.getSystemService( Context.LOCATION_SERVICE );
            if(!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                if(switchCompat != null) {
                    switchCompat.setChecked(false);
                }
                // If GPS is still off, the switch is unchecked and a toast is shown; nothing
                // further is requested.
                Toast.makeText(HomeActivity.this,"Please enable gps to continue.",Toast.LENGTH_SHORT).show();
            }else {
                if(!isServiceRunning(TrackerService.class)) {
                    startLocationService();
                }
                if(switchCompat != null) {
                    switchCompat.setChecked(true);
                }
            }
        }
    }
}
