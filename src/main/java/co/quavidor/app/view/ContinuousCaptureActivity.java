/*
 * Scans shipment barcodes one after another and posts a status update for each one. Location,
 * status, remarks, signature path and paid flag come from the launching intent and are sent with
 * every scan. Each decoded code pauses the camera and becomes trackingNo, then goes through
 * callNetwork with request code 1. The reply flows through netowrkCallback, parseJson and
 * JsonParser to onParsingResult, which resumes scanning on success or asks whether to continue.
 * Network errors resume the camera and show an alert.
 */
package co.quavidor.app.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;
import co.quavidor.app.network.INetworkCommunicator;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.Response;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParser;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ContinuousCaptureActivity extends AppCompatActivity implements
        IJsonParserGUI,INetworkGUI {

    private static final String TAG = "ContinuousCaptureActivity";
    private ActionBar actionBar;
    private Toolbar toolbar;
    private DecoratedBarcodeView barcodeView;
    private BeepManager beepManager;
    private String lastText;
    private String location;
    private String remarks;
    private String status;
    /**
     * An empty value makes callNetwork drop the signature field unless the intent supplies a path.
     */
    private String uploadSignaturePath = "";
    /**
     * The "no" default holds only when onCreate skips the extras; otherwise the extra's value,
     * possibly null, replaces it.
     */
    private String markAsPaid = "no";
    private ProgressDialog progressDialog = null;
    /**
     * The code currently being updated: it forms part of the request URL, is shown on success, and
     * is then cleared.
     */
    private String trackingNo = "";
    private TextView updatedShipmentId;

    private SharedPreferences sharedPreferences;

    /**
     * The camera is paused before the request so that no second code is decoded mid-update. The
     * success path, the Yes button and the error callback each resume it.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {

            if (result.getText() != null) {
                beepManager.playBeepSoundAndVibrate();
                barcodeView.pause();
                // The scanned code is the tracking number whose status gets updated
                trackingNo = result.getText();

                HashMap<String, String> body = new HashMap<>();
                body.put("accessToken", sharedPreferences.getString("access_token", ""));
                // Prefixing with "" turns a null field into the text "null", so these values are
                // never null in the body.
                body.put("remarks", "" + remarks);
                body.put("location", "" + location);
                body.put("status", "" + status);
                body.put("created_at", "" + Constants.dateInputFormat.format(new Date()));
                body.put("signature", "" + uploadSignaturePath);
                // This value has no "" prefix, so a null extra stays a null map value.
                body.put("mark_as_paid", markAsPaid);
                // Request code 1 routes the reply to the status-update branches of parseJson and
                // onParsingResult. The last argument makes callNetwork show the progress dialog.
                callNetwork(body, false, 1, true);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.continuous_scan);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        // The dialog can't be cancelled, so it stays up until the result or error callback
        // dismisses it.
        progressDialog.setCancelable(false);

        updatedShipmentId = (TextView) findViewById(R.id.shipemnt_updated_id);

        // Extras are read only when a location extra exists; otherwise location, status and
        // remarks stay null and are sent as "null".
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().getString("location") != null) {
            location = getIntent().getExtras().getString("location");
            status = getIntent().getExtras().getString("status");
            remarks = getIntent().getExtras().getString("remarks");
            uploadSignaturePath = getIntent().getExtras().getString("uploadPath", "");
            markAsPaid = getIntent().getExtras().getString("mark_as_paid");
        }
        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        // Decoding is limited to these linear barcode formats, so two-dimensional codes produce no
        // result.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
                BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
                BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeView.initializeFromIntent(getIntent());
        // Continuous mode keeps decoding until paused, and the callback pauses after each hit.
        barcodeView.decodeContinuous(callback);

        beepManager = new BeepManager(this);

    }

    /**
     * The camera starts and stops with the activity lifecycle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }


    public void pause() {
        barcodeView.pause();
    }

    public void resume() {
        barcodeView.resume();
    }

    /**
     * Runs one decode with the same callback; the View parameter lets this method serve as a click
     * handler.
     */
    public void triggerScan(View view) {
        barcodeView.decodeSingle(callback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * The Up arrow closes the screen, and every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Closes the progress dialog. For request code 1, success resumes scanning and shows the
     * updated code. Failure shows the server message, or the generic API error, and asks whether
     * to keep scanning.
     */
    @Override
    public <T> void onParsingResult(T jsonResponse, int requestCode) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (requestCode == 1) {
            Response response = (Response) jsonResponse;
            // response is null when parsing failed or the body was empty. The status is compared
            // ignoring case, so "SUCCESS" also counts as success.
            if (response != null && response.getStatus().equalsIgnoreCase("success")) {
                barcodeView.resume();
                updatedShipmentId.setText("" + trackingNo);
                trackingNo = "";
                Toast.makeText(this, "Status updated !", Toast.LENGTH_SHORT).show();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setCancelable(false);
                if (response!=null && response.getMessage() != null) {
                    alertDialog.setMessage(response.getMessage() +
                            " Do you want to continue scanning for other shipments ?");
                } else {
                    alertDialog.setMessage(getResources().getString(R.string.apierror));
                }
                // Yes resumes the camera for the next shipment; No closes the screen with the
                // camera still paused.
                alertDialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        barcodeView.resume();
                    }
                });
                alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
                alertDialog.create().show();

            }
        }


    }

    /**
     * Only responseId 1 is handled. An empty body skips Gson and reports a null result, which
     * onParsingResult treats as failure.
     */
    @Override
    public void parseJson(String jsonString, int responseId) {

        switch (responseId) {
            case 1:
                if(jsonString.equals(""))
                {
                    onParsingResult(null, responseId);
                    return;
                }
                // Parsing runs synchronously and calls back this activity's onParsingResult.
                IJsonParser jsonParser = JsonParserController.invokeParsingk(ContinuousCaptureActivity.this,
                        responseId);
                jsonParser.parseJson(jsonString, Response.class);
                break;
        }

    }

    @Override
    public void netowrkCallback(String jsonString, int requestCode, int statusCode) {
        parseJson(jsonString, requestCode);

    }

    /**
     * The progress dialog is closed and the camera resumed before any alert. A 403 shows the
     * session_out message, and its only button logs out through Constants.doMobileLogout and then
     * finishes. Any other status shows the generic error and leaves scanning running.
     */
    @Override
    public void netowrkErrorCallback(final String resultMessage, int statusCode) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        barcodeView.resume();
        if (statusCode == 403) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string.session_out));
            alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(ContinuousCaptureActivity.this);
                    finish();
                }
            });
            alertDialog.create().show();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setMessage(getResources().getString(R.string.apierror));
            alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.create().show();

        }
    }

    /**
     * For request code 1, posts body to the tracking number's status URL. A non-blank signature
     * sends updatePODstatus as the third argument; otherwise the signature key is removed and
     * updatestatus is sent.
     */
    @Override
    public void callNetwork(HashMap<String, String> body, boolean isCancellable, int requestCode, boolean showProgress) {

        if (showProgress && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        if (requestCode == 1) {
            // trackingNo must be set before this call, as the barcode callback does, because it
            // forms part of the path.
            String url = "https://app.parcel-tracker.example/api/shipment/tracking_no/" + trackingNo + "/updatestatus";

            INetworkCommunicator networkCommunicator = NetworkController.invokeNetwork(this, requestCode);
            // Example: a signature of two spaces trims to empty, so the key is removed and the
            // plain update is sent.
            if (body != null && body.get("signature") != null &&
                    !body.get("signature").toString().trim().equalsIgnoreCase("")) {
                networkCommunicator.request(url, Request.Method.POST, "updatePODstatus", body);

            } else {
                if (body != null && body.containsKey("signature")) {
                    body.remove("signature");
                }
                networkCommunicator.request(url, Request.Method.POST, "updatestatus", body);
            }
        }
    }
}
