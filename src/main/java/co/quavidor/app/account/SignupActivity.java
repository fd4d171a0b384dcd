/*
 * Collects a new account's details in a form, checks them field by field, and posts them to the
 * server as a string map. onCreate binds the views and fills three spinners: a fixed title list,
 * plus branches and identity types read as JSON from shared preferences. Each spinner writes its
 * chosen text into a matching EditText, and clicking that EditText opens the spinner. Tapping
 * signup runs validate(), builds the map and calls callNetwork with request code 1. The reply
 * comes back through netowrkCallback or netowrkErrorCallback; parseJson turns the body into a
 * SignupResponse, and onParsingResult shows a dialog that closes the screen only on success. One
 * progress dialog is shared: callNetwork shows it and each result path dismisses it.
 */
package co.quavidor.app.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.BranchArray;
import co.quavidor.app.parser.Branches;
import co.quavidor.app.parser.SignupResponse;
import co.quavidor.app.parser.VariableParser;
import co.quavidor.app.utils.adapter.SpinnerAdapter;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public class SignupActivity extends AppCompatActivity implements View.OnClickListener,View.OnFocusChangeListener,IJsonParserGUI,INetworkGUI {


    Toolbar toolbar=null;
    ActionBar actionBar=null;
    Spinner titleSpinner=null;
    /**
     * title, identityType and branch each hold the text of the matching spinner's current choice.
     * The signup map reads identity_type and branch from these EditTexts rather than from the
     * spinners.
     */
    EditText title=null;
    EditText identityType=null;
    EditText branch=null;
    Spinner identitySpinner=null;
    Spinner branchspinner=null;
    /**
     * Parsed branches, kept in the same order as the label list built from them, so index i in one
     * matches index i in the other.
     */
    ArrayList<Branches> branchList=null;
    /**
     * Fixed three titles. Both the title EditText and the signup map look up entries here by the
     * title spinner's position, so this order must match the adapter built from it.
     */
    ArrayList<String> titleList=null;


    TextInputLayout firstName=null;
    TextInputLayout lastName=null;
    TextInputLayout email=null;
    TextInputLayout phoneNo=null;
    TextInputLayout passsword=null;
    TextInputLayout confirmPassword=null;
    TextInputLayout streetAddress=null;
    TextInputLayout country=null;
    TextInputLayout state=null;
    TextInputLayout city=null;
    TextInputLayout pincode=null;
    TextInputLayout IdentityNo=null;
    TextView signup=null;
    ImageView showText=null;
    ImageView confirmShowText=null;
    /**
     * Created once in onCreate as non-cancelable and reused for every request. callNetwork
     * replaces its message before the account request.
     */
    ProgressDialog progressDialog=null;
    AppCompatCheckBox termsandcondition=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        progressDialog=new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.progressLoading));
        progressDialog.setCancelable(false);
        // Holds the cached "branches" and "identity_type" JSON strings. An absent key falls back
        // to "", which means no list is loaded.
        final SharedPreferences sharedPreferences=getSharedPreferences("waybill",MODE_PRIVATE);
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        titleSpinner=(Spinner)findViewById(R.id.titlespinner);
        identitySpinner=(Spinner)findViewById(R.id.identitySpinner);
        title=(EditText)findViewById(R.id.title);
        identityType=(EditText)findViewById(R.id.identityType);
        branch=(EditText)findViewById(R.id.branch);
        branchspinner=(Spinner)findViewById(R.id.branchspinner);
        firstName=(TextInputLayout)findViewById(R.id.firstname);
        lastName=(TextInputLayout)findViewById(R.id.lastname);
        email=(TextInputLayout)findViewById(R.id.email);
        phoneNo=(TextInputLayout)findViewById(R.id.phone);
        passsword=(TextInputLayout)findViewById(R.id.password);
        confirmPassword=(TextInputLayout)findViewById(R.id.confirmpassword);
        streetAddress=(TextInputLayout)findViewById(R.id.streeaddress);
        country=(TextInputLayout)findViewById(R.id.country);
        state=(TextInputLayout)findViewById(R.id.state);
        city=(TextInputLayout)findViewById(R.id.city);
        pincode=(TextInputLayout)findViewById(R.id.pincode);
        IdentityNo=(TextInputLayout)findViewById(R.id.identityno);
        signup=(TextView)findViewById(R.id.signup);
        termsandcondition=(AppCompatCheckBox)findViewById(R.id.termsandcondition);
        showText=(ImageView)findViewById(R.id.showtext);
        confirmShowText=(ImageView)findViewById(R.id.confirmshowtext);
        title.setOnClickListener(this);
        identityType.setOnClickListener(this);
        branch.setOnClickListener(this);
        signup.setOnClickListener(this);
        showText.setOnClickListener(this);
        confirmShowText.setOnClickListener(this);
        // Must exist before the loop below adds to it, even when no branches are cached.
        branchList=new ArrayList<>();


        final ArrayList<String> identityTypeTextList=new ArrayList<>();
        final ArrayList<String>branchTextList=new ArrayList<>();

        // An empty string skips parsing, so the branch spinner gets an empty list. In that case no
        // item can be selected and the branch EditText keeps whatever text it already has.
        String branches=sharedPreferences.getString("branches","");
        if(!branches.equalsIgnoreCase("")){
            BranchArray branchArray=new Gson().fromJson(branches,BranchArray.class);
            if(branchArray!=null){
                if(branchArray.getBranches()!=null){
                    branchList.addAll(branchArray.getBranches());
                    for(Branches branches1:branchList){
                        // Builds the display label. For example, first name "Central" and last
                        // name "Depot" give "Central Depot". A last name that is null, empty or
                        // the literal text "null" in any letter case is left out, giving just
                        // "Central".
                        if(branches1.getLastName()!=null && !branches1.getLastName().equalsIgnoreCase("")&& !branches1.getLastName().equalsIgnoreCase("null"))
                            branchTextList.add(branches1.getFirstName()+ " " + branches1.getLastName());
                        else
                            branchTextList.add(branches1.getFirstName());
                    }
                }
            }
        }
        // The adapter is built from branchTextList, so the spinner position i passed to
        // onItemSelected indexes that same list.
        SpinnerAdapter branchAdapter=new SpinnerAdapter(SignupActivity.this,R.layout.spinnerlayout,branchTextList);
        branchspinner.setAdapter(branchAdapter);
        branchspinner.setSelection(0);
        branchspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Copies the chosen label into the branch EditText, which is what the signup map
                // later sends as "branch".
                branch.setText(""+branchTextList.get(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Identity types come from the cached JSON's identity_type list and are shown as-is, with
        // no label building.
        String identityListType=sharedPreferences.getString("identity_type","");
        if(!identityListType.equalsIgnoreCase("")){
            VariableParser variableParser=new Gson().fromJson(identityListType,VariableParser.class);
            if(variableParser!=null){
                if(variableParser.getIdentity_type()!=null){
                    identityTypeTextList.addAll(variableParser.getIdentity_type());
                }
            }
        }
        SpinnerAdapter identityAdapter=new SpinnerAdapter(SignupActivity.this,R.layout.spinnerlayout,identityTypeTextList);
        identitySpinner.setAdapter(identityAdapter);
        identitySpinner.setSelection(0);
        identitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                identityType.setText(identityTypeTextList.get(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Titles are hardcoded here, not read from preferences.
        titleList=new ArrayList<String>();
        titleList.add("Mr.");
        titleList.add("Mrs.");
        titleList.add("Ms.");
        SpinnerAdapter titleAdapter=new SpinnerAdapter(SignupActivity.this,R.layout.spinnerlayout,titleList);
        titleSpinner.setAdapter(titleAdapter);
        titleSpinner.setSelection(0);
        titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                title.setText(titleList.get(i));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.title){
          titleSpinner.performClick();
        }
        else if(view.getId()==R.id.branch){
            branchspinner.performClick();
        }
        else if(view.getId()==R.id.identityType){
           identitySpinner.performClick();
        }
        else if(view.getId()==R.id.confirmshowtext){
            // The toggle does nothing while the field is empty. The icon's tag records the state:
            // "show" switches the field to visible text and sets the tag to "hide", and anything
            // else masks it again. The ImageView needs a tag from the layout, because
            // getTag().toString() throws if the tag is null.
            if(!confirmPassword.getEditText().getText().toString().equalsIgnoreCase("")) {
                if (confirmShowText.getTag().toString().equalsIgnoreCase("show")) {
                    confirmShowText.setTag("hide");
                    confirmShowText.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    confirmPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    // After changing the input type, the cursor is moved back to the end of the
                    // text so that typing continues where it left off.
                    confirmPassword.getEditText().setSelection(confirmPassword.getEditText().getText().length());
                } else {
                    confirmShowText.setTag("show");
                    confirmShowText.setImageDrawable(getResources().getDrawable(R.drawable.blind));
                    confirmPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    confirmPassword.getEditText().setSelection(confirmPassword.getEditText().getText().length());
                }
            }
        }
        else if(view.getId()==R.id.showtext){
            // Same toggle as above, for the main password field and its own icon and tag.
            if(!passsword.getEditText().getText().toString().equalsIgnoreCase("")) {
                if (showText.getTag().toString().equalsIgnoreCase("show")) {
                    showText.setTag("hide");
                    showText.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    passsword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passsword.getEditText().setSelection(passsword.getEditText().getText().length());
                } else {
                    showText.setTag("show");
                    showText.setImageDrawable(getResources().getDrawable(R.drawable.blind));
                    passsword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passsword.getEditText().setSelection(passsword.getEditText().getText().length());
                }
            }
        }
        else if(view.getId()==R.id.signup){
            // If validate() fails, nothing is sent, and the first failing field shows its error or
            // the terms toast appears.
            if(validate()){
                HashMap<String,String> hashMap=new HashMap<>();
                // The title is taken from titleList by spinner position, while identity_type and
                // branch are read from their EditTexts.
                hashMap.put("title",titleList.get(titleSpinner.getSelectedItemPosition()));
                hashMap.put("firstname",firstName.getEditText().getText().toString());
                hashMap.put("lastname",lastName.getEditText().getText().toString());
                hashMap.put("email",email.getEditText().getText().toString());
                hashMap.put("phone",phoneNo.getEditText().getText().toString());
                hashMap.put("password",passsword.getEditText().getText().toString());
                hashMap.put("password_confirmation",confirmPassword.getEditText().getText().toString());
                hashMap.put("street_address",streetAddress.getEditText().getText().toString());
                hashMap.put("city",city.getEditText().getText().toString());
                hashMap.put("country",country.getEditText().getText().toString());
                hashMap.put("state",state.getEditText().getText().toString());
                hashMap.put("code",pincode.getEditText().getText().toString());
                hashMap.put("identity_type",identityType.getText().toString());
                hashMap.put("identity_no",IdentityNo.getEditText().getText().toString());
                hashMap.put("branch",branch.getText().toString());
                // Not cancellable, request code 1, with progress shown. Code 1 is what parseJson
                // and onParsingResult use to recognise the signup reply.
                callNetwork(hashMap,false, 1,true);

            }
        }


    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, returning false after
     * putting an error on that field. Emptiness is tested with equalsIgnoreCase(""), which is the
     * same as an empty check, and text is not trimmed, so a field of only spaces passes. Some
     * branches also clear errors left on earlier fields.
     */
    private boolean validate(){
        if(firstName.getEditText().getText().toString().equalsIgnoreCase("")){
            firstName.getEditText().setError("Enter Name");
            return false;
        }
        else if(email.getEditText().getText().toString().equalsIgnoreCase("")){
            firstName.getEditText().setError(null);
            email.getEditText().setError("Enter email");
            return  false;
        }
        else if(!email.getEditText().getText().toString().contains("@") ||!email.getEditText().getText().toString().contains(".")){
            email.getEditText().setError("Enter Valid email");
            return false;
        }

        else if(phoneNo.getEditText().getText().toString().equalsIgnoreCase("")){
            phoneNo.getEditText().setError("Enter phone no");
            return false;
        }
        else if(phoneNo.getEditText().getText().toString().length()<10){
            phoneNo.getEditText().setError("Enter valid phone no");
            return false;
        }
        else if(passsword.getEditText().getText().toString().equalsIgnoreCase("")){
            firstName.getEditText().setError(null);
            email.getEditText().setError(null);
            passsword.getEditText().setError("Enter password");
            return false;
        }
        else if(confirmPassword.getEditText().getText().toString().equalsIgnoreCase("")){
            email.getEditText().setError(null);
            firstName.getEditText().setError(null);
            passsword.getEditText().setError(null);
            confirmPassword.getEditText().setError("Enter password");
            return false;
        }
        else if(!passsword.getEditText().getText().toString().equals(confirmPassword.getEditText().getText().toString())){
            passsword.getEditText().setError(null);
            email.getEditText().setError(null);
            firstName.getEditText().setError(null);
            confirmPassword.getEditText().setError("Password Missmatch");
            return false;
        }
        else if(streetAddress.getEditText().getText().toString().equalsIgnoreCase("")){
            passsword.getEditText().setError(null);
            email.getEditText().setError(null);
            firstName.getEditText().setError(null);
            confirmPassword.getEditText().setError(null);
            streetAddress.getEditText().setError("Enter street address");
            return false;
        }
        else if(country.getEditText().getText().toString().equalsIgnoreCase("")){
            streetAddress.getEditText().setError(null);
            confirmPassword.getEditText().setError(null);
            passsword.getEditText().setError(null);
            email.getEditText().setError(null);
            firstName.getEditText().setError(null);
            country.getEditText().setError("Enter country name");
            return false;
        }
        else if(state.getEditText().getText().toString().equalsIgnoreCase("")){
            country.getEditText().setError(null);
            streetAddress.getEditText().setError(null);
            confirmPassword.getEditText().setError(null);
            passsword.getEditText().setError(null);
            email.getEditText().setError(null);
            firstName.getEditText().setError(null);
            state.getEditText().setError("Enter state");
            return false;
        }
        else if(city.getEditText().getText().toString().equalsIgnoreCase("")){
            state.getEditText().setError(null);
            country.getEditText().setError(null);
            streetAddress.getEditText().setError(null);
            confirmPassword.getEditText().setError(null);
            passsword.getEditText().setError(null);
            email.getEditText().setError(null);
            firstName.getEditText().setError(null);
            city.getEditText().setError("Enter city");
            return false;
        }
        else if(pincode.getEditText().getText().toString().equalsIgnoreCase("")){
            city.getEditText().setError(null);
            state.getEditText().setError(null);
            country.getEditText().setError(null);
            streetAddress.getEditText().setError(null);
            confirmPassword.getEditText().setError(null);
            passsword.getEditText().setError(null);
            email.getEditText().setError(null);
            firstName.getEditText().setError(null);
            pincode.getEditText().setError("Enter pincode");
            return false;
        }

        else if(IdentityNo.getEditText().getText().toString().equalsIgnoreCase("")){
            pincode.getEditText().setError(null);
            city.getEditText().setError(null);
            state.getEditText().setError(null);
            country.getEditText().setError(null);
            streetAddress.getEditText().setError(null);
            confirmPassword.getEditText().setError(null);
            passsword.getEditText().setError(null);
            email.getEditText().setError(null);
            firstName.getEditText().setError(null);
            IdentityNo.getEditText().setError("Enter number");
            return false;
        }
        else if(!termsandcondition.isChecked()){
            Toast.makeText(this,"Please agree terms and condition",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public void onFocusChange(View view, boolean b) {

    }

    @Override
    public <T> void onParsingResult(T result, int requestCode) {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if(requestCode==1){
            SignupResponse signupResponse=(SignupResponse) result;
            if(signupResponse!=null && signupResponse.getStatus().equalsIgnoreCase("success")){
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setMessage(signupResponse.getMessage());
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                AlertDialog alertDialog=builder.create();
                alertDialog.show();

            }
            else{
                AlertDialog.Builder builder=new AlertDialog.Builder(this);
                builder.setCancelable(false);
                if(signupResponse!=null&&signupResponse.getMessage()!=null)
                builder.setMessage(signupResponse.getMessage());
                else
                    builder.setMessage(getResources().getString(R.string.apierror));
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog=builder.create();
                alertDialog.show();

            }

        }

    }

    @Override
    public void parseJson(String json, int requestCode) {
        // An empty body for code 1, or any other request code, goes straight to onParsingResult
        // with null. For code 1 this shows the error dialog; for other codes it only dismisses the
        // progress. A non-empty code-1 body is handed to JsonParserController with this activity
        // and the SignupResponse class.
        if(requestCode==1&&!json.equals(""))
            JsonParserController.invokeParsingk(this, requestCode).parseJson(json, SignupResponse.class);
        else
            onParsingResult(null, requestCode);

    }

    @Override
    public void netowrkCallback(String json, int requestCode, int responsecode) {
        // The HTTP response code is ignored; routing depends only on the request code.
        parseJson(json,requestCode);

    }

    @Override
    public void netowrkErrorCallback(String response, int statusCode) {
        // Ignores the response text and status code and always shows the generic apierror message.
        // The dialog only dismisses itself, so the form stays filled in and can be submitted
        // again.
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.apierror));
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog=builder.create();
        alertDialog.show();


    }

    @Override
    public void callNetwork(HashMap<String, String> map, boolean isCancellable, int requestCode, boolean isshowprogress) {
        // The isShowing check prevents a second show() call on the shared dialog when a request
        // starts while it is already visible.
        if(isshowprogress){
            if(!progressDialog.isShowing())
            progressDialog.show();
        }
        if(requestCode==1){
            // The message is replaced after the dialog is shown, so the account-creation text
            // appears in the dialog that is already open.
            progressDialog.setMessage(getResources().getString(R.string.creatingyouraccont_wait));
            // Sends the form map as a POST, with this activity and request code 1, so the reply
            // returns through netowrkCallback or netowrkErrorCallback. Other request codes send
            // nothing.
            NetworkController.invokeNetwork(this, requestCode).request("https://app.parcelhub.example/api/account/create", Request.Method.POST, "accountcreation", map);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen. The method returns true for every item, so
        // all menu selections are treated as consumed.
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        return true;
    }
}
