/*
 * Runs a five-page wizard that collects a shipment and submits it to the server. It is sent as a
 * pre-alert when the stored business type is "2" and as a pickup request otherwise. A ViewPager
 * holds the pages with swiping blocked. Here the pages move through nextPage, backPage and the
 * back key, while onPageSelected keeps currentPosition, currentFragment and the heading in step.
 * addDoneShipment reads the static shipment, builds the form parameters and calls callNetwork. The
 * reply returns through netowrkCallback, parseJson and onParsingResult, which shows a success or
 * error dialog, and transport failures go to netowrkErrorCallback instead.
 */
package co.quavidor.app.pickuprequest;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.home.RequestDetailsActivity;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.AddRequestResponse;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.badoualy.stepperindicator.StepperIndicator;

import java.util.HashMap;

/**
 * Acts as its own network and parser listener, so each reply comes back to the methods below
 * tagged with the request code given to callNetwork: 1 for a pickup request, 2 for a pre-alert.
 */
public class AddPickupRequestActivity extends AppCompatActivity implements View.OnClickListener, IJsonParserGUI, INetworkGUI {


    Toolbar toolbar = null;
    ActionBar actionBar = null;
    ViewPager pager = null;
    /**
     * Index of the page shown, 0 to 4; set by onPageSelected and by nextPage and backPage before
     * they call setCurrentItem.
     */
    int currentPosition = 0;
    /**
     * Key of the shown page, one of sender, receiver, productinfo, shipmentinfo or summary;
     * updateTopBar turns it into heading text.
     */
    String currentFragment = "sender";
    TextView title = null;
    ProgressDialog progressDialog = null;
    /**
     * Business type read from preferences; "1" gives the pickup headings and any other value the
     * purchase headings, while addDoneShipment sends a pre-alert only for "2".
     */
    String businessType = "1";
    TextView toolbarText = null;
    /**
     * Static, so one shipment is shared by every instance of the activity and outlives any one of
     * them; addDoneShipment reads all of its fields and does nothing while it is null.
     */
    public static Shipments shipment =null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pickup_request);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        toolbarText = (TextView) findViewById(R.id.toolbar_text);


        // Created once here and reused by callNetwork, onParsingResult and netowrkErrorCallback;
        // it is not cancellable, so the user waits for a reply or an error.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);

        // Read before the pager adapter is built because both the first heading and the adapter
        // depend on it; defaults to "1" when nothing is stored.
        businessType = getSharedPreferences("waybill", Context.MODE_PRIVATE).getString("business_type", "1");
        title = (TextView) findViewById(R.id.title);
        if (businessType.equalsIgnoreCase("1"))
            title.setText("Sender Information");
        else {
            title.setText("Purchase Information");
            // Only other business types change the toolbar text; for "1" the layout's own text
            // stays.
            toolbarText.setText("Create Pre-Alert");
        }

        pager = (ViewPager) findViewById(R.id.request_pager);
        pager.setAdapter(new PagerAdapter(getSupportFragmentManager(), businessType));
        // Swiping is disabled; pages change only through nextPage() and backPage()
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // With five pages, a limit of 4 keeps every page's fragment created whichever page is
        // current, so pages left behind are not torn down and rebuilt.
        pager.setOffscreenPageLimit(4);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                if (position == 0) {
                    currentFragment = "sender";

                } else if (position == 1) {
                    currentFragment = "receiver";

                } else if (position == 2) {
                    currentFragment = "productinfo";

                } else if (position == 3) {
                    currentFragment = "shipmentinfo";

                } else if (position == 4) {
                    currentFragment = "summary";

                }
                // For example, with business type "2" position 1 sets "receiver", which
                // updateTopBar shows as Product Information.
                updateTopBar(currentFragment);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        StepperIndicator stepperIndicator = (StepperIndicator) findViewById(R.id.stepper_indicator);
        // Binds the indicator to the pager so its step follows page changes, then sets step 0 to
        // match the first page.
        stepperIndicator.setViewPager(pager, true);
        stepperIndicator.setCurrentStep(0);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Maps a page key to a heading by case-insensitive comparison. Both flows share the five keys
     * but label them differently, and any unmatched key, summary included, falls through to
     * Summary.
     */
    public void updateTopBar(String source) {
        if (businessType.equalsIgnoreCase("1")) {
            if (source.equalsIgnoreCase("sender"))
                title.setText("Sender Information");
            else if (source.equalsIgnoreCase("receiver"))
                title.setText("Receiver Information");
            else if (source.equalsIgnoreCase("productinfo"))
                title.setText("Product Information");
            else if (source.equalsIgnoreCase("shipmentinfo"))
                title.setText("Shipment Information");
            else
                title.setText("Summary");
        } else {
            if (source.equalsIgnoreCase("sender"))
                title.setText("Purchase Information");
            else if (source.equalsIgnoreCase("receiver"))
                title.setText("Product Information");
            else if (source.equalsIgnoreCase("productinfo"))
                title.setText("Shipment Information");
            else if (source.equalsIgnoreCase("shipmentinfo"))
                title.setText("Delivery Information");
            else
                title.setText("Summary");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow asks for confirmation before finishing, the same dialog the back
        // key shows on the first page.
        if (item.getItemId() == android.R.id.home) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPickupRequestActivity.this);
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to exit the pickup request ? ");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        // Returns true for every item, marking the menu event handled even when it is not the up
        // arrow.
        return true;
    }

    /**
     * Advances one page only while the index is below 3, so repeated calls stop at index 3, where
     * setCurrentItem re-selects the same page; for example 2 becomes 3, and 3 stays 3.
     */
    public void nextPage() {
        if (currentPosition < 3) {
            currentPosition = currentPosition + 1;
        }
        pager.setCurrentItem(currentPosition);

    }

    /**
     * Steps back one page; at index 0 it re-selects page 0 instead of going negative.
     */
    public void backPage() {
        if (currentPosition > 0) {
            currentPosition = currentPosition - 1;
            pager.setCurrentItem(currentPosition);
        } else
            pager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // On the first page the back key asks before leaving; on any later page it goes one page
        // back instead of closing the activity.
        if (currentPosition == 0) {

            AlertDialog.Builder builder = new AlertDialog.Builder(AddPickupRequestActivity.this);
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to exit the pickup request ? ");
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();


        } else {
            backPage();
        }
    }

    /**
     * Builds the POST form from the shared shipment and sends it. Business type "2" sends vendor,
     * courier and purchase fields under request code 2, and any other type sends sender fields
     * plus time slot and comment under code 1. Both attach the stored access token, which is empty
     * when none is saved.
     */
    public void addDoneShipment() {
        if (shipment != null) {
            SharedPreferences preferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
            if (businessType.equalsIgnoreCase("2")) {
                HashMap<String, String> params = new HashMap<>();
                params.put("accessToken", preferences.getString("access_token", ""));
                params.put("vendor_name", shipment.getVendorName());
                params.put("courier_name", shipment.getCourierName());
                params.put("courier_number", shipment.getCourierTrackingNo());
                params.put("purchase_date", shipment.getPurchaseDate());
                params.put("receipt", shipment.getPurchaseReceipt());
                params.put("receiver_name", shipment.getReceiverName());
                params.put("receiver_phone", shipment.getReceiverPhone());
                params.put("receiver_street_address", shipment.getReceiverStreetAddress());
                params.put("receiver_city", shipment.getReceiverCity());
                params.put("receiver_country", shipment.getReceiverCountry());
                params.put("receiver_state", shipment.getReceiverState());
                params.put("receiver_code", shipment.getReceiverCode());
                // Each product becomes a set of indexed keys: two products give pname[0],
                // pname[1], pweight[0] and so on, and the quantity is turned into text by
                // concatenation, so 3 becomes "3".
                for (int i=0;i<shipment.getProducts().size();i++){
                    params.put("pname["+i+"]",shipment.getProducts().get(i).getName());
                    params.put("pweight["+i+"]",shipment.getProducts().get(i).getWeight());
                    params.put("pquantity["+i+"]",""+shipment.getProducts().get(i).getQuantity());
                    params.put("pprice["+i+"]",shipment.getProducts().get(i).getPrice());
                    // The tax key is sent only in the pre-alert form.
                    params.put("ptax["+i+"]",shipment.getProducts().get(i).getTax());
                    params.put("ptotal["+i+"]",shipment.getProducts().get(i).getTotal());
                }
                params.put("mode", shipment.getMode());
                params.put("type", shipment.getType());
                // Shows the non-cancellable progress dialog; the reply arrives later through the
                // network callbacks.
                callNetwork(params, false, 2, true);
            } else {
                HashMap<String, String> params = new HashMap<>();
                params.put("accessToken", preferences.getString("access_token", ""));
                params.put("sender_name", shipment.getSenderName());
                params.put("sender_phone", shipment.getSenderPhone());
                params.put("sender_email", shipment.getSenderEmail());
                params.put("sender_street_address", shipment.getSenderStreetAddress());
                params.put("sender_city", shipment.getSenderCity());
                params.put("sender_country", shipment.getSenderCountry());
                params.put("sender_state", shipment.getSenderState());
                params.put("sender_code", shipment.getSenderCode());
                params.put("receiver_name", shipment.getReceiverName());
                params.put("receiver_phone", shipment.getReceiverPhone());
                params.put("receiver_email", shipment.getReceiverEmail());
                params.put("receiver_street_address", shipment.getReceiverStreetAddress());
                params.put("receiver_city", shipment.getReceiverCity());
                params.put("receiver_country", shipment.getReceiverCountry());
                params.put("receiver_state", shipment.getReceiverState());
                params.put("receiver_code", shipment.getReceiverCode());
                // Same indexed product keys as the pre-alert form, without ptax.
                for (int i=0;i<shipment.getProducts().size();i++){
                    params.put("pname["+i+"]",shipment.getProducts().get(i).getName());
                    params.put("pweight["+i+"]",shipment.getProducts().get(i).getWeight());
                    params.put("pquantity["+i+"]",""+shipment.getProducts().get(i).getQuantity());
                    params.put("pprice["+i+"]",shipment.getProducts().get(i).getPrice());
                    params.put("ptotal["+i+"]",shipment.getProducts().get(i).getTotal());
                }
                params.put("mode", shipment.getMode());
                params.put("type", shipment.getType());
                params.put("timeslot", shipment.getTimeSlot());
                params.put("comment", shipment.getInstruction());
                callNetwork(params, false, 1, true);
            }
        }



    }

    @Override
    public <T> void onParsingResult(T result, int requestCode) {
        // Dismisses the progress dialog first so it never stays over the result dialog.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (requestCode == 1 || requestCode ==2) {
            final AddRequestResponse addRequestResponse = (AddRequestResponse) result;
            // A null result, as parseJson passes for an empty reply, goes to the error branch;
            // success needs a status of "success" in any letter case.
            if (addRequestResponse != null && addRequestResponse.getStatus().equalsIgnoreCase("success")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPickupRequestActivity.this);
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.request_created_successfully));
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the details screen for the new shipment, with the id passed as a
                        // string extra. The activity then finishes, so going back from the details
                        // screen does not return to the wizard.
                        Bundle extras = new Bundle();
                        Intent intent = new Intent(AddPickupRequestActivity.this, RequestDetailsActivity.class);
                        extras.putString("shipment_id", "" + addRequestResponse.getShipmentId());
                        intent.putExtras(extras);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(AddPickupRequestActivity.this);
                builder.setCancelable(false);
                // Prefers the server's own message and falls back to the generic API error text.
                if (addRequestResponse != null && addRequestResponse.getMessage() != null) {

                    builder.setMessage(addRequestResponse.getMessage());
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
        // Only codes 1 and 2 with a non-empty body are parsed into AddRequestResponse; anything
        // else reports a null result so the error dialog shows.
        if ((requestCode == 1 || requestCode ==2) && !responseString.equals("")) {

            JsonParserController.invokeParsingk(AddPickupRequestActivity.this, requestCode).parseJson(responseString, AddRequestResponse.class);

        } else {
            onParsingResult(null, requestCode);
        }
    }

    @Override
    public void netowrkCallback(String response, int requestCode, int responsecode) {
        // Every reply that reaches this callback is handed to parseJson with its request code.
        parseJson(response, requestCode);
    }

    @Override
    public void netowrkErrorCallback(String response, int responseCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A 403 is handled as an expired session: confirming logs out and closes the wizard. Every
        // other code shows the generic error and keeps the user on the current page.
        if (responseCode == 403) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPickupRequestActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.session_out));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(AddPickupRequestActivity.this);
                    finish();

                }
            });
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddPickupRequestActivity.this);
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
        // Shows the dialog only when asked to and not already up, then switches its message to the
        // validating text.
        if (progressBar && !progressDialog.isShowing())
            progressDialog.show();
        // Code 1 posts to the shipment create endpoint and code 2 to the pre-alert create
        // endpoint, each under its own tag string.
        if (requestCOde == 1) {
            progressDialog.setMessage(getResources().getString(R.string.validating));
            String url = "https://app.parcel-pickup.example/api/shipment/create";
            NetworkController.invokeNetwork(AddPickupRequestActivity.this, requestCOde).request(url, Request.Method.POST, "createrequest", params);
        }else if (requestCOde == 2) {
            progressDialog.setMessage(getResources().getString(R.string.validating));
            String url = "https://app.parcel-pickup.example/api/prealert/create";
            NetworkController.invokeNetwork(AddPickupRequestActivity.this, requestCOde).request(url, Request.Method.POST, "createprealert", params);
        }
    }

}
