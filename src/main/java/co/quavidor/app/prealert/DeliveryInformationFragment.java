/*
 * Collects the receiver's contact and address details and writes them into the shared shipment
 * held by the hosting AddPickupRequestActivity. onCreateView inflates the layout and initView
 * wires it up. The Done button runs validate, copies the fields into the activity's Shipments
 * object (creating one if it has none) and then calls addDoneShipment, while the back button hands
 * off to the activity's backPage. The address-book button reads a Gson-encoded address list from
 * the "waybill" preferences and shows it in a dialog. The dialog's adapter calls back through
 * IAddress: getAddress fills the form and dismissDialog closes the dialog.
 */
package co.quavidor.app.prealert;

import android.app.Activity;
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
import co.quavidor.app.pickuprequest.AddPickupRequestActivity;
import co.quavidor.app.pickuprequest.AddressListAdapter;
import co.quavidor.app.utils.IAddress;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/*
*
*   Enter receiver detail for the shipment
*
* */

public class DeliveryInformationFragment extends Fragment implements View.OnClickListener,IAddress {

    /**
     * Receiver form inputs, assigned in initView and read through getEditText(), so they are null
     * until onCreateView has run.
     */
    TextInputLayout name;
    TextInputLayout phone;
    TextInputLayout senderEmail;
    TextInputLayout streetAddress;
    TextInputLayout country;
    TextInputLayout state;
    TextInputLayout city;
    TextInputLayout pincode;

    TextView nextPage;
    TextView backPage;

