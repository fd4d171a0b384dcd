/*
 * Shows the signed-in user's saved addresses and lets the user add, edit or delete them through
 * the account API. The list is drawn from a JSON array cached in the shared preferences file, not
 * fetched on open. Each add, update or delete is sent through callNetwork with a request type of
 * 4, 2 or 1, and the response comes back through netowrkCallback, parseJson and onParsingResult. A
 * successful change triggers request type 3, which reloads the whole account, rewrites the cached
 * user fields and address JSON, and redraws the list. The request type number is the only state
 * linking a sent request to how its reply is parsed and handled.
 */
package co.quavidor.app.profile;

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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.Address;
import co.quavidor.app.parser.UserDetailsResponse;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One activity plays three roles: it handles the add button's clicks, receives network callbacks
 * as INetworkGUI, and receives parser callbacks as IJsonParserGUI, so every request it starts
 * reports back to these same methods.
 */
public class AddressListActivity extends AppCompatActivity implements View.OnClickListener, IJsonParserGUI, INetworkGUI {

    Toolbar toolbar = null;
    ActionBar actionBar = null;
    /**
     * One progress dialog is shared by every request; callNetwork swaps its message for each
     * request type, and both the parse result and the network error paths dismiss it.
     */
    ProgressDialog progressDialog = null;
    TextView addAddress = null;
    LinearLayout addressLayout = null;

