/*
 * Lets the user edit the sender and receiver details of an existing shipment and post them back to
 * the server. onCreate fills sixteen input fields and the shipment id from the launching intent.
 * The update button runs validate, and onClick then gathers the fields and calls callNetwork,
 * which shows the shared progress dialog and sends a POST request for that shipment id. Responses
 * pass from netowrkCallback to parseJson to onParsingResult, and network errors go to
 * netowrkErrorCallback; each of these paths dismisses the progress dialog and shows an alert.
 */
package co.quavidor.app.pickuprequest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.AddRequestResponse;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import java.util.HashMap;

/**
 * The activity is its own click listener, JSON-parse callback target and network callback target,
 * so request results come back into the methods below, keyed by request type 1.
 */
public class EditPickupRequest extends AppCompatActivity implements View.OnClickListener ,IJsonParserGUI,INetworkGUI {
    Toolbar toolbar;
    /**
     * Sixteen input wrappers, eight for the sender and eight for the receiver. Every read and
     * write goes through getEditText(), so each layout must wrap an EditText.
     */
    TextInputLayout senderName, senderPhone, senderEmail, streetAddress, country, state, city, pincode, receiverName, receiverPhone, receiverEmail, receiverstreetAddress, receivercountry, receiverstate, receivercity, receiverpincode;
    TextView update;
    ActionBar actionBar;
    /**
     * Shipment id placed into the update request path. It stays 0 unless onCreate finds a
     * non-empty senderName extra and reads the shipmentId extra, which itself defaults to 0.
     */
    int shipemntId=0;
    /**
     * The progressDialog field. to show loader
     */
    ProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pickup_request);
        toolbar=(Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        senderName =(TextInputLayout) findViewById(R.id.name);
        senderPhone =(TextInputLayout) findViewById(R.id.phone);
        senderEmail =(TextInputLayout) findViewById(R.id.email);
        streetAddress =(TextInputLayout) findViewById(R.id.streeaddress);
        country =(TextInputLayout) findViewById(R.id.country);
        state =(TextInputLayout) findViewById(R.id.state);
        city =(TextInputLayout) findViewById(R.id.city);
        pincode =(TextInputLayout) findViewById(R.id.pincode);

        receiverName =(TextInputLayout) findViewById(R.id.receiver_name);
        receiverPhone =(TextInputLayout) findViewById(R.id.receiver_phone);
        receiverEmail =(TextInputLayout) findViewById(R.id.receiver_email);
        receiverstreetAddress =(TextInputLayout) findViewById(R.id.receiver_streeaddress);

        receivercountry =(TextInputLayout) findViewById(R.id.receiver_country);
        receiverstate =(TextInputLayout) findViewById(R.id.receiver_state);
        receivercity =(TextInputLayout) findViewById(R.id.receiver_city);
        receiverpincode =(TextInputLayout) findViewById(R.id.receiver_pincode);

        update =(TextView) findViewById(R.id.update);
        actionBar =getSupportActionBar();
        // The up arrow enabled here is handled in onOptionsItemSelected, and the title is blanked
        // so only the arrow shows.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        update.setOnClickListener(this);
        // Created once here and shared by callNetwork and all the callbacks. It is not cancelable,
        // so Back or an outside tap cannot close it while a request runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);
        // All of the prefill, including the shipment id, happens only when the senderName extra is
        // non-empty. When it is absent or empty, every field starts blank and shipemntId stays 0.
        // The pincode fields read the extras named code and receivercode.
        if(getIntent().getExtras().getString("senderName","")!=null&&!getIntent().getExtras().getString("senderName","").equalsIgnoreCase("")) {
        senderName.getEditText().setText(getIntent().getExtras().getString("senderName","")); senderPhone.getEditText().setText(getIntent().getExtras().getString("senderPhone",""));
                senderEmail.getEditText().setText(getIntent().getExtras().getString("senderEmail",""));
                streetAddress.getEditText().setText(getIntent().getExtras().getString("streetAddress",""));
                city.getEditText().setText(getIntent().getExtras().getString("city",""));
                state.getEditText().setText(getIntent().getExtras().getString("state",""));
                country.getEditText().setText(getIntent().getExtras().getString("country",""));
                pincode.getEditText().setText(getIntent().getExtras().getString("code",""));

                receiverName.getEditText().setText(getIntent().getExtras().getString("receiverName",""));
                receiverPhone.getEditText().setText(getIntent().getExtras().getString("receiverPhone",""));
                receiverEmail.getEditText().setText(getIntent().getExtras().getString("receiverEmail",""));
                receiverstreetAddress.getEditText().setText(getIntent().getExtras().getString("receiverstreetAddress",""));

                receivercountry.getEditText().setText(getIntent().getExtras().getString("receivercountry",""));
                receiverstate.getEditText().setText(getIntent().getExtras().getString("receiverstate",""));
                receivercity.getEditText().setText(getIntent().getExtras().getString("receivercity",""));
                receiverpincode.getEditText().setText(getIntent().getExtras().getString("receivercode",""));
                shipemntId=getIntent().getExtras().getInt("shipmentId",0);
        }
    }
    /**
     * Checks the sender fields and then the receiver fields, top to bottom, and stops at the first
     * failure, so only that one field shows an error. A phone needs at least 10 characters of any
     * kind, so a 7-character entry such as 9876543 fails. An email only needs to contain both @
     * and a dot, so a.b@c passes and a@b fails.
     */
    private boolean validate() {
        if (senderName.getEditText().getText().toString().equalsIgnoreCase("")) {
        senderName.getEditText().setError("Enter name");
        return false;
    }
        if (senderPhone.getEditText().getText().toString().equalsIgnoreCase("")) {
        senderPhone.getEditText().setError("Enter phone");
        return false;
    }
        if (senderPhone.getEditText().getText().toString().length()<10) {
        senderPhone.getEditText().setError("Enter valid phone no");
        return false;
    }
        if (senderEmail.getEditText().getText().toString().equalsIgnoreCase("")) {
        senderEmail.getEditText().setError("Enter email");
        return false;
    }
        if (!(senderEmail.getEditText().getText().toString().contains("@") && senderEmail.getEditText().getText().toString().contains("."))) {
        senderEmail.getEditText().setError("Enter valid email id");
        return false;
    }
        if (streetAddress.getEditText().getText().toString().equalsIgnoreCase("")) {
        streetAddress.getEditText().setError("Enter address");
        return false;
    }
        if (country.getEditText().getText().toString().equalsIgnoreCase("")) {
        country.getEditText().setError("Enter country");
        return false;
    }
        if (state.getEditText().getText().toString().equalsIgnoreCase("")) {
        state.getEditText().setError("Enter state");
        return false;
    }
        if (city.getEditText().getText().toString().equalsIgnoreCase("")) {
        city.getEditText().setError("Enter city");
        return false;
    }
        if (pincode.getEditText().getText().toString().equalsIgnoreCase("")) {
        pincode.getEditText().setError("Enter pincode");
        return false;
    }

        if (receiverName.getEditText().getText().toString().equalsIgnoreCase("")) {
        receiverName.getEditText().setError("Enter name");
        return false;
    }
        if (receiverPhone.getEditText().getText().toString().equalsIgnoreCase("")) {
        receiverPhone.getEditText().setError("Enter phone");
        return false;
    }
        if (receiverPhone.getEditText().getText().toString().length()<10) {
        receiverPhone.getEditText().setError("Enter valid phone no");
        return false;
    }
        if (receiverEmail.getEditText().getText().toString().equalsIgnoreCase("")) {
        receiverEmail.getEditText().setError("Enter email");
        return false;
    }
        if (!(receiverEmail.getEditText().getText().toString().contains("@") && receiverEmail.getEditText().getText().toString().contains("."))) {
        receiverEmail.getEditText().setError("Enter valid email id");
        return false;
    }
        if (receiverstreetAddress.getEditText().getText().toString().equalsIgnoreCase("")) {
        receiverstreetAddress.getEditText().setError("Enter address");
        return false;
    }
        if (receivercountry.getEditText().getText().toString().equalsIgnoreCase("")) {
        receivercountry.getEditText().setError("Enter country");
        return false;
    }
        if (receiverstate.getEditText().getText().toString().equalsIgnoreCase("")) {
        receiverstate.getEditText().setError("Enter state");
        return false;
    }
        if (receivercity.getEditText().getText().toString().equalsIgnoreCase("")) {
        receivercity.getEditText().setError("Enter city");
        return false;
    }
        if (receiverpincode.getEditText().getText().toString().equalsIgnoreCase("")) {
        receiverpincode.getEditText().setError("Enter pincode");
        return false;}
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the update view is handled. The params keys are the field names the update request
        // sends, and accessToken comes from the waybill preferences, or is empty when none is
        // saved.
        if(v.getId()==R.id.update){
        if(validate()) {
            SharedPreferences sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
            HashMap<String, String> params = new HashMap<>();
            params.put("accessToken", sharedPreferences.getString("access_token", ""));
            params.put("sender_name", senderName.getEditText().getText().toString());
            params.put("sender_phone", senderPhone.getEditText().getText().toString());
            params.put("sender_email", senderEmail.getEditText().getText().toString());
            params.put("sender_street_address", streetAddress.getEditText().getText().toString());
            params.put("sender_city", city.getEditText().getText().toString());
            params.put("sender_country", country.getEditText().getText().toString());
            params.put("sender_state", state.getEditText().getText().toString());
            params.put("sender_code", pincode.getEditText().getText().toString());
            params.put("receiver_name", receiverName.getEditText().getText().toString());
            params.put("receiver_phone", receiverPhone.getEditText().getText().toString());
            params.put("receiver_email", receiverEmail.getEditText().getText().toString());
            params.put("receiver_street_address", receiverstreetAddress.getEditText().getText().toString());
            params.put("receiver_city", receivercity.getEditText().getText().toString());
            params.put("receiver_country", receivercountry.getEditText().getText().toString());
            params.put("receiver_state", receiverstate.getEditText().getText().toString());
            params.put("receiver_code", receiverpincode.getEditText().getText().toString());
            // Request type 1 ties this call to the matching branches in callNetwork, parseJson and
            // onParsingResult. Passing true for the last argument makes callNetwork show the
            // progress dialog.
            callNetwork(params, false, 1, true);
        }
    }
    }

    @Override
    public <T> void onParsingResult(T parsedObject, int parserType) {
        // The dialog is dismissed first so it never stays up behind the result alert. Only type 1
        // results are handled; any other type just closes the dialog.
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        if(parserType==1){
            AddRequestResponse addRequestResponse=(AddRequestResponse)parsedObject;
            // A null result, such as one from an empty response routed here by parseJson, goes to
            // the error alert below. So does any status other than success, compared ignoring
            // case.
            if(addRequestResponse!=null&&addRequestResponse.getStatus().equalsIgnoreCase("success")){
                // RESULT_OK is set before the alert, so the caller already has it when the OK
                // button finishes the activity.
                setResult(RESULT_OK);
                AlertDialog.Builder builder = new AlertDialog.Builder(EditPickupRequest.this);
                builder.setCancelable(false);
                builder.setMessage(addRequestResponse.getMessage());
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }

                });
                builder.create().show();
            }
            else {
                // On failure the activity stays open with the entered data, so the user can
                // correct it and press update again. The server's message is shown when there is
                // one, otherwise the generic apierror string.
                AlertDialog.Builder builder = new AlertDialog.Builder(EditPickupRequest.this);
                builder.setCancelable(false);
                if(addRequestResponse!=null&&addRequestResponse.getMessage()!=null)
                    builder.setMessage(addRequestResponse.getMessage());
                else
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


    }

    @Override
    public void parseJson(String jsonData, int requestType) {
        // Only non-empty type 1 responses are parsed, into AddRequestResponse, with this activity
        // passed as the parser's callback target. Any other case is reported to onParsingResult as
        // a null result, which shows the error alert.
        if (requestType == 1 && !jsonData.equals("")) {
            JsonParserController.invokeParsingk(EditPickupRequest.this, requestType).parseJson(jsonData, AddRequestResponse.class);

        } else {
            onParsingResult(null, requestType);
        }
    }

    @Override
    public void netowrkCallback(String response, int requestType, int statusCode) {
        // The success path just forwards the body and the request type; statusCode is not used
        // here.
        parseJson(response,requestType);
    }

    @Override
    public void netowrkErrorCallback(String response, int statusCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A 403 status gets the session_out message, and OK calls Constants.doMobileLogout and
        // then closes this screen. The dialog is not cancelable, so that step cannot be skipped.
        // Any other status shows the generic error and leaves the form open.
        if(statusCode==403){
            AlertDialog.Builder builder = new AlertDialog.Builder(EditPickupRequest.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.session_out));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(EditPickupRequest.this);
                    finish();

                }

            });
            builder.create().show();
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditPickupRequest.this);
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
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int requestType, boolean isNetworkDialog) {
        // The progress dialog is shown only when requested and not already showing, which avoids
        // calling show twice on repeated calls.
        if (isNetworkDialog) {
            if(!progressDialog.isShowing())
                progressDialog.show();
        }
        if (requestType == 1) {
            // The message switches to the updating text for this request. onCreate sets the
            // loading text only once, so the updating text stays for any later request.
            progressDialog.setMessage(getResources().getString(R.string.updating_shipment_detail));

            // The shipment id goes into the request path, so with shipemntId at 0 the request
            // targets id 0. The call is a POST tagged updateDetails, carrying the params built in
            // onClick.
            String reqUrl = "https://app.quavidor.co/api/shipment/"+shipemntId+"/update";
            NetworkController.invokeNetwork(EditPickupRequest.this, requestType).request(reqUrl, Request.Method.POST, "updateDetails", params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow cancels the edit. The method returns true for every item, so no
        // item falls through to the default handling.
        if(item.getItemId()==android.R.id.home){
            setResult(RESULT_CANCELED);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }
}
