/*
 * Signs a user in through two chained requests and sends them to a screen picked by role. A valid
 * login posts email, password, device type and push token as request code 1. On success the access
 * token is saved, and request code 2 fetches the account while the same progress dialog stays
 * open. The account details are written to the "waybill" preferences, and the role plus the
 * isCustomerAllowed and isDriverAllowed flags choose between HomeActivity, DriverActivity and an
 * error alert. Focusing either field collapses the surrounding layout and shows the action bar,
 * whose up arrow restores it.
 */
package co.quavidor.app.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.driver.DriverActivity;
import co.quavidor.app.home.HomeActivity;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.LoginResponse;
import co.quavidor.app.parser.UserDetailsResponse;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import java.util.HashMap;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener,View.OnFocusChangeListener,IJsonParserGUI,INetworkGUI{
    TextView signupNow=null;
    Toolbar toolbar=null;
    ActionBar actionBar=null;
    LinearLayout topContentLayout=null;
    LinearLayout contentLayout=null;
    TextInputLayout userName=null;
    TextInputLayout password=null;
    ImageView showText=null;
    TextView login=null;
    /**
     * Shared by both login steps: shown for step 1, given a new message for step 2, and dismissed
     * only when step 2 ends, step 1 fails or a network error arrives.
     */
    ProgressDialog progressDialog=null;
    TextView forgotPassword=null;
    LinearLayout bottomlayout=null;
    TextView copyWrightText=null;
    /**
     * Opened from the private "waybill" file, the same file onParsingResult writes to; any flag or
     * company key not stored there falls back to the default given at each read.
     */
    SharedPreferences sharedPreferences = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        // The action bar starts hidden; onFocusChange shows it while a field has focus, and the up
        // arrow hides it again.
        actionBar.hide();
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);

        signupNow=(TextView)findViewById(R.id.signupNow);
        topContentLayout=(LinearLayout)findViewById(R.id.topContentLayout);
        contentLayout=(LinearLayout)findViewById(R.id.contentlayout);

        userName=(TextInputLayout)findViewById(R.id.userName);

        password=(TextInputLayout)findViewById(R.id.password);

        showText=(ImageView)findViewById(R.id.showtext);
        login=(TextView)findViewById(R.id.login);
        forgotPassword=(TextView)findViewById(R.id.forgotpassword);
        bottomlayout=(LinearLayout)findViewById(R.id.bottom_layout);

        copyWrightText=(TextView)findViewById(R.id.copy_wrights);


        // The focus listeners are set on the inner EditTexts, so onFocusChange receives those
        // views rather than the TextInputLayouts.
        userName.getEditText().setOnFocusChangeListener(this);
        password.getEditText().setOnFocusChangeListener(this);

        showText.setOnClickListener(this);
        login.setOnClickListener(this);

        forgotPassword.setOnClickListener(this);

        sharedPreferences = getSharedPreferences("waybill",MODE_PRIVATE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Signup opens only when both flags read "1"; a missing flag defaults to "1", so
                // absent settings allow signup.
                if (sharedPreferences.getString("isCustomerAllowed", "1").equalsIgnoreCase("1") && sharedPreferences.getString("isDriverAllowed", "1").equalsIgnoreCase("1")) {
                    Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                    LoginActivity.this.startActivity(intent);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The span keeps its color but drops the default link underline.
                ds.setUnderlineText(false);
            }

        };

        // This is the same two-flag check as the click handler; if either flag is off, the text
        // becomes a plain contact line with the business email and no link.
        if (sharedPreferences.getString("isCustomerAllowed", "1").equalsIgnoreCase("1") && sharedPreferences.getString("isDriverAllowed", "1").equalsIgnoreCase("1")) {
            SpannableString spanString = new SpannableString(getResources().getString(R.string.signuptext));
            // The spans require the signuptext string to have at least 30 characters: 0 to 18 are
            // black, and 19 to 29 are accent-colored and clickable. A shorter string makes setSpan
            // throw.
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)), 0, 19, 0);
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 19, 30, 0);
            spanString.setSpan(clickableSpan, 19, 30, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The ClickableSpan receives taps only with LinkMovementMethod set on the view.
            signupNow.setMovementMethod(LinkMovementMethod.getInstance());
            signupNow.setText(spanString, TextView.BufferType.SPANNABLE);
        } else {
            // If no businessEmail is stored, the line ends with an empty address.
            signupNow.setText("Become a driver ? contact " + "\n " + sharedPreferences.getString("businessEmail",""));

        }

        String company = sharedPreferences.getString("companyName", "");
        // If no companyName is stored, only the symbol and a space are shown.
        copyWrightText.setText("© " + company);

    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.showtext){
            // The toggle runs only when the icon is visible and the password is non-empty; the
            // view must carry a tag, since getTag().toString() is called on it.
            if(showText.getVisibility() == View.VISIBLE && !password.getEditText().getText().toString()
                    .equalsIgnoreCase("")){
                // Tag "show" means the password is masked: this switches to visible text with the
                // eye icon and sets the tag to "hide", and the else branch reverses it.
                if(showText.getTag().toString().equalsIgnoreCase("show")){
                    showText.setTag("hide");
                    showText.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    password.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // Changing the input type resets the cursor, so it is moved back to the end of
                    // the text.
                    password.getEditText().setSelection(password.getEditText().getText().length());
                }else{
                    showText.setTag("show");
                    showText.setImageDrawable(getResources().getDrawable(R.drawable.blind));
                    password.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    password.getEditText().setSelection(password.getEditText().getText().length());
                }
            }
        }else if(view.getId()==R.id.login){
            if(validate()){
                HashMap<String,String> dataMap=new HashMap<>();
                dataMap.put("email",userName.getEditText().getText().toString());
                dataMap.put("password",password.getEditText().getText().toString());
                dataMap.put("device_type","android");
                // getToken() can return null before a push token has been issued, and that null is
                // put into the map as it is.
                dataMap.put("device_token", FirebaseInstanceId.getInstance().getToken());

                // Request code 1 starts the chain; a successful reply in onParsingResult triggers
                // code 2.
                callNetwork(dataMap,false,1, true);

            }
        }else if(view.getId()==R.id.forgotpassword){
            Intent intent=new Intent(LoginActivity.this,ForgotPasswordActivity.class);
            startActivity(intent);
        }
    }
    /**
     * Checks only that both fields are non-empty, username first, and clears the error on a field
     * that passes. For example, an empty username shows "Enter User Name" without checking the
     * password; a filled username with an empty password clears the username error and flags the
     * password.
     */
    public boolean validate() {
        if (userName.getEditText().getText().toString()
                .equalsIgnoreCase("")) {
            userName.getEditText().setError(
                    "Enter User Name");
            return false;
        } else if (password.getEditText().getText().toString()
                .equalsIgnoreCase("")) {
            userName.getEditText().setError(
                    null);
            password.getEditText().setError(
                    "Enter password");
            return false;
        } else {
            userName.getEditText().setError(
                    null);
            password.getEditText().setError(
                    null);
            return true;
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
           // Undoes what onFocusChange hid: restores the three layouts, drops focus from both
           // fields and hides the action bar. The case then runs on into default, which only
           // breaks.
           case android.R.id.home:{
               topContentLayout.setVisibility(View.VISIBLE);
               signupNow.setVisibility(View.VISIBLE);
               bottomlayout.setVisibility(View.VISIBLE);
               userName.getEditText().clearFocus();
               password.getEditText().clearFocus();
               actionBar.hide();
           }
            default:
                break;
        }
            // Returns true for every item, so none reaches the superclass.
            return true;
    }

    @Override
    public void onFocusChange(View view, boolean isFocused) {
        // Only views with the ids userNameText and passwordText are handled; any other view is
        // ignored.
        if(view.getId()==R.id.userNameText){
            if(isFocused){
                // Gaining focus collapses the top content, the signup link and the bottom layout,
                // and shows the action bar so its up arrow can bring them back.
                topContentLayout.setVisibility(View.GONE);
                signupNow.setVisibility(View.GONE);
                bottomlayout.setVisibility(View.GONE);
                actionBar.show();
            }else{
                // Losing focus hides the soft keyboard through the layout's window token; the
                // collapsed layouts stay hidden until the up arrow is pressed.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
            }

        }else if(view.getId()==R.id.passwordText){
            if(isFocused){
                topContentLayout.setVisibility(View.GONE);
                bottomlayout.setVisibility(View.GONE);
                signupNow.setVisibility(View.GONE);
                actionBar.show();
            }else{
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
            }
        }
    }

    @Override
    public <T> void onParsingResult(T result, int apiConstant) {

        switch (apiConstant){
            case 1:{
                LoginResponse loginResponse=(LoginResponse)result;
                // On step 1 success the dialog is left open, because step 2 follows at once.
                if(loginResponse!=null && loginResponse.getStatus()!=null && loginResponse.getStatus().equalsIgnoreCase("success")){
                    SharedPreferences preferences=getSharedPreferences("waybill",MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("access_token", loginResponse.getAccessToken());
                    // commit() writes synchronously, so access_token is stored before the details
                    // request starts.
                    editor.commit();
                    HashMap<String,String> dataMap=new HashMap<>();
                    dataMap.put("accessToken",loginResponse.getAccessToken());
                    // Request code 2 sends the token as "accessToken"; because the dialog is
                    // already showing, callNetwork only changes its message.
                    callNetwork(dataMap,false,2, true);

                }else{
                    // A failure or a null response ends the chain here, so the dialog is closed
                    // before the alert appears.
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    AlertDialog.Builder builder=new AlertDialog.Builder(LoginActivity.this);
                    builder.setCancelable(false);

                    // The server message is shown only when it is non-null and non-empty;
                    // otherwise the invalidcredentials string is used.
                    if(loginResponse!=null && loginResponse.getMessage()!=null && !loginResponse.getMessage().equalsIgnoreCase("")){
                        builder.setMessage(loginResponse.getMessage());
                    }else{
                        builder.setMessage(getResources().getString(R.string.invalidcredentials));
                    }
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog=builder.create();
                    dialog.show();
                }
                break;
            }
            case 2:{
                // Step 2 always ends the chain, so the dialog is closed whatever the outcome.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                UserDetailsResponse userDetailsResponse=(UserDetailsResponse)result;
                if(userDetailsResponse!=null && userDetailsResponse.getStatus()!=null && userDetailsResponse.getStatus().equalsIgnoreCase("success")){
                    SharedPreferences preferences=getSharedPreferences("waybill",MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // These reads assume getData() and getUser() are non-null once the status is
                    // success; each user field goes into its own key.
                    editor.putInt("user_id",userDetailsResponse.getData().getUser().getId());
                    editor.putString("user_title",userDetailsResponse.getData().getUser().getTitle());
                    editor.putString("user_firstname",userDetailsResponse.getData().getUser().getFirstName());
                    editor.putString("user_lastname",userDetailsResponse.getData().getUser().getLastName());
                    editor.putString("user_email",userDetailsResponse.getData().getUser().getEmail());
                    editor.putString("user_phone",userDetailsResponse.getData().getUser().getPhoneNo());
                    editor.putString("user_identity_type",userDetailsResponse.getData().getUser().getIdentityType());
                    editor.putString("user_identity_no",userDetailsResponse.getData().getUser().getIdentityNo());
                    editor.putString("user_avatar",userDetailsResponse.getData().getUser().getAvatar());
                    editor.putString("user_role",userDetailsResponse.getData().getUser().getRole());
                    // Collections are stored as Gson JSON strings, since SharedPreferences cannot
                    // hold arbitrary objects.
                    editor.putString("address", new Gson().toJson(userDetailsResponse.getData().getUser().getAddresses()));
                    editor.putString("runsheets", new Gson().toJson(userDetailsResponse.getData().getUser().getRunsheets()));
                    editor.putString("assigned_shipments", new Gson().toJson(userDetailsResponse.getData().getUser().getAssignedShipments()));
                    editor.putString("shipments", new Gson().toJson(userDetailsResponse.getData().getUser().getShipments()));
                    editor.putString("due", new Gson().toJson(userDetailsResponse.getData().getUser().getDue()));
                    editor.putString("notifications", new Gson().toJson(userDetailsResponse.getData().getUser().getNotifications()));
                    // Written synchronously before the next screen is started.
                    editor.commit();


                    // Only the role "customer", ignoring case, leads to HomeActivity; any other
                    // role takes the driver path. Each path also needs its own flag, which
                    // defaults to "1".
                    if (userDetailsResponse.getData().getUser().getRole().equalsIgnoreCase("customer")) {
                        if (preferences.getString("isCustomerAllowed", "1").equalsIgnoreCase("1")) {
                            Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                            startActivity(i);
                            // finish() removes the login screen, so going back does not return to
                            // it.
                            finish();
                        } else {
                            // With the flag off, the details are already stored but the user stays
                            // here and sees an alert.
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setCancelable(false);
                            builder.setMessage("Authentication not successful!");
                            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    } else {
                        if (preferences.getString("isDriverAllowed", "1").equalsIgnoreCase("1")) {
                            Intent i = new Intent(LoginActivity.this, DriverActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                            builder.setCancelable(false);

                            builder.setMessage("Authentication not successful!");

                            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }

                }else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(LoginActivity.this);
                    builder.setCancelable(false);

                    // This uses the same message rule as a failed login: a non-empty server
                    // message, otherwise invalidcredentials.
                    if(userDetailsResponse!=null && userDetailsResponse.getMessage()!=null && !userDetailsResponse.getMessage().equalsIgnoreCase("")){
                        builder.setMessage(userDetailsResponse.getMessage());
                    }else{
                        builder.setMessage(getResources().getString(R.string.invalidcredentials));
                    }
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog dialog=builder.create();
                    dialog.show();
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void parseJson(String jsonToPArse, int apiRequestCode) {
        switch (apiRequestCode){
            case 1:{
                // An empty body bypasses the parser and reports null, which both result cases
                // treat as failure.
                if(!jsonToPArse.equals("")){
                    JsonParserController.invokeParsingk(LoginActivity.this,apiRequestCode).parseJson(jsonToPArse, LoginResponse.class);
                }else{
                    onParsingResult(null,apiRequestCode);
                }
                break;
            }
            case 2:{
                if(!jsonToPArse.equals("")){
                    // Step 2 replies are parsed as UserDetailsResponse.
                    JsonParserController.invokeParsingk(LoginActivity.this,apiRequestCode).parseJson(jsonToPArse, UserDetailsResponse.class);
                }else{
                    onParsingResult(null,apiRequestCode);
                }
                break;
            }
            default:
                break;
        }
    }
    @Override
    public void netowrkCallback(String strResponse, int requestCode, int statusCode) {
        // The HTTP status is ignored, and the body is parsed according to its request code.
        parseJson(strResponse,requestCode);
    }
    @Override
    public void netowrkErrorCallback(String strError, int errorCode) {
        // A network failure in either step lands here; it closes the dialog and ends the chain
        // with the generic apierror message.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(LoginActivity.this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.apierror));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog =builder.create();

        alertDialog.show();
    }
    @Override
    public void callNetwork(HashMap<String, String> map, boolean isCancellable, int apiRequestCode, boolean isShowDialog) {

        // The isShowing guard lets step 2 reuse the dialog opened for step 1 instead of showing it
        // again.
        if(isShowDialog){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }


        switch (apiRequestCode){
            case 1:{
                // Set right after show(), so the visible dialog reads validating during step 1 and
                // getting_details during step 2.
                progressDialog.setMessage(getResources().getString(R.string.validating));
                NetworkController.invokeNetwork(LoginActivity.this,apiRequestCode).request("https://app.courier.example/api/account/login", Request.Method.POST,"login",map);
                break;
            }
            case 2:{
                progressDialog.setMessage(getResources().getString(R.string.getting_details));
                // Account details are fetched with GET under the tag "userdetails", with the map
                // carrying the token.
                NetworkController.invokeNetwork(LoginActivity.this,apiRequestCode).request("https://app.courier.example/api/account", Request.Method.GET,"userdetails",map);
                break;
            }
            default:
                break;
        }
    }
}
