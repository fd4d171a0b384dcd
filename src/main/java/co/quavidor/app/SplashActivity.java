/*
 * Fetches the company settings at launch, stores them in the "waybill" preferences, then decides
 * which screen opens. onCreate sends request type 1, and the raw body passes through
 * netowrkCallback and parseJson to the JSON parser. The parsed CompanyInfo reaches
 * onParsingResult, which saves it and routes with startNextActivity. An empty body, a null parse
 * or a network error stops at showError instead, and its button closes the screen. The routing
 * reads keys that saveCompanyInfo and the login and account screens write into the same
 * preferences.
 */
package co.quavidor.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import co.quavidor.app.account.LoginActivity;
import co.quavidor.app.driver.DriverActivity;
import co.quavidor.app.home.HomeActivity;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.CompanyInfo;
import co.quavidor.app.parser.IdentityTypes;
import co.quavidor.app.parser.Variables;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher. Loads the company settings, keeps them in the "waybill" preferences in the shapes
 * their readers parse, then opens the login screen, or the home screen of a user who is still
 * logged in.
 */
public class SplashActivity extends AppCompatActivity implements IJsonParserGUI, INetworkGUI {

    // the company's choice lists, each kept under its own name as {"<name>":[...]}
    private static final List<String> variableKeys = Arrays.asList("shipping_mode", "shipment_type",
            "timeslot", "weight", "status", "location");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Type 1 is the only request this screen sends or handles; any other type falls through
        // parseJson, onParsingResult and callNetwork untouched.
        callNetwork(new HashMap<String, String>(), false, 1, false);
    }

    @Override
    public <T> void onParsingResult(T parsedResult, int requestType) {
        if (requestType == 1) {
            CompanyInfo companyInfo = (CompanyInfo) parsedResult;
            // A null result means the body did not parse into CompanyInfo, so nothing is stored
            // and only the error dialog opens.
            if (companyInfo != null) {
                saveCompanyInfo(companyInfo);
                startNextActivity();
            } else {
                showError();
            }
        }
    }

    /**
     * Each group is written only when the server sent it, so a missing group keeps whatever an
     * earlier launch stored. Lists are wrapped in an object named after their key, so branches
     * become {"branches":[...]}.
     */
    private void saveCompanyInfo(CompanyInfo companyInfo) {
        Gson gson = new Gson();
        SharedPreferences.Editor editor = getSharedPreferences("waybill", MODE_PRIVATE).edit();
        if (companyInfo.getCompanyRoles() != null) {
            // putString with a null value removes the key, so a role the server leaves out reads
            // back as the default "1" in startNextActivity, which counts as allowed.
            editor.putString("isCustomerAllowed", companyInfo.getCompanyRoles().getCustomer());
            editor.putString("isDriverAllowed", companyInfo.getCompanyRoles().getDriver());
        }
        if (companyInfo.getBusinessInfo() != null) {
            editor.putString("companyName", companyInfo.getBusinessInfo().getName());
            editor.putString("businessEmail", companyInfo.getBusinessInfo().getEmail());
            String businessType = companyInfo.getBusinessInfo().getType();
            // Surrounding spaces are trimmed before storing; a null type removes the key instead
            // of failing on trim.
            editor.putString("business_type", businessType != null ? businessType.trim() : null);
            editor.putString("business_currency", companyInfo.getBusinessInfo().getCurrency());
        }
        if (companyInfo.getBranchesList() != null) {
            JsonObject branches = new JsonObject();
            branches.add("branches", gson.toJsonTree(companyInfo.getBranchesList()));
            editor.putString("branches", branches.toString());
        }
        if (companyInfo.getIdentityTypesList() != null) {
            // Only the names are kept: two types named A and B are stored as
            // {"identity_type":["A","B"]}.
            ArrayList<String> names = new ArrayList<>();
            for (IdentityTypes identityType : companyInfo.getIdentityTypesList()) {
                names.add(identityType.getName());
            }
            JsonObject identityTypes = new JsonObject();
            identityTypes.add("identity_type", gson.toJsonTree(names));
            editor.putString("identity_type", identityTypes.toString());
        }
        if (companyInfo.getVariableList() != null) {
            for (Variables variable : companyInfo.getVariableList()) {
                // Variables with other names, or without values, are skipped. A "status" variable
                // with values open and closed is stored under "status" as
                // {"status":["open","closed"]}, which the driver status dialog parses back.
                if (variableKeys.contains(variable.getName()) && variable.getValues() != null) {
                    JsonObject values = new JsonObject();
                    values.add(variable.getName(), gson.toJsonTree(variable.getValues()));
                    editor.putString(variable.getName(), values.toString());
                }
            }
        }
        // commit writes synchronously, so the values are saved before startNextActivity reads the
        // same preferences.
        editor.commit();
    }

    /**
     * Routes as LoginActivity does after a login: a customer to HomeActivity, anyone else to
     * DriverActivity, each only while the company allows that role; otherwise to LoginActivity.
     */
    private void startNextActivity() {
        SharedPreferences preferences = getSharedPreferences("waybill", MODE_PRIVATE);
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        // An empty or absent access token means nobody is logged in, and LoginActivity stays the
        // target.
        if (!preferences.getString("access_token", "").equalsIgnoreCase("")) {
            // Any role other than "customer" (ignoring case) takes the driver branch. With a token
            // set, role "driver" and isDriverAllowed "0", the target stays LoginActivity.
            if (preferences.getString("user_role", "").equalsIgnoreCase("customer")) {
                if (preferences.getString("isCustomerAllowed", "1").equalsIgnoreCase("1")) {
                    intent = new Intent(SplashActivity.this, HomeActivity.class);
                }
            } else {
                if (preferences.getString("isDriverAllowed", "1").equalsIgnoreCase("1")) {
                    intent = new Intent(SplashActivity.this, DriverActivity.class);
                }
            }
        }
        startActivity(intent);
        // finish removes the splash, so back from the next screen does not return here.
        finish();
    }

    private void showError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, only acknowledged, and its button closes the splash with
        // no retry.
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.apierror));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void parseJson(String jsonResponse, int apiType) {
        if (apiType == 1) {
            // An empty body is treated as a failed load and is not parsed.
            if (!jsonResponse.equals("")) {
                JsonParserController.invokeParsingk(SplashActivity.this, apiType).parseJson(jsonResponse, CompanyInfo.class);
            } else {
                showError();
            }
        }
    }

    @Override
    public void netowrkCallback(String jsonResult, int apiType, int responseCode) {
        parseJson(jsonResult, apiType);
    }

    @Override
    public void netowrkErrorCallback(String errorMessage, int responseCode) {
        showError();
    }

    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int apiType, boolean showProgress) {
        if (apiType == 1) {
            // GET with tag "company"; the answer comes back through netowrkCallback or
            // netowrkErrorCallback with the same type.
            NetworkController.invokeNetwork(SplashActivity.this, apiType).request("https://app.quavidor.co/api/company", Request.Method.GET, "company", params);
        }
    }
}