    /**
     * setSupportActionBar must run before getSupportActionBar, or actionBar would be null and the
     * next call would throw. The list is drawn at the end from cached data only, with no request
     * made on open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        // Not cancelable, so the user cannot dismiss it while a request is in flight.
        progressDialog.setCancelable(false);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        addAddress = (TextView) findViewById(R.id.add);
        addressLayout = (LinearLayout) findViewById(R.id.addressListLayout);
        addAddress.setOnClickListener(this);
        updateUI();
    }

    /**
     * Checks the fields in a fixed order: name, phone, street, country, state, city, pincode. It
     * stops at the first failure, sets an error on that field only, and returns false. A blank
     * name and a blank city therefore mark only the name until it is filled. Only emptiness is
     * tested, so a field holding just spaces passes.
     */
    private boolean validateAddress(View editView) {

        if (((TextInputLayout) editView.findViewById(R.id.name)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) editView.findViewById(R.id.name)).getEditText().setError("Enter name");
            return false;
        } else if (((TextInputLayout) editView.findViewById(R.id.phone)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) editView.findViewById(R.id.phone)).getEditText().setError("Enter phone");
            return false;
        } else if (((TextInputLayout) editView.findViewById(R.id.phone)).getEditText().getText().toString().length() < 10) {
            ((TextInputLayout) editView.findViewById(R.id.phone)).getEditText().setError("Enter valid phone no");
            return false;
        } else if (((TextInputLayout) editView.findViewById(R.id.streeaddress)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) editView.findViewById(R.id.streeaddress)).getEditText().setError("Enter address");
            return false;
        } else if (((TextInputLayout) editView.findViewById(R.id.country)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) editView.findViewById(R.id.country)).getEditText().setError("Enter country name");
            return false;
        } else if (((TextInputLayout) editView.findViewById(R.id.state)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) editView.findViewById(R.id.state)).getEditText().setError("Enter state name");
            return false;
        } else if (((TextInputLayout) editView.findViewById(R.id.city)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) editView.findViewById(R.id.city)).getEditText().setError("Enter city name");
            return false;
        } else if (((TextInputLayout) editView.findViewById(R.id.pincode)).getEditText().getText().toString().equalsIgnoreCase("")) {
            ((TextInputLayout) editView.findViewById(R.id.pincode)).getEditText().setError("Enter pincode");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rebuilds the list from scratch on every call, so the stored JSON is the only source for the
     * rows on screen. Clearing the views first keeps repeated calls, such as after each reload,
     * from stacking duplicate rows. If the key is missing or empty, the list is left blank.
     */
    private void updateUI() {
        SharedPreferences sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
        addressLayout.removeAllViews();
        if (!sharedPreferences.getString("address", "").equalsIgnoreCase("")) {
            // The TypeToken keeps the generic element type so Gson builds Address objects, not
            // untyped maps.
            Type type = new TypeToken<ArrayList<Address>>() {
            }.getType();
            ArrayList<Address> addresses = new Gson().fromJson(sharedPreferences.getString("address", ""), type);
            // Declared final so the edit and delete listeners below can capture the address they
            // belong to.
            for (final Address address : addresses) {
                View layout = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.item_address_list, null, false);
                final ImageView editAddress = (ImageView) layout.findViewById(R.id.edit);
                ImageView deleteAddress = (ImageView) layout.findViewById(R.id.delete);
                TextView userAddress = (TextView) layout.findViewById(R.id.address);
                // Copied into a final local so the delete and update listeners send the id of this
                // row, not of whichever row was built last.
                final int addressId = address.getId();
                // Formats the row as name, street, city, state, then country and code on one line,
                // then phone. For example: "A. Rao", "12 Main St", "Pune", "MH", "India - 411001",
                // "9876543210".
                userAddress.setText(address.getName() + "\n" + address.getStreetName() + "\n"
                        + address.getCity() + "\n" + address.getState() + "\n" + address.getCountry() + " - " + address.getCode() + "\n"
                        + address.getPhone());
                addressLayout.addView(layout);

                // Opens the same form used for adding, prefilled with this address, and sends an
                // update (request type 2) keyed by this row's id.
                editAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddressListActivity.this);
                        builder.setCancelable(false);
                        final View editView = LayoutInflater.from(AddressListActivity.this).inflate(R.layout.item_address_update, null, false);
                        builder.setView(editView);
                        ((TextInputLayout) editView.findViewById(R.id.name)).getEditText().setText(address.getName());
                        ((TextInputLayout) editView.findViewById(R.id.phone)).getEditText().setText(address.getPhone());
                        ((TextInputLayout) editView.findViewById(R.id.streeaddress)).getEditText().setText(address.getStreetName());
                        ((TextInputLayout) editView.findViewById(R.id.country)).getEditText().setText(address.getCountry());
                        ((TextInputLayout) editView.findViewById(R.id.state)).getEditText().setText(address.getState());
                        ((TextInputLayout) editView.findViewById(R.id.city)).getEditText().setText(address.getCity());
                        ((TextInputLayout) editView.findViewById(R.id.pincode)).getEditText().setText(address.getCode());
                        // A null listener still creates the button, so getButton can find it in
                        // onShow. Android's default handling would otherwise close the dialog on
                        // every press.
                        builder.setPositiveButton("Update", null);
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {

                                // Own click listener so the dialog stays open when validation fails
                                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (validateAddress(editView)) {
                                            // The form is closed before the request starts, so if
                                            // the server then rejects the update the typed values
                                            // are gone and the user must reopen the row.
                                            dialog.dismiss();
                                            SharedPreferences sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
                                            HashMap<String, String> data = new HashMap<String, String>();
                                            data.put("accessToken", sharedPreferences.getString("access_token", ""));
                                            // Sent as a string only so callNetwork can pull it
                                            // back out of the map and put it into the URL path.
                                            data.put("addressId", "" + addressId);
                                            data.put("name", "" + ((TextInputLayout) editView.findViewById(R.id.name)).getEditText().getText().toString());
                                            data.put("phone", "" + ((TextInputLayout) editView.findViewById(R.id.phone)).getEditText().getText().toString());
                                            data.put("street_address", "" + ((TextInputLayout) editView.findViewById(R.id.streeaddress)).getEditText().getText().toString());
                                            data.put("country", "" + ((TextInputLayout) editView.findViewById(R.id.country)).getEditText().getText().toString());
                                            data.put("state", "" + ((TextInputLayout) editView.findViewById(R.id.state)).getEditText().getText().toString());
                                            data.put("city", "" + ((TextInputLayout) editView.findViewById(R.id.city)).getEditText().getText().toString());
                                            data.put("code", "" + ((TextInputLayout) editView.findViewById(R.id.pincode)).getEditText().getText().toString());
                                            // Request type 2 is update; a successful reply leads
                                            // onParsingResult to reload the account and redraw the
                                            // list.
                                            callNetwork(data, false, 2, true);
                                        }
                                    }
                                });
                            }
                        });
                        dialog.show();

                    }
                });

                // Asks for confirmation; only Ok sends the delete (request type 1) carrying the
                // access token and this row's id.
                deleteAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddressListActivity.this);
                        builder.setCancelable(false);
                        builder.setMessage("Are you sure to delete this address");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("accessToken", sharedPreferences.getString("access_token", ""));
                                data.put("addressId", "" + addressId);
                                callNetwork(data, false, 1, true);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.create().show();
                    }
                });
            }
        }
    }

    /**
     * Returns true for every item, so all menu selections count as handled. Only the toolbar's up
     * arrow does something: it closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Only the add button is registered with this listener, so the id check screens out anything
     * else. It opens an empty address form and, once the form validates, sends request type 4. No
     * addressId is put in the map, so callNetwork uses the fixed add URL.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            final View editView = LayoutInflater.from(this).inflate(R.layout.item_address_update, null, false);
            builder.setView(editView);
            // Null here for the same reason as in the edit dialog: the real listener is attached
            // in onShow so failed validation keeps the form open.
            builder.setPositiveButton("Add", null);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {

                    // Own click listener so the dialog stays open when validation fails
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (validateAddress(editView)) {
                                dialog.dismiss();
                                SharedPreferences sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
                                HashMap<String, String> data = new HashMap<String, String>();
                                data.put("accessToken", sharedPreferences.getString("access_token", ""));
                                data.put("name", "" + ((TextInputLayout) editView.findViewById(R.id.name)).getEditText().getText().toString());
                                data.put("phone", "" + ((TextInputLayout) editView.findViewById(R.id.phone)).getEditText().getText().toString());
                                data.put("street_address", "" + ((TextInputLayout) editView.findViewById(R.id.streeaddress)).getEditText().getText().toString());
                                data.put("country", "" + ((TextInputLayout) editView.findViewById(R.id.country)).getEditText().getText().toString());
                                data.put("state", "" + ((TextInputLayout) editView.findViewById(R.id.state)).getEditText().getText().toString());
                                data.put("city", "" + ((TextInputLayout) editView.findViewById(R.id.city)).getEditText().getText().toString());
                                data.put("code", "" + ((TextInputLayout) editView.findViewById(R.id.pincode)).getEditText().getText().toString());
                                callNetwork(data, false, 4, true);
                            }
                        }
                    });
                }
            });
            dialog.show();


        }
    }

    /**
     * Handles parsed replies by request type. Types 1, 2 and 4 share one status-only Response
     * shape, and type 3 carries the full account. A null response means the body was empty and is
     * treated like a failure.
     */
    @Override
    public <T> void onParsingResult(T response, int flag) {

        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // All three mutations end the same way on success: the list is not edited locally but
        // reloaded from the server with request type 3, which shows the progress dialog again.
        if (flag == 1 || flag == 2 || flag == 4) {
            co.quavidor.app.parser.Response res = (co.quavidor.app.parser.Response) response;
            if (res != null && res.getStatus().equalsIgnoreCase("success")) {
                // Reload the account so the stored address list is refreshed
                SharedPreferences sharedPreferences = getSharedPreferences("waybill", Context.MODE_PRIVATE);
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("accessToken", sharedPreferences.getString("access_token", ""));
                callNetwork(data, false, 3, true);
            } else {
                // On failure the server's message is shown when there is one, else a generic API
                // error. Pressing ok closes the whole screen, not just the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if (res != null && res.getMessage() != null) {
                    builder.setMessage(res.getMessage());
                } else {
                    builder.setMessage(getResources().getString(R.string.apierror));
                }
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddressListActivity.this.finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        } else if (flag == 3) {
            // On success, every cached user field is overwritten along with the address list, so
            // other screens reading these keys see the reloaded account. On failure nothing is
            // shown and the old list stays.
            UserDetailsResponse userDetailsResponse = (UserDetailsResponse) response;
            if (userDetailsResponse != null && userDetailsResponse.getStatus().equalsIgnoreCase("success")) {
                SharedPreferences.Editor editor = getSharedPreferences("waybill", Context.MODE_PRIVATE).edit();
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
                // Serialised back to the same JSON array form that updateUI parses with its
                // TypeToken, keeping the write and read sides in step.
                String user_address = gson.toJson(userDetailsResponse.getData().getUser().getAddresses());
                editor.putString("address", user_address);
                // commit writes synchronously and runs before updateUI, so the redraw reads the
                // list just stored.
                editor.commit();
                updateUI();
            }
        }
    }

    /**
     * Picks the target class from the request type and passes this activity to the parser
     * controller along with the flag. An empty body skips parsing and goes straight to
     * onParsingResult with null, so the progress dialog is still dismissed and the failure dialog
     * shown.
     */
    @Override
    public void parseJson(String result, int flag) {
        if (flag == 1 || flag == 2 || flag == 4) {
            if (!result.equals("")) {
                JsonParserController.invokeParsingk(this, flag).parseJson(result, co.quavidor.app.parser.Response.class);
            } else {
                onParsingResult(null, flag);
            }
        } else if (flag == 3) {
            if (!result.equals("")) {
                JsonParserController.invokeParsingk(this, flag).parseJson(result, UserDetailsResponse.class);
            } else {
                onParsingResult(null, flag);
            }
        }
    }

    /**
     * The HTTP status code is not consulted; the request type alone decides how the body is
     * parsed.
     */
    @Override
    public void netowrkCallback(String result, int flag, int statusCode) {
        parseJson(result, flag);
    }

    /**
     * A 403 is treated as an expired session: after the user presses ok, the app logs out and this
     * screen closes. Any other error shows a generic message and leaves the screen open so the
     * user can retry.
     */
    @Override
    public void netowrkErrorCallback(String message, int errorResponseCode) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (errorResponseCode == 403) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.session_out));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(AddressListActivity.this);
                    AddressListActivity.this.finish();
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

    /**
     * Shows the shared progress dialog if asked, then maps the request type to a URL, HTTP method
     * and label string. Types are 1 = delete (GET), 2 = update (POST), 3 = account details (GET),
     * 4 = add (POST). Any other type sends nothing.
     */
    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int requestType, boolean showProgress) {
        String addressId = "";
        if (showProgress) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        // The address id goes into the URL, not the request parameters
        if (params.containsKey("addressId")) {
            // Removing the entry changes the caller's map, so only the remaining fields, such as
            // the access token and form values, go out as request parameters.
            addressId = params.get("addressId");
            params.remove("addressId");
        }

        if (requestType == 1) {
            // Setting the message after show() still updates the dialog on screen, so it names the
            // operation under way.
            progressDialog.setMessage(getResources().getString(R.string.deleting_address));
            // The id is placed between the address segment and the action. For example, id 42
            // gives a path ending in /address/42/delete. Without an addressId in the map, the path
            // would have an empty segment there.
            String url = "https://app.parcel.example/api/account/address/" + addressId + "/delete";
            NetworkController.invokeNetwork(this, requestType).request(url, Request.Method.GET, "deleteAddress", params);
        } else if (requestType == 2) {

            progressDialog.setMessage(getResources().getString(R.string.updating_address));
            String url = "https://app.parcel.example/api/account/address/" + addressId + "/update";
            NetworkController.invokeNetwork(this, requestType).request(url, Request.Method.POST, "updateAddress", params);
        } else if (requestType == 3) {

            progressDialog.setMessage(getResources().getString(R.string.getting_details));
            // This fetch needs no id; it returns the full account, which onParsingResult stores,
            // addresses included.
            String url = "https://app.parcel.example/api/account";
            NetworkController.invokeNetwork(this, requestType).request(url, Request.Method.GET, "userdetails", params);

        } else if (requestType == 4) {
            progressDialog.setMessage(getResources().getString(R.string.adding_address));
            String url = "https://app.parcel.example/api/account/address/add";
            NetworkController.invokeNetwork(this, requestType).request(url, Request.Method.POST, "addingAddress", params);
        }

    }
}
