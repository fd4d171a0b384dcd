/*
 * Collects the purchase page of a pickup request: vendor, courier, tracking number, purchase date
 * and a receipt file path. The date comes from a DatePickerDialog through onDateSet. The receipt
 * path comes from FileSelectionActivity, opened only after storage permissions pass and returned
 * through onActivityResult. On Next, validate gates a new Shipments object that is stored on
 * AddPickupRequestActivity.shipment before the activity moves on. The permission flow runs in a
 * loop: a denied request shows a dialog that can ask again for just the denied permissions, and a
 * full grant re-clicks the file icon.
 */
package co.quavidor.app.prealert;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;
import co.quavidor.app.attachfiles.FileSelectionActivity;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.pickuprequest.AddPickupRequestActivity;
import co.quavidor.app.utils.Constants;

import java.util.Calendar;

public class PurchaseInformationFragment extends Fragment implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Each layout wraps an EditText that validate and onClick read through getEditText;
     * purchasedate is written by onDateSet and purchaseReciept by onActivityResult.
     */
    TextInputLayout vendorName = null, couriername = null, trackingno = null,
            purchasedate = null, purchaseReciept = null;

    View rootView = null;
    ImageView calendar = null, fileselection = null;

    TextView nextPage, backPage;
    /**
     * Built once in onCreateView with this fragment as the listener, so every selection lands in
     * onDateSet.
     */
    DatePickerDialog datePickerDialog = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getActivity()).inflate(R.layout.prealert_product_info_fragment, null, false);

        vendorName = (TextInputLayout) rootView.findViewById(R.id.vendorname);
        couriername = (TextInputLayout) rootView.findViewById(R.id.couriername);
        trackingno = (TextInputLayout) rootView.findViewById(R.id.trackingno);
        purchasedate = (TextInputLayout) rootView.findViewById(R.id.purchase_date);
        purchaseReciept = (TextInputLayout) rootView.findViewById(R.id.purchaseReciept);
        calendar = (ImageView) rootView.findViewById(R.id.date);
        fileselection = (ImageView) rootView.findViewById(R.id.file);

        nextPage = (TextView) rootView.findViewById(R.id.next);
        backPage = (TextView) rootView.findViewById(R.id.back);
        // This is the first page of the flow, so there is nothing to go back to.
        backPage.setVisibility(View.GONE);

        // The picker opens on today's date the first time it is shown.
        final Calendar c = Calendar.getInstance();
        this.datePickerDialog = new DatePickerDialog(getContext(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        nextPage.setOnClickListener(this);
        calendar.setOnClickListener(this);
        fileselection.setOnClickListener(this);
        purchaseReciept.setOnClickListener(this);

        return rootView;
    }

    /**
     * Checks the fields top to bottom and stops at the first empty one. The three typed fields get
     * an inline error, while the date and receipt fields get a toast. Text made only of spaces
     * counts as filled.
     */
    private boolean validate() {

        if (vendorName.getEditText().getText().toString().equalsIgnoreCase("")) {
            vendorName.getEditText().setError("Enter name");
            return false;
        }

        if (couriername.getEditText().getText().toString().equalsIgnoreCase("")) {
            couriername.getEditText().setError("Enter courier name");
            return false;
        }

        if (trackingno.getEditText().getText().toString().equalsIgnoreCase("")) {
            trackingno.getEditText().setError("Enter tracking no");
            return false;
        }
        if (purchasedate.getEditText().getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), "Select Purchase Date", Toast.LENGTH_SHORT).show();

            return false;
        }
        if (purchaseReciept.getEditText().getText().toString().equalsIgnoreCase("")) {
            Toast.makeText(getActivity(), "Attach Purchase Recipt", Toast.LENGTH_SHORT).show();
            return false;
        } else

            return true;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.next) {
            if (validate()) {
                // Always creates a fresh Shipments, replacing whatever the activity held.
                // ShipmentInformationFragment later sets mode and type on this same object.
                Shipments shipments = new Shipments();
                shipments.setVendorName(vendorName.getEditText().getText().toString());
                shipments.setCourierName(couriername.getEditText().getText().toString());
                shipments.setCourierTrackingNo(trackingno.getEditText().getText().toString());
                shipments.setPurchaseDate(purchasedate.getEditText().getText().toString());
                shipments.setPurchaseReceipt(purchaseReciept.getEditText().getText().toString());

                ((AddPickupRequestActivity) getActivity()).shipment = shipments;
                ((AddPickupRequestActivity) getActivity()).nextPage();
            }
        } else if (v.getId() == R.id.date || v.getId() == R.id.purchase_date) {
            datePickerDialog.show();
        }
        else if (v.getId() == R.id.file || v.getId() == R.id.purchaseReciept) {
            // A false result means a permission request was just issued; the picker is then opened
            // from onRequestPermissionsResult once everything is granted.
            if (verifyStoragePermissions(getActivity(), Constants.PERMISSIONS_LIST)) {

                Intent intent = new Intent(getContext(), FileSelectionActivity.class);
                // Request code 2 is what onActivityResult matches to read the chosen path.
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * Returns true when the first permission is already granted. Otherwise it requests the whole
     * array under request code 1, which is answered in onRequestPermissionsResult.
     */
    public boolean verifyStoragePermissions(Activity activity, String[] permissions) {
        // Only the first permission is checked; if it is missing, all of them are requested
        if (ActivityCompat.checkSelfPermission(activity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    permissions,
                    1
            );
            return false;
        }

        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case 1: {

                // Collects every denied permission into a comma-joined string and counts them.
                int notpermittedlen = 0;
                String permission = "";
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        notpermittedlen++;
                        permission += permissions[i] + ",";
                    }
                }
                Log.d("test", "not permitted length " + notpermittedlen);
                // For example, if two of three are denied, permission is "a,b,", split drops the
                // trailing empty piece to give ["a","b"], and the loop copies exactly
                // notpermittedlen entries.
                String[] permissionsplit = permission.split(",");
                String[] permissionnotdone = new String[notpermittedlen];
                for (int i = 0; i < notpermittedlen; i++) {
                    permissionnotdone[i] = permissionsplit[i];
                }


                // When any permission is denied, Ok retries with only the denied names, and Cancel
                // just closes the dialog. When all are granted, clicking the file icon runs
                // onClick again, which re-checks and then opens the picker.
                if (notpermittedlen != 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Error !!");
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("Please allow permission to attach invoices ");
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            verifyStoragePermissions(getActivity(), permissionnotdone);
                        }
                    });
                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.create().show();
                } else
                    fileselection.performClick();


            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the picker's request code is handled. A missing intent, missing extras or a missing
        // SelectedPath leaves the receipt field unchanged.
        if (requestCode == 2) {
            if (intent != null) {

                if (intent.getExtras() != null
                        && intent.getExtras().getString("SelectedPath") != null) {
                    String selectedFilePath = "" + intent.getExtras().getString("SelectedPath");
                    purchaseReciept.getEditText().setText(selectedFilePath);
                }
            }
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at 0, so 1 is added. For example, month 0 and day 5 become
        // "-01-05" after the year.
        purchasedate.getEditText().setText(
                year + "-" + pad(month + 1) + "-" + pad(dayOfMonth));
    }

    /**
     * Left-pads single-digit numbers to two characters, so 3 gives "03" and 12 stays "12".
     */
    public String pad(int i) {
        if (i >= 10)
            return String.valueOf(i);
        else
            return "0" + String.valueOf(i);
    }
}
