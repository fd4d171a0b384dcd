/*
 * Collects the receiver's contact and address for a pickup request and adds it to the shipment
 * that AddPickupRequestActivity holds in a static field. onCreateView binds the form and prefills
 * the email from the "waybill" preferences. onClick does one of three things: it validates and
 * copies the fields into the shared shipment before asking the activity for the next page, it goes
 * back a page, or it opens a dialog listing saved addresses. A chosen address comes back through
 * the IAddress methods, which fill the form and close the dialog kept in the dialog field.
 */
package co.quavidor.app.pickuprequest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;
import co.quavidor.app.parser.Address;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.utils.IAddress;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReceiverAddressFragment extends Fragment implements View.OnClickListener,IAddress {

    TextInputLayout receiverName;
    TextInputLayout receiverPhone;
    TextInputLayout receiverEmail;
    TextInputLayout streetAddress;
    TextInputLayout country;
    TextInputLayout state;
    TextInputLayout city;
    TextInputLayout pincode;
    TextView nextPage;
    TextView backPage;
    TextView addressBook;
    /**
     * Last address-book dialog created; it stays null until the address book is first opened,
     * which is why dismissDialog checks it.
     */
    AlertDialog dialog = null;

    public ReceiverAddressFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates the same layout as the sender form, so the field ids match in both forms.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.sender_fragment,container,false);
        receiverName = (TextInputLayout)view.findViewById(R.id.name);
        receiverPhone = (TextInputLayout)view.findViewById(R.id.phone);
        receiverEmail = (TextInputLayout)view.findViewById(R.id.email);
        streetAddress = (TextInputLayout)view.findViewById(R.id.streeaddress);
        country = (TextInputLayout)view.findViewById(R.id.country);
        state = (TextInputLayout)view.findViewById(R.id.state);
        city = (TextInputLayout)view.findViewById(R.id.city);
        pincode = (TextInputLayout)view.findViewById(R.id.pincode);
        nextPage = (TextView)view.findViewById(R.id.next);
        backPage = (TextView)view.findViewById(R.id.back);
        addressBook = (TextView)view.findViewById(R.id.addressbook);
        // The back link is made visible because this step can return to the previous page.
        backPage.setVisibility(View.VISIBLE);
        nextPage.setOnClickListener(this);
        backPage.setOnClickListener(this);
        addressBook.setOnClickListener(this);

        // Prefills the email from the stored user_email; a missing key leaves the field empty,
        // which validate rejects.
        final SharedPreferences prefs = getActivity().getSharedPreferences("waybill",Context.MODE_PRIVATE);
        receiverEmail.getEditText().setText(prefs.getString("user_email", "" ));


        return view;
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.next){
            if(validate()) {
                // Reads the shipment the activity already holds, so the receiver fields are set on
                // the same object that carries the sender data.
                Shipments shipments = AddPickupRequestActivity.shipment;
                if (shipments == null) {
                    shipments = new Shipments();
                }
                shipments.setReceiverName(receiverName.getEditText().getText().toString());
                shipments.setReceiverPhone(receiverPhone.getEditText().getText().toString());
                shipments.setReceiverEmail(receiverEmail.getEditText().getText().toString());
                shipments.setReceiverStreetAddress(streetAddress.getEditText().getText().toString());
                shipments.setReceiverCountry(country.getEditText().getText().toString());
                shipments.setReceiverState(state.getEditText().getText().toString());
                shipments.setReceiverCity(city.getEditText().getText().toString());
                shipments.setReceiverCode(pincode.getEditText().getText().toString());
                ((AddPickupRequestActivity) getActivity()).nextPage();
            }
        }
        else if(view.getId() == R.id.back){
            ((AddPickupRequestActivity) getActivity()).backPage();
        }
        else if(view.getId() == R.id.addressbook) {
            final SharedPreferences prefs = getActivity().getSharedPreferences("waybill", Context.MODE_PRIVATE);
            // The address book is a JSON array stored under "address"; an empty or missing value
            // shows a toast instead of a dialog.
            String address = prefs.getString("address","");
            if(!address.equalsIgnoreCase("")) {
                // An anonymous TypeToken subclass keeps the ArrayList<Address> element type at
                // runtime, so Gson builds Address objects rather than generic maps.
                Type type = new TypeToken<ArrayList<Address>>() {
                }.getType();
                ArrayList<Address> addressList = new Gson().fromJson(address, type);
                LayoutInflater factory = LayoutInflater.from(getActivity());
                final View addressDialogView = factory.inflate(R.layout.dialog_address_list, null);
                RecyclerView addresslist = (RecyclerView) addressDialogView.findViewById(R.id.addresslist);
                addresslist.setLayoutManager(new LinearLayoutManager(getActivity()));
                AlertDialog.Builder alertdialogbuilder = new AlertDialog.Builder(getActivity());
                alertdialogbuilder.setView(addressDialogView);
                alertdialogbuilder.setTitle("Select Address");
                alertdialogbuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // Stored in the field so dismissDialog can close this dialog later.
                dialog = alertdialogbuilder.create();
                dialog.show();
                // The adapter is given this fragment as its IAddress listener, which links a
                // chosen row to getAddress and dismissDialog below.
                addresslist.setAdapter(new AddressListAdapter(getActivity(), addressList, this));
            }
            else{
                Toast.makeText(getActivity(),"No address added !!",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the fields top to bottom and stops at the first failure, setting an error only on
     * that field. It returns false so onClick neither saves nor moves on. For most fields only
     * emptiness is tested, so a single space passes.
     */
    private boolean validate() {
        if(receiverName.getEditText().getText().toString().equalsIgnoreCase("")){
            receiverName.getEditText().setError("Enter name");
            return false;
        }
        else if (receiverPhone.getEditText().getText().toString().equalsIgnoreCase("")){
            receiverPhone.getEditText().setError("Enter phone");
            return false;
        }
        else if(receiverPhone.getEditText().getText().toString().length() < 10){
            receiverPhone.getEditText().setError("Enter valid no");
            return false;
        }
        else if(receiverEmail.getEditText().getText().toString().equalsIgnoreCase("")){
            receiverEmail.getEditText().setError("Enter email");
            return false;
        }
        else if(!receiverEmail.getEditText().getText().toString().contains("@") || !receiverEmail.getEditText().getText().toString().contains(".")){
            receiverEmail.getEditText().setError("Enter valid email");
            return false;
        }
        else if(streetAddress.getEditText().getText().toString().equalsIgnoreCase("")){
            streetAddress.getEditText().setError("Enter street address");
            return false;
        }
        else if(country.getEditText().getText().toString().equalsIgnoreCase("")){
            country.getEditText().setError("Enter country");
            return false;
        }
        else if(state.getEditText().getText().toString().equalsIgnoreCase("")){
            state.getEditText().setError("Enter state");
            return false;
        }
        else if(city.getEditText().getText().toString().equalsIgnoreCase("")){
            city.getEditText().setError("Enter city");
            return false;
        }
        else if(pincode.getEditText().getText().toString().equalsIgnoreCase("")) {
            pincode.getEditText().setError("Enter pincode");
            return false;
        }
        return true;
    }

    @Override
    public void getAddress(Address address) {
        // The email is not taken from the address, so the prefilled or typed email stays. A null
        // address leaves the form unchanged.
        if(address != null) {
            receiverName.getEditText().setText(address.getName());
            receiverPhone.getEditText().setText(address.getPhone());
            streetAddress.getEditText().setText(address.getStreetName());
            country.getEditText().setText(address.getCountry());
            state.getEditText().setText(address.getState());
            city.getEditText().setText(address.getCity());
            pincode.getEditText().setText(address.getCode());
        }
    }

    @Override
    public void dismissDialog() {
        // Null if the address book has never been opened, so the call is skipped.
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
