/*
 * Lets the signed-in user edit their profile and saves it to the server in two chained requests.
 * onCreate builds the form, fills the identity-type spinner from JSON kept in the "waybill"
 * preferences and prefills fields from stored user keys through updateUI. Tapping update runs
 * validate, then callNetwork with request code 1 to post the form. The reply comes back through
 * netowrkCallback and parseJson to onParsingResult. On success that method sends request code 2 to
 * fetch the account, writes the returned user into the same preferences, and finishes with
 * RESULT_OK.
 */
package co.quavidor.app.profile;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.network.INetworkCommunicator;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.IdentityTypes;
import co.quavidor.app.parser.Response;
import co.quavidor.app.parser.UserDetailsResponse;
import co.quavidor.app.parser.VariableParser;
import co.quavidor.app.utils.adapter.SpinnerAdapter;
import co.quavidor.app.utils.parser.IJsonParser;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener,IJsonParserGUI,INetworkGUI {

    Toolbar toolbar=null;
    ActionBar actionBar=null;
    Spinner titleSpinner=null;
    EditText title;
    EditText identityType;
    Spinner identitySpinner=null;
    ArrayList<IdentityTypes> identityList=null;
    /**
     * Fixed title choices; list indexes match titleSpinner positions, which onClick relies on to
     * pick the submitted title.
     */
    ArrayList<String> titleList=null;
    /**
     * Each layout wraps an EditText reached through getEditText(); validate and onClick read and
     * flag errors on those inner fields.
     */
    TextInputLayout firstName,lastName,email,phoneNo,IdentityNo;
    TextView update=null;
    ProgressDialog progressDialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);

        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);

        // Preferences file shared with the rest of the flow: "identity_type" holds the list of
        // identity types as JSON, and the "user_" keys hold the profile shown in the form.
        SharedPreferences sharedPreferences=getSharedPreferences("waybill",MODE_PRIVATE);

        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        titleSpinner=(Spinner)findViewById(R.id.titlespinner);
        identitySpinner=(Spinner)findViewById(R.id.identitySpinner);
        title=(EditText)findViewById(R.id.title);
        identityType=(EditText)findViewById(R.id.identityType);

        firstName=(TextInputLayout) findViewById(R.id.firstname);
        lastName=(TextInputLayout)findViewById(R.id.lastname);
        email=(TextInputLayout)findViewById(R.id.email);
        phoneNo=(TextInputLayout)findViewById(R.id.phone);
        IdentityNo=(TextInputLayout)findViewById(R.id.identityno);
        update=(TextView)findViewById(R.id.update);
        update.setOnClickListener(this);

        String data=sharedPreferences.getString("identity_type","");
        final ArrayList<String> identityTypeTextList=new ArrayList<>();
        // An absent key yields "", so parsing is skipped and the identity spinner starts with no
        // entries.
        if(!data.equalsIgnoreCase(""))
        {
            VariableParser variableParser=new Gson().fromJson(data,VariableParser.class);
            if(variableParser!=null)
            {
                if(variableParser.getIdentity_type()!=null)
                {
                    identityTypeTextList.addAll(variableParser.getIdentity_type());
                }
            }
        }


        SpinnerAdapter identityAdapter=new SpinnerAdapter(this,R.layout.spinnerlayout,identityTypeTextList);
        identitySpinner.setAdapter(identityAdapter);
        identitySpinner.setSelection(Math.max(0,identityTypeTextList.indexOf(sharedPreferences.getString("user_identity_type",""))));
        identitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Mirrors the chosen identity type into the identityType field, which onClick
                // reads to decide whether to send identity data.
                identityType.setText(identityTypeTextList.get(i).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });




        titleList=new ArrayList<>();
        titleList.add("Mr.");
        titleList.add("Mrs.");
        titleList.add("Ms.");
        SpinnerAdapter titleAdapter=new SpinnerAdapter(this,R.layout.spinnerlayout,titleList);
        titleSpinner.setAdapter(titleAdapter);
        titleSpinner.setSelection(Math.max(0,titleList.indexOf(sharedPreferences.getString("user_title",""))));
        titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
               // Copies the chosen title into the title field; onClick submits the spinner's
               // selected entry, not this field's text.
               title.setText(titleList.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                
            }
        });

        // Runs after the spinners are wired so stored profile values fill the form.
        updateUI();


    }

    /**
     * Reads each stored "user_" string into its field, with "" for a missing key. The spinners
     * were already set to the stored title and identity type in onCreate.
     */
    private void updateUI()
    {
        SharedPreferences sharedPreferences=getSharedPreferences("waybill",MODE_PRIVATE);
        title.setText(sharedPreferences.getString("user_title",""));
        firstName.getEditText().setText(sharedPreferences.getString("user_firstname",""));
        lastName.getEditText().setText(sharedPreferences.getString("user_lastname",""));
        email.getEditText().setText(sharedPreferences.getString("user_email",""));
        phoneNo.getEditText().setText(sharedPreferences.getString("user_phone",""));
        identityType.setText(sharedPreferences.getString("user_identity_type",""));
        IdentityNo.getEditText().setText(sharedPreferences.getString("user_identity_no",""));
    }

    private boolean validate()
    {
       if(firstName.getEditText().getText().toString().equalsIgnoreCase(""))
       {
           firstName.getEditText().setError("Enter Name");
           return false;
       }
       else if(email.getEditText().getText().toString().equalsIgnoreCase(""))
       {
           firstName.getEditText().setError(null);
           email.getEditText().setError("Enter email");
           return false;
       }
       else if(!email.getEditText().getText().toString().contains("@") || !email.getEditText().getText().toString().contains("."))
       {
           email.getEditText().setError("Enter Valid email");
           return false;
       }
       else if(phoneNo.getEditText().getText().toString().equalsIgnoreCase(""))
       {
           phoneNo.getEditText().setError("Enter phone no");
           return false;
       }
       else if(phoneNo.getEditText().getText().toString().length()<10)
       {
           phoneNo.getEditText().setError("Enter valid phone no");
           return false;
       }
       else if(IdentityNo.getEditText().getText().toString().equalsIgnoreCase(""))
       {
           email.getEditText().setError(null);
           firstName.getEditText().setError(null);
           IdentityNo.getEditText().setError("Enter number");
           return false;
       }

       return true;

    }

    @Override
    public void onClick(View view) {

        // Only the update view is registered with this listener, so R.id.update is the one case.
        switch (view.getId())
        {
            case R.id.update:

                if(validate()) {
                    SharedPreferences sharedPreferences = getSharedPreferences("waybill", MODE_PRIVATE);
                    HashMap<String, String> map = new HashMap<>();
                    // Takes the title from the spinner position, which starts at the stored title,
                    // so the value is always one of the three entries in titleList.
                    map.put("title", titleList.get(titleSpinner.getSelectedItemPosition()).toString());
                    map.put("firstname", firstName.getEditText().getText().toString());
                    map.put("lastname", lastName.getEditText().getText().toString());
                    map.put("email", email.getEditText().getText().toString());
                    map.put("phone", phoneNo.getEditText().getText().toString());
                    // Identity type and number are sent together, and only when a type is present.
                    // The number is still required by validate either way.
                    if (!identityType.getText().toString().equalsIgnoreCase("")) {
                        map.put("identity_type", identityType.getText().toString());
                        map.put("identity_no", IdentityNo.getEditText().getText().toString());
                    }

                    // The stored access token goes with the form; a missing token is sent as "".
                    map.put("accessToken", sharedPreferences.getString("access_token", ""));

                    // Request code 1 picks the update endpoint in callNetwork and makes parseJson
                    // read the reply as a Response.
                    callNetwork(map, false, 1, true);

                }
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen without sending anything. The method returns
        // true for every item.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }


        return true;

    }


    @Override
    public <T> void onParsingResult(T ParsedObj, int requestCode) {

        if(progressDialog.isShowing())
            progressDialog.dismiss();

        if(requestCode==1)
        {
            Response updateProfile=(Response)ParsedObj;
            // Status is compared without regard to case. A null result, or any status other than
            // "success", leads to the error dialog.
            if(updateProfile==null || !updateProfile.getStatus().equalsIgnoreCase("success")) {
                showFailure(updateProfile!=null ? updateProfile.getMessage() : null);
            }
            else
            {
                SharedPreferences sharedPreferences=getSharedPreferences("waybill",MODE_PRIVATE);
                HashMap<String,String> map=new HashMap<>();
                // After a successful update, only the token is sent to fetch the account again, so
                // the stored copy matches what the server now holds.
                map.put("accessToken",sharedPreferences.getString("access_token",""));

                callNetwork(map,false,2,true);

            }
        }
        else if(requestCode==2) {
            // A "success" reply refreshes the stored profile; any other result for code 2 shows the
            // reply's message, or the generic API error, and OK closes the screen.
            UserDetailsResponse userDetailsResponse=(UserDetailsResponse)ParsedObj;
            if(userDetailsResponse!=null && userDetailsResponse.getStatus().equalsIgnoreCase("success")) {
                SharedPreferences sharedPreferences = getSharedPreferences("waybill", MODE_PRIVATE);

                SharedPreferences.Editor editor=sharedPreferences.edit();

                // Overwrites every stored "user_" key, including ones this form never edits, such
                // as avatar, role and id, with the server's values.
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

                Gson gson=new Gson();
                // The user's addresses are stored as one JSON string under "address".
                editor.putString("address",gson.toJson(userDetailsResponse.getData().getUser().getAddresses()));

                // commit writes synchronously, so the new values are on disk before setResult and
                // finish return control to the caller.
                editor.commit();

               setResult(RESULT_OK);
               finish();

            }
            else {
                showFailure(userDetailsResponse!=null ? userDetailsResponse.getMessage() : null);
            }

        }
        }

    /**
     * A failed update or fetch: shows the server's message if it has one, otherwise the generic
     * API error string.
     */
    private void showFailure(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        if(message!=null)
            builder.setMessage(message);
        else
            builder.setMessage(getResources().getString(R.string.apierror));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Pressing ok closes the screen, unlike netowrkErrorCallback, which leaves it
                // open.
                finish();
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public void parseJson(String json, int requestCode) {

        // Picks the parser's target type by request code: Response for the update,
        // UserDetailsResponse for the account fetch. An empty body skips parsing and reaches
        // onParsingResult as a null result.
        if(requestCode==1)
        {
            if(!json.equals("")) {
                // A controller is created per call and bound to this activity and requestCode,
                // which it passes back to onParsingResult.
                IJsonParser jsonParserController = JsonParserController.invokeParsingk(this, requestCode);
                jsonParserController.parseJson(json, Response.class);
            } else {
                onParsingResult(null, requestCode);
            }

        }
        else if(requestCode==2)
        {
            if(!json.equals("")) {
                IJsonParser jsonParserController = JsonParserController.invokeParsingk(this, requestCode);
                jsonParserController.parseJson(json, UserDetailsResponse.class);
            } else {
                onParsingResult(null, requestCode);
            }
        }
    }

    @Override
    public void netowrkCallback(String json, int requestCode, int responseCode) {

        // Every network reply goes through parseJson; responseCode is not looked at.
        parseJson(json,requestCode);

    }

    /**
     * Handles transport failures for either request code the same way, with a generic error dialog
     * that only dismisses itself.
     */
    @Override
    public void netowrkErrorCallback(String error, int statusCode) {
        if(progressDialog.isShowing())
            progressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.apierror));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();


    }

    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int requestCode, boolean showProgress) {

        // Shows the shared dialog only if it is not already showing, so a chained call reuses the
        // one dialog.
        if(showProgress) {
            if(!progressDialog.isShowing())
                progressDialog.show();
        }

        if(requestCode==1) {
            // The message is changed after show, so the visible dialog switches to the text for
            // the current request.
            progressDialog.setMessage(getResources().getString(R.string.updating_profile));

            // The controller is bound to this activity and requestCode; its reply comes back
            // through netowrkCallback or netowrkErrorCallback.
            INetworkCommunicator networkController = NetworkController.invokeNetwork(this, requestCode);
            networkController.request("https://app.example/api/account/update", Request.Method.POST, "updateProfile", params);
        }
        else if(requestCode==2)
        {
            progressDialog.setMessage(getResources().getString(R.string.getting_details));
            INetworkCommunicator networkController = NetworkController.invokeNetwork(this, requestCode);
            // Request code 2 fetches the account with the token alone; its reply is parsed as
            // UserDetailsResponse.
            networkController.request("https://app.example/api/account", Request.Method.GET, "userdetails", params);

        }
    }
}
