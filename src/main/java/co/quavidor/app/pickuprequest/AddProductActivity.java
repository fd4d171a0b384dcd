/*
 * Shows a form for one product and posts it to the server as an addition to an existing shipment
 * whose id comes from the starting intent. onCreate fills the hints from stored preferences and
 * reads the id. A tap on the add button runs validate and, if every field is filled, callNetwork.
 * The reply goes through netowrkCallback, parseJson and onParsingResult. On success that sets
 * RESULT_OK and finishes once the user confirms the message, while the up arrow finishes with
 * RESULT_CANCELED.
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
import co.quavidor.app.parser.VariableParser;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.HashMap;

public class AddProductActivity extends AppCompatActivity implements View.OnClickListener, IJsonParserGUI, INetworkGUI {


    Toolbar toolbar = null;
    ActionBar actionBar = null;
    TextInputLayout description, weight, quandity, value,total;
    TextView addProduct;
    /**
     * Shipment the product is added to; placed in the request path and left at 0 unless the intent
     * carries a positive shipmentId.
     */
    int shipemntId = 0;
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);

        description = (TextInputLayout) findViewById(R.id.description);
        weight = (TextInputLayout) findViewById(R.id.weight);
        quandity = (TextInputLayout) findViewById(R.id.quantity);
        value = (TextInputLayout) findViewById(R.id.value);
        total = (TextInputLayout) findViewById(R.id.total);
        addProduct = (TextView) findViewById(R.id.add);
        addProduct.setOnClickListener(this);

        SharedPreferences preferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
        // The stored weight entry is JSON. When present, its first weight value becomes the unit
        // in the hint, so a list starting with "kg" gives "weight ( kg )". With nothing stored,
        // the layout's own hint is kept.
        String json = preferences.getString("weight", "");
        if (!json.equalsIgnoreCase("")) {
            VariableParser variableParser = new Gson().fromJson(json, VariableParser.class);
            if (variableParser != null && variableParser.getWeight() != null) {
                weight.setHint("weight ( " + variableParser.getWeight().get(0) + " )");
            } else {
                weight.setHint("weight");
            }
        }

        // Currency shown in the price hint, with a fixed default when none is stored.
        String currency = preferences.getString("business_currency", "DH");
        value.setHint("Value ( " + currency + " )");

        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                // Only positive ids are taken; zero or a missing extra leaves shipemntId at 0.
                if (getIntent().getExtras().getInt("shipmentId", 0) > 0) {
                    shipemntId = getIntent().getExtras().getInt("shipmentId", 0);
                }
            }
        }
    }

    /**
     * Checks the fields in the order name, quantity, weight, price, total, stops at the first
     * empty one and flags only it. Text is compared with empty without trimming, so a field
     * holding only spaces passes. The weight error is set on the layout, the others on their
     * EditText.
     */
    private boolean validate() {
        if (description.getEditText().getText().toString().equalsIgnoreCase("")) {

            description.getEditText().setError("Enter name");
            return false;

        } else if (quandity.getEditText().getText().toString().equalsIgnoreCase("")) {

            quandity.getEditText().setError("Enter qunadity");
            return false;

        } else if (weight.getEditText().getText().toString().equalsIgnoreCase("")) {

            weight.setError("Enter weight");
            return false;

        } else if (value.getEditText().getText().toString().equalsIgnoreCase("")) {

            value.getEditText().setError("Enter price");
            return false;

        } else if (total.getEditText().getText().toString().equalsIgnoreCase("")) {

            total.getEditText().setError("Enter total");
            return false;

        }else{
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add) {
            if (validate()) {
                SharedPreferences preferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
                // Values go as typed text; none are parsed or checked as numbers here.
                HashMap<String, String> params = new HashMap<>();
                params.put("accessToken", preferences.getString("access_token", ""));
                params.put("name", description.getEditText().getText().toString());
                params.put("weight", weight.getEditText().getText().toString());
                params.put("quantity", quandity.getEditText().getText().toString());
                params.put("price", value.getEditText().getText().toString());
                params.put("total", total.getEditText().getText().toString());
                callNetwork(params, false, 1, true);

            }

        }
    }

    @Override
    public <T> void onParsingResult(T result, int requestCode) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (requestCode == 1) {
            AddRequestResponse requestResponse = (AddRequestResponse) result;
            if (requestResponse != null && requestResponse.getStatus().equalsIgnoreCase("success")) {
                // Set before the dialog is shown, so RESULT_OK is already in place when the ok
                // button finishes the activity.
                setResult(RESULT_OK);
                AlertDialog.Builder builder = new AlertDialog.Builder(AddProductActivity.this);
                builder.setCancelable(false);
                // On success the dialog shows the server's message text.
                builder.setMessage(requestResponse.getMessage());
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddProductActivity.this);
                builder.setCancelable(false);
                if (requestResponse != null && requestResponse.getMessage() != null) {

                    builder.setMessage(requestResponse.getMessage());
                } else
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
    public void parseJson(String responseString, int requestCode) {
        // Only code 1 with a non-empty body is parsed; otherwise a null result makes
        // onParsingResult show the error dialog.
        if (requestCode == 1 && !responseString.equals("")) {

            JsonParserController.invokeParsingk(AddProductActivity.this, requestCode).parseJson(responseString, AddRequestResponse.class);

        } else {
            onParsingResult(null, requestCode);
        }
    }

    @Override
    public void netowrkCallback(String response, int requestCode, int responsecode) {
        parseJson(response, requestCode);
    }

    @Override
    public void netowrkErrorCallback(String response, int responseCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A 403 is handled as an expired session: confirming logs out and closes the activity.
        // Other failures show the generic error.
        if (responseCode == 403) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddProductActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.session_out));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(AddProductActivity.this);
                    finish();

                }
            });
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddProductActivity.this);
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
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int requestCOde, boolean progressBar) {
        // Shows the progress dialog first, then switches its message to the adding-product text.
        if (progressBar && !progressDialog.isShowing())
            progressDialog.show();
        if (requestCOde == 1) {
            progressDialog.setMessage(getResources().getString(R.string.adding_product));
            // The shipment id is part of the path, so id 57 gives a path ending in
            // shipment/57/addproduct.
            String url = "https://app.parcel-pickup.example/api/shipment/"+shipemntId+"/addproduct";
            NetworkController.invokeNetwork(AddProductActivity.this, requestCOde).request(url, Request.Method.POST, "addproduct", params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes without asking and reports cancellation to the caller.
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
