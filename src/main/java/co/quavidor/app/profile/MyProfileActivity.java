/*
 * Shows the signed-in user's profile from the "waybill" shared preferences and runs three account
 * requests: logout, profile-picture update and profile reload. Clicks either open other screens
 * for a result or start a request through callNetwork, which shows the shared progress dialog and
 * sends with a flag of 1, 2 or 3. The network layer calls netowrkCallback, which passes the raw
 * text to parseJson, whose parser then calls onParsingResult with the same flag, so the flag is
 * what ties each reply to its request. A successful picture update (flag 2) leads into a details
 * reload (flag 3), which rewrites the cached user fields and redraws the screen through updateUI.
 */
package co.quavidor.app.profile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;
import co.quavidor.app.SplashActivity;
import co.quavidor.app.account.ForgotPasswordActivity;
import co.quavidor.app.gallery.AttachmentFolderViewActivity;
import co.quavidor.app.gpstracker.TrackerService;
import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;
import co.quavidor.app.parser.Address;
import co.quavidor.app.parser.Response;
import co.quavidor.app.parser.UserDetailsResponse;
import co.quavidor.app.utils.Constants;
import co.quavidor.app.utils.ImageCompressor;
import co.quavidor.app.utils.parser.IJsonParserGUI;
import co.quavidor.app.utils.parser.JsonParserController;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The activity is its own click listener, parser callback and network callback; every request
 * passes this instance, so every reply comes back to the methods below.
 */
