/*
 * Lets a user request a password reset by email. A tap on the reset text runs validate, and only
 * an address that passes is posted as request code 1 through callNetwork, which first raises the
 * shared progress dialog. The reply arrives in netowrkCallback and goes through parseJson to the
 * ForgotPasswordResponse parser. onParsingResult then closes the dialog and shows the outcome,
 * while transport failures go to netowrkErrorCallback instead. The progress dialog is built in
 * onCreate, so no request may start before it.
 */
package co.quavidor.app.account;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import co.quavidor.app.parser.ForgotPasswordResponse;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import java.util.HashMap;

public class ForgotPasswordActivity extends AppCompatActivity implements IJsonParserGUI,INetworkGUI {

    Toolbar toolbar=null;
    ActionBar actionBar=null;
    TextInputLayout email=null;
    TextView reset=null;
    /**
     * Created once in onCreate and reused by every request; the result and error handlers dismiss
     * it only while it is showing, so a dismiss is never repeated.
     */
    ProgressDialog progressDialog=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");

        email=(TextInputLayout)findViewById(R.id.email);

        reset=(TextView) findViewById(R.id.reset);

        progressDialog=new ProgressDialog(ForgotPasswordActivity.this);
        progressDialog.setMessage("Verifying your email...");
        // Not cancelable, so a back press cannot close it; only the result or error handlers do.
        progressDialog.setCancelable(false);


        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validate()){

                    HashMap<String,String> daataMap=new HashMap<>();
                    daataMap.put("email",email.getEditText().getText().toString());

                    // Code 1 is the only request code that parseJson and onParsingResult handle
                    // here, and the final true asks callNetwork to show the progress dialog.
                    callNetwork(daataMap,false,1, true);

                }
            }
        });
    }

    /**
     * Empty input fails with "Enter Email id"; otherwise the text only needs to contain both '@'
     * and '.' somewhere, in any order, so "a.b@c" passes while "user@host" fails with "Enter a
     * valid mail id".
     */
    private boolean validate() {
        if (email.getEditText().getText().toString()
                .equalsIgnoreCase("")) {
            email.getEditText().setError(
                    "Enter Email id");
            return false;
        } else {
            if(email.getEditText().getText().toString().contains("@") && email.getEditText().getText().toString().contains(".") )
            {
                return  true;
            }
            else{
                email.getEditText().setError(
                        "Enter a valid mail id");
                return false;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: {
                // The toolbar's up arrow closes this screen.
                finish();

                break;
            }
            default:
                break;
        }
        return true;
    }

    @Override
    public <T> void onParsingResult(T result, int apiConstant) {

        switch (apiConstant){
            case 1:{
                // Guarded so a dialog that is already closed is not dismissed a second time.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }
                ForgotPasswordResponse forgotPasswordResponse=(ForgotPasswordResponse)result;

                // Only a non-null response whose status equals "success", ignoring case, counts as
                // sent; the null that parseJson passes for an empty body falls to the else branch.
                if(forgotPasswordResponse!=null && forgotPasswordResponse.getStatus()!=null &&forgotPasswordResponse.getStatus().equalsIgnoreCase("success")){

                    AlertDialog.Builder builder=new AlertDialog.Builder(ForgotPasswordActivity.this);
                    builder.setCancelable(false);
                    builder.setMessage(forgotPasswordResponse.getMessage());
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // On success the OK button also finishes the activity, so the user
                            // leaves this screen.
                            finish();
                        }
                    });
                    AlertDialog alertDialog=builder.create();
                    alertDialog.show();

                }else{
                    AlertDialog.Builder builder=new AlertDialog.Builder(ForgotPasswordActivity.this);
                    builder.setCancelable(false);
                    // A null response shows the generic apierror string in place of a server
                    // message.
                    builder.setMessage(forgotPasswordResponse!=null ? forgotPasswordResponse.getMessage() : getResources().getString(R.string.apierror));
                    builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On failure the alert only closes, leaving the form on screen so the
                            // user can try again.
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog=builder.create();
                    alertDialog.show();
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

                // An empty body skips the parser, and a null result goes straight to
                // onParsingResult.
                if(!jsonToPArse.equals("")){
                    JsonParserController.invokeParsingk(ForgotPasswordActivity.this,apiRequestCode).parseJson(jsonToPArse, ForgotPasswordResponse.class);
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
    public void netowrkCallback(String response, int apiRequestCode, int statusCode) {
        // The status code is ignored; every reply body goes through parseJson, whatever its HTTP
        // status.
        parseJson(response,apiRequestCode);
    }

    @Override
    public void netowrkErrorCallback(String error, int statusCode) {
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(ForgotPasswordActivity.this);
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
    public void callNetwork(HashMap<String, String> hashMap, boolean isCancellable, int apiRequestCode, boolean isProgress) {
        // The isShowing check keeps the dialog from being shown twice if it is already visible.
        if(isProgress){
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }
        // POSTs the map under the tag "ResetPassword", handing this activity and the request code
        // to NetworkController.
        NetworkController.invokeNetwork(ForgotPasswordActivity.this,apiRequestCode).request("https://app.courier.example/api/account/forgotpassword", Request.Method.POST,"ResetPassword",hashMap);
    }
}