    TextView addressBook;
    /**
     * Keeps the address-book dialog last shown so dismissDialog can close it from the adapter
     * callback; stays null until the address book has opened with at least one saved address.
     */
    AlertDialog dialog = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reuses the sender_fragment layout, which initView then adapts for receiver entry.
        View view= LayoutInflater.from(getActivity()).inflate(R.layout.sender_fragment,container,false);
       initView(view);
        return view;
    }

    /**
     * Binds the views, makes this fragment the click listener for next, back and address book, and
     * adjusts the shared layout for this final page.
     */
    private void initView(View view){
        name=view.findViewById(R.id.name);
        phone=view.findViewById(R.id.phone);
        senderEmail=view.findViewById(R.id.email);
        streetAddress=view.findViewById(R.id.streeaddress);
        country=view.findViewById(R.id.country);
        state=view.findViewById(R.id.state);
        city=view.findViewById(R.id.city);
        pincode=view.findViewById(R.id.pincode);
        nextPage=view.findViewById(R.id.next);
        backPage=view.findViewById(R.id.back);
        addressBook=view.findViewById(R.id.addressbook);

        nextPage.setOnClickListener(this);
        backPage.setOnClickListener(this);

        backPage.setVisibility(View.VISIBLE);
        nextPage.setText("Done");

        addressBook.setOnClickListener(this);

        // Email stays hidden but is still prefilled with the stored user_email; onClick never
        // copies it into the shipment.
        senderEmail.setVisibility(View.GONE);

        // Same "waybill" preferences file the address book reads; a missing user_email leaves the
        // hidden field empty.
        SharedPreferences preferences = getActivity().getSharedPreferences("waybill", Activity.MODE_PRIVATE);
        senderEmail.getEditText().setText(preferences.getString("user_email",""));


    }

    /**
     * Checks the fields in a fixed order, stops at the first failure and marks only that field, so
     * later fields are not checked on that pass; e.g. phone "12345" is non-empty but shorter than
     * 10 characters, so it gets "Enter valid no" and state is never looked at.
     */
    private boolean validate(){
        if(name.getEditText().getText().toString().equalsIgnoreCase("")){
            name.getEditText().setError("Enter name");
            return false;
        }
        if(phone.getEditText().getText().toString().equalsIgnoreCase("")){
            phone.getEditText().setError("Enter phone");
            return false;
        }

        // Only the length is tested, so any text of 10 or more characters passes.
        if(phone.getEditText().getText().toString().length()<10){
            phone.getEditText().setError("Enter valid no");
            return false;
        }


        if(streetAddress.getEditText().getText().toString().equalsIgnoreCase("")){
            streetAddress.getEditText().setError("Enter street address");
            return false;
        }
        if(country.getEditText().getText().toString().equalsIgnoreCase("")){
            country.getEditText().setError("Enter country");
            return false;
        }
        if(state.getEditText().getText().toString().equalsIgnoreCase("")){
            state.getEditText().setError("Enter state");
            return false;
        }


        if(city.getEditText().getText().toString().equalsIgnoreCase("")){
            city.getEditText().setError("Enter city");
            return false;
        }
        if(pincode.getEditText().getText().toString().equalsIgnoreCase("")){
            pincode.getEditText().setError("Enter pincode");
            return false;
        }
        return true;

    }


    @Override
    public void onClick(View view) {
         if(view.getId()==R.id.next){
            if(validate()){
                AddPickupRequestActivity activity = (AddPickupRequestActivity) getActivity();
                // Reuses the activity's shipment so data set on earlier pages stays; only the
                // receiver fields are overwritten.
                Shipments shipment=activity.shipment;
                if(shipment==null){
                    shipment=new Shipments();
                }
                shipment.setReceiverName(name.getEditText().getText().toString());
                shipment.setReceiverPhone(phone.getEditText().getText().toString());
                shipment.setReceiverStreetAddress(streetAddress.getEditText().getText().toString());
                shipment.setReceiverCountry(country.getEditText().getText().toString());
                shipment.setReceiverState(state.getEditText().getText().toString());
                shipment.setReceiverCity(city.getEditText().getText().toString());
                shipment.setReceiverCode(pincode.getEditText().getText().toString());
                // Assigning back makes a newly created Shipments visible to the activity before
                // addDoneShipment runs.
                activity.shipment=shipment;
                ((AddPickupRequestActivity) getActivity()).addDoneShipment();

            }

        }else if(view.getId()==R.id.back){
            ((AddPickupRequestActivity) getActivity()).backPage();
        }
        else if(view.getId()==R.id.addressbook){
            SharedPreferences preferences = getActivity().getSharedPreferences("waybill", Activity.MODE_PRIVATE);
            // The address book is a JSON array stored under "address"; the empty default means
            // nothing was saved, which leads to the toast branch.
            String liststring=preferences.getString("address","");
            if(!liststring.equalsIgnoreCase("")){
                Type listType = new TypeToken<ArrayList<Address>>(){}.getType();
                Gson gson=new Gson();
                ArrayList<Address> list= gson.fromJson(liststring, listType);
                LayoutInflater inflater=LayoutInflater.from(getActivity());
                View v=inflater.inflate(R.layout.dialog_address_list,null);
                RecyclerView addressList= v.findViewById(R.id.addresslist);
                addressList.setLayoutManager(new LinearLayoutManager(getActivity()));
                AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
                builder.setView(v);
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                // The dialog is stored before the adapter receives this fragment as its IAddress,
                // so dismissDialog can reach it when an address is picked.
                dialog=builder.create();
                dialog.show();
                // Passing this lets a tap on a row call back into getAddress and dismissDialog.
                AddressListAdapter adapter= new AddressListAdapter(getActivity(),list,this);
                addressList.setAdapter(adapter);
            }else {
                Toast.makeText(getActivity(),"No address added !!",Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void getAddress(Address address) {
        // A null address leaves the form unchanged; a non-null one overwrites every visible field,
        // email excepted.
        if(address!=null){
            name.getEditText().setText(address.getName());
            phone.getEditText().setText(address.getPhone());
            streetAddress.getEditText().setText(address.getStreetName());
            country.getEditText().setText(address.getCountry());
            state.getEditText().setText(address.getState());
            city.getEditText().setText(address.getCity());
            pincode.getEditText().setText(address.getCode());
        }
    }

    @Override
    public void dismissDialog() {
        // Null when the address book was never shown, e.g. when there were no saved addresses.
        if(dialog!=null){
            dialog.dismiss();
        }
    }
}