public class MyProfileActivity extends AppCompatActivity implements View.OnClickListener, IJsonParserGUI, INetworkGUI {
    TextView logout, title, firstName, lastName, email, phone, identityType, identityNo, currentAddress, changePassword, addressEdit;
    TextView profileEdit;
    CircleImageView profileImage;
    ImageView editImage;
    /**
     * One dialog is reused for every request; its message starts as the logout text and
     * callNetwork swaps it for flags 2 and 3, so a later logout shows whichever message was set
     * last.
     */
    ProgressDialog progressDialog = null;
    ActionBar actionBar;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.leftarrow));
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The up arrow's clicks arrive as android.R.id.home in onOptionsItemSelected, which closes
        // the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        logout = (TextView) findViewById(R.id.logout);
        title = (TextView) findViewById(R.id.title);
        firstName = (TextView) findViewById(R.id.firstname);
        lastName = (TextView) findViewById(R.id.lastname);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        identityType = (TextView) findViewById(R.id.identityType);
        identityNo = (TextView) findViewById(R.id.identityno);
        currentAddress = (TextView) findViewById(R.id.current_address);
        changePassword = (TextView) findViewById(R.id.change_password);
        addressEdit = (TextView) findViewById(R.id.addressedit);
        profileEdit = (TextView) findViewById(R.id.edit);
        profileImage = (CircleImageView) findViewById(R.id.userProfileImage);
        editImage = (ImageView) findViewById(R.id.edit_image);
        // Built once and not cancelable, so back cannot hide it while a request runs; it is
        // dismissed only in onParsingResult or netowrkErrorCallback.
        progressDialog = new ProgressDialog(MyProfileActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.logging_out));
        progressDialog.setCancelable(false);
        logout.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        profileEdit.setOnClickListener(this);
        profileImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        addressEdit.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on every resume picks up values written while another screen was on top, such
        // as after editing the profile or addresses.
        updateUI();
    }

    /**
     * Reads only the cached preferences and makes no request; the empty-string defaults leave
     * fields blank when a key is missing, as after the preferences are cleared.
     */
    private void updateUI() {
        SharedPreferences prefs = getSharedPreferences("waybill",
                MODE_PRIVATE);
        title.setText(prefs.getString("user_title", ""));
        firstName.setText(prefs.getString("user_firstname", ""));
        lastName.setText(prefs.getString("user_lastname", ""));
        email.setText(prefs.getString("user_email", ""));
        phone.setText(prefs.getString("user_phone", ""));
        identityType.setText(prefs.getString("user_identity_type", ""));
        identityNo.setText(prefs.getString("user_identity_no", ""));
        String avtar = prefs.getString("user_avatar", "");
        if (avtar != null && !avtar.equalsIgnoreCase("")) {
            // skipMemoryCache(true) stops Glide reusing an in-memory bitmap, so a new avatar is
            // fetched again instead of an earlier copy being shown.
            Glide.with(MyProfileActivity.this)
                    .load(avtar)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .into(profileImage);
        }
        // "address" holds the Gson JSON list written by the flag-3 handler, read back here with a
        // TypeToken for ArrayList of Address.
        if (!prefs.getString("address", "").equalsIgnoreCase("")) {
            Type listType = new TypeToken<ArrayList<Address>>() {
            }.getType();
            ArrayList<Address> list = new Gson().fromJson(prefs.getString("address", ""), listType);
            for (Address address : list) {
                // Each default address overwrites the text, so with two defaults the last one wins
                // and with none the view keeps its earlier text; the layout is name, street, city
                // and state on separate lines, then "country - code", then phone.
                if (address.getIsDefault() == 1) {
                    currentAddress.setText(address.getName() + "\n" + address.getStreetName() + "\n" + address.getCity() + "\n" + address.getState() + "\n" + address.getCountry() + " - " + address.getCode() + "\n" + address.getPhone());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Click dispatch is by view id; any other view is ignored.
        if (v.getId() == R.id.logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.logout_msg));
            // Confirming sends the stored access token with flag 1; the local logout waits for the
            // server's success reply in onParsingResult.
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences prefs = getSharedPreferences("waybill",
                            MODE_PRIVATE);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("accessToken", prefs.getString("access_token", ""));
                    callNetwork(params, false, 1, true);
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (v.getId() == R.id.edit) {
            // Request code 2 is shared with the address editor, and both only trigger updateUI on
            // RESULT_OK.
            startActivityForResult(new Intent(MyProfileActivity.this, EditProfileActivity.class), 2);
        } else if (v.getId() == R.id.change_password) {
            startActivity(new Intent(MyProfileActivity.this, ForgotPasswordActivity.class));
        } else if (v.getId() == R.id.userProfileImage) {
            // The picker opens only if permission is already held; otherwise
            // verifyStoragePermissions asks for it and onRequestPermissionsResult replays the
            // click once it is granted.
            if (verifyStoragePermissions(MyProfileActivity.this, Constants.PERMISSIONS_LIST))
                startActivityForResult(new Intent(MyProfileActivity.this, AttachmentFolderViewActivity.class), 1);
        } else if (v.getId() == R.id.edit_image) {
            if (verifyStoragePermissions(MyProfileActivity.this, Constants.PERMISSIONS_LIST))
                startActivityForResult(new Intent(MyProfileActivity.this, AttachmentFolderViewActivity.class), 1);
        } else if (v.getId() == R.id.addressedit) {
            startActivityForResult(new Intent(MyProfileActivity.this, AddressListActivity.class), 2);
        }
    }

    /**
     * Checks only the first entry of PERMISSIONS but requests the whole array with request code 1;
     * returns true only when that first permission is already granted.
     */
    public boolean verifyStoragePermissions(Activity activity, String[] PERMISSIONS) {
        // Check if we have read or write permission
        int result = ActivityCompat.checkSelfPermission(activity, PERMISSIONS[0]);
        if (result != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The click is always replayed on profileImage, even if edit_image was tapped, which
        // opens the same picker with the same request code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            profileImage.performClick();
    }

    /**
     * Stops the tracker if it runs, wipes all cached data including the access token, then opens
     * the splash screen with CLEAR_TOP and closes this screen.
     */
    private void doMobileLogout() {
        if (isServiceRunning(TrackerService.class)) {
            Intent serviceTracker = new Intent(MyProfileActivity.this,
                    TrackerService.class);
            stopService(serviceTracker);
        }

        SharedPreferences prefs = getSharedPreferences("waybill", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // clear() removes every key in the "waybill" file, not just the user fields, and commit()
        // writes synchronously so the splash screen already sees the emptied preferences.
        editor.clear();
        editor.commit();

        Intent intentMob = new Intent(MyProfileActivity.this,
                SplashActivity.class);
        intentMob.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentMob);
        finish();
    }

    /**
     * Compares fully qualified class names against every running service; Integer.MAX_VALUE asks
     * for the whole list rather than a capped count.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public <T> void onParsingResult(T responseBean, int flag) {
        // The dialog is closed first, so it goes away whatever the flag or result.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // Flags 1 and 2 both parse into Response, so they share the status check and the failure
        // dialog.
        if (flag == 1 || flag == 2) {
            Response response = (Response) responseBean;
            if (response != null && response.getStatus().equalsIgnoreCase("success")) {
                // A successful logout clears local state; a successful picture update reloads the
                // account details so the new avatar value reaches the cache.
                if (flag == 1) {
                    doMobileLogout();
                } else {
                    SharedPreferences prefs = getSharedPreferences("waybill", MODE_PRIVATE);
                    HashMap<String, String> params = new HashMap<>();
                    params.put("accessToken", prefs.getString("access_token", ""));
                    callNetwork(params, false, 3, true);
                }
            } else {
                // On failure or a null reply, OK closes this screen rather than only the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
                builder.setCancelable(false);
                // The server's message is shown when present; otherwise the generic API error text
                // is used.
                if (response != null && response.getMessage() != null)
                    builder.setMessage(response.getMessage());
                else
                    builder.setMessage(getResources().getString(R.string.apierror));
                builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else if (flag == 3) {
            UserDetailsResponse userDetailsResponse = (UserDetailsResponse) responseBean;
            // A failed or null details reply does nothing more; the dialog is already gone and the
            // old cached values stay.
            if (userDetailsResponse != null && userDetailsResponse.getStatus().equalsIgnoreCase("success")) {
                SharedPreferences prefs = getSharedPreferences("waybill",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                // Each user field is cached under the key updateUI reads; the collections are
                // stored as Gson JSON strings so they can be read back as typed lists.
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
                editor.putString("address", new Gson().toJson(userDetailsResponse.getData().getUser().getAddresses()));
                editor.putString("runsheets", new Gson().toJson(userDetailsResponse.getData().getUser().getRunsheets()));
                editor.putString("assigned_shipments", new Gson().toJson(userDetailsResponse.getData().getUser().getAssignedShipments()));
                editor.putString("shipments", new Gson().toJson(userDetailsResponse.getData().getUser().getShipments()));
                editor.putString("due", new Gson().toJson(userDetailsResponse.getData().getUser().getDue()));
                editor.putString("notifications", new Gson().toJson(userDetailsResponse.getData().getUser().getNotifications()));
                // commit() writes synchronously, so updateUI on the next line reads the new
                // values.
                editor.commit();
                updateUI();
            }
        }
    }

    @Override
    public void parseJson(String jsondata, int flag) {
        // An empty reply reaches no parser; it goes to onParsingResult as a null result.
        if (flag == 1 || flag == 2) {
            if (!jsondata.equals(""))
                JsonParserController.invokeParsingk(MyProfileActivity.this, flag).parseJson(jsondata, Response.class);
            else
                onParsingResult(null, flag);
        } else if (flag == 3) {
            if (!jsondata.equals(""))
                JsonParserController.invokeParsingk(MyProfileActivity.this, flag).parseJson(jsondata, UserDetailsResponse.class);
            else
                onParsingResult(null, flag);
        }
    }

    @Override
    public void netowrkCallback(String response, int flag, int statusCode) {
        // Logs the full reply text before routing it by flag to the parser.
        Log.d("test", "response---------->" + response);
        parseJson(response, flag);
    }

    @Override
    public void netowrkErrorCallback(String error, int statusCode) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // A 403 is treated as an ended session: OK runs the shared logout in Constants and closes
        // the screen; any other status shows a generic error and stays here.
        if (statusCode == 403) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.session_out));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Constants.doMobileLogout(MyProfileActivity.this);
                    finish();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
            builder.setCancelable(false);
            builder.setMessage(getResources().getString(R.string.apierror));
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int flag, boolean showProgress) {
        // The dialog is shown only if not already visible, so a chained request, such as the
        // reload after a picture update, does not stack a second one.
        if (showProgress && !progressDialog.isShowing())
            progressDialog.show();
        if (flag == 1) {
            NetworkController.invokeNetwork(MyProfileActivity.this, flag).request("https://api.courier.example/api/account/logout", Request.Method.GET, "logout", params);
        } else if (flag == 2) {
            // Changing the message after show updates the visible dialog, which the
            // flag-2-to-flag-3 chain relies on to switch from the upload text to the details text.
            progressDialog.setMessage(getResources().getString(R.string.updating_profile_picture));
            NetworkController.invokeNetwork(MyProfileActivity.this, flag).request("https://api.courier.example/api/account/update", Request.Method.GET, "updateProfileImage", params);
        } else if (flag == 3) {
            progressDialog.setMessage(getResources().getString(R.string.getting_details));
            NetworkController.invokeNetwork(MyProfileActivity.this, flag).request("https://api.courier.example/api/account", Request.Method.GET, "userdetails", params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, marking all menu selections as handled here.
        return true;
    }

    /**
     * Builds public Pictures / app name with spaces turned into underscores / ProfilePictures, so
     * an app name of "My App" gives My_App/ProfilePictures.
     */
    public File getAlbumStorageDir() {
        // Get the directory for the user's public pictures directory.
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name).replace(" ", "_"));
        if (!appDir.exists()) {
            // mkdir makes one level at a time, so the app folder must exist before ProfilePictures
            // can be created; the path is returned whether or not creation worked.
            if (!appDir.mkdir()) {
                Log.e("SignaturePad", "Directory not created");
            }
        }
        File profilePicturesDir = new File(appDir.getAbsolutePath(), "ProfilePictures");
        if (!profilePicturesDir.exists())
            profilePicturesDir.mkdir();
        return profilePicturesDir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker, which returns the chosen file path in the "selectedImage"
        // extra.
        if (resultCode == RESULT_OK && requestCode == 1) {
            data.getData();
            if (data != null && data.getExtras() != null && data.getExtras().getString("selectedImage") != null) {
                String selImg = "" + data.getExtras().getString("selectedImage");
                if (selImg != null && !selImg.equalsIgnoreCase("")) {
                    final File pickedFile = new File(selImg);
                    // The target name carries the current time in milliseconds, such as
                    // Profile_1700000000000.jpg, so each upload writes a new file; the folder is
                    // made here, before the user confirms.
                    final File compressedFile = new File(MyProfileActivity.this.getAlbumStorageDir().getAbsolutePath(), "Profile_" + System.currentTimeMillis() + ".jpg");
                    AlertDialog.Builder builder = new AlertDialog.Builder(MyProfileActivity.this);
                    builder.setMessage("Are you sure to upload this picture");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String imgPath = "";
                            if (pickedFile != null && pickedFile.exists()) {
                                try {
                                    // The compressed copy goes to the new file and the picked
                                    // image is left in place; imgPath is set only when compression
                                    // reports true, so a false result or an exception leaves it
                                    // empty.
                                    boolean isCompressed = ImageCompressor.compressImage(pickedFile.getAbsolutePath(), compressedFile);
                                    if (isCompressed) imgPath = compressedFile.getAbsolutePath();
                                } catch (Exception e) {
                                    Toast.makeText(MyProfileActivity.this, "Try after sometimes", Toast.LENGTH_SHORT).show();
                                }
                            } else
                                Toast.makeText(MyProfileActivity.this, "Try after sometimes", Toast.LENGTH_SHORT).show();
                            // No request is sent unless a compressed file path exists.
                            if (!imgPath.equalsIgnoreCase("")) {
                                SharedPreferences prefs = getSharedPreferences("waybill", MODE_PRIVATE);
                                HashMap<String, String> params = new HashMap<>();
                                // The update request resends the cached profile fields with the
                                // picture, so those values go up unchanged from what this screen
                                // last stored.
                                params.put("title", prefs.getString("user_title", ""));
                                params.put("firstname", prefs.getString("user_firstname", ""));
                                params.put("lastname", prefs.getString("user_lastname", ""));
                                params.put("email", prefs.getString("user_email", ""));
                                params.put("phone", prefs.getString("user_phone", ""));
                                params.put("identity_type", prefs.getString("user_identity_type", ""));
                                params.put("identity_no", prefs.getString("user_identity_no", ""));
                                // "picture" carries the local path of the compressed file.
                                params.put("picture", imgPath);
                                params.put("accessToken", prefs.getString("access_token", ""));
                                // Flag 2 sends the update; its success reply in onParsingResult
                                // then starts the details reload.
                                callNetwork(params, false, 2, true);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // Code 2 comes back from either the profile editor or the address list, and the redraw
            // uses whatever those screens left in the cache.
            updateUI();
        }
    }
}
