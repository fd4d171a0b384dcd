/*
 * Feeds a RecyclerView for the driver home screen: position 0 is a header built from user values
 * in the "waybill" SharedPreferences, and every later position shows one entry of the shipments
 * list, offset by one. onCreateViewHolder sets the shared isHeader flag before it constructs a
 * viewholder, and the viewholder constructor reads that flag to pick which views to look up, so
 * the two must run in that order. Header and row buttons either hand their work to the hosting
 * DriverActivity by casting the context or start other activities directly. Tapping a row copies
 * the shipment into an AssignedShipment and opens DriverShipmentDetails for a result.
 */
package co.quavidor.app.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.quavidor.app.R;
import co.quavidor.app.gpstracker.TrackerService;
import co.quavidor.app.home.NotificationListActivity;
import co.quavidor.app.parser.Address;
import co.quavidor.app.parser.AssignedShipment;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.view.CustomAppcompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DriverShipmentAdapter extends RecyclerView.Adapter<DriverShipmentAdapter.viewholder> {
    /**
     * Backing list, read at position - 1 for shipment rows; the adapter keeps the caller's
     * reference rather than its own list.
     */
    private ArrayList<Shipments> shipments = null;
    Context context = null;
    /**
     * Written by onCreateViewHolder and read by the viewholder constructor right after it,
     * carrying the chosen layout from one call to the other.
     */
    Boolean isHeader = false;
    SharedPreferences sharedPreferences = null;


    /**
     * context is used both to inflate layouts and as the DriverActivity that the click listeners
     * call back into, so it must be that activity.
     */
    public DriverShipmentAdapter(ArrayList<Shipments> shipments, Context context){
        this.shipments = shipments;
        this.context = context;
        sharedPreferences = context.getSharedPreferences("waybill",Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if(viewType == 0){
            isHeader = true;
            view = LayoutInflater.from(context).inflate(R.layout.layout_home_header,parent, false);
        }
        else {
            isHeader = false;
            view = LayoutInflater.from(context).inflate(R.layout.item_assigned_shipmenst, parent, false);
        }
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {
        // Position 0 always holds the header, because its holder was built with the header views;
        // the row branch would find those row fields null.
        if(position == 0){
            // Missing names default to empty strings, so with neither one stored the text is a
            // single space.
            holder.userName.setText(sharedPreferences.getString("user_firstname","")+" "+sharedPreferences.getString("user_lastname",""));
            String address = "";
            // The address preference holds a JSON array of Address, parsed only when the value is
            // non-empty. If several entries have isDefault 1, the loop keeps the last: entries
            // with states A then B, both default, give "B, " followed by B's country.
            if(!sharedPreferences.getString("address","").equalsIgnoreCase("")){
                Type type = new TypeToken<ArrayList<Address>>(){}.getType();
                ArrayList<Address> addressesList = new Gson().fromJson(sharedPreferences.getString("address",""),type);
                for(Address adres:addressesList){
                    if(adres.getIsDefault() == 1){
                        address = adres.getState()+", "+adres.getCountry();
                    }
                }
            }
            holder.stateCountry.setText(address);
            // The text is set, but the view is hidden, so the state and country do not appear on
            // screen.
            holder.stateCountry.setVisibility(View.GONE);
            holder.email.setText(sharedPreferences.getString("user_email",""));
            holder.phone.setText(sharedPreferences.getString("user_phone",""));
            String url = sharedPreferences.getString("user_avatar","");
            // An empty avatar value loads the bundled user_absense drawable; otherwise Glide loads
            // the URL as a bitmap and skips its memory cache, so each bind reads the image again
            // instead of reusing an in-memory copy.
            if(url == null || url.equalsIgnoreCase(""))
                Glide.with(context).load(R.drawable.user_absense).into(holder.profileImage);
            else
                Glide.with(context).load(url).asBitmap().skipMemoryCache(true).into(holder.profileImage);
            // These casts assume the context is a DriverActivity; any other context throws
            // ClassCastException when the view is clicked.
            holder.profileSettings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DriverActivity)context).startProfileActivity();
                }
            });
            holder.logoutText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DriverActivity)context).doLogout();
                }
            });
            holder.scanShipment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DriverActivity)context).searchBarcodeScanner();
                }
            });
            holder.assignedRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,AssignedShipmentListActivity.class);
                    context.startActivity(intent);
                }
            });
            // Both counts are stored as strings; an absent key shows empty text rather than 0.
            holder.assignedRequestCount.setText(sharedPreferences.getString("assigned_shipments",""));
            holder.notificationCount.setText(sharedPreferences.getString("notifications",""));
            holder.notificationLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,NotificationListActivity.class);
                    context.startActivity(intent);
                }
            });

            holder.switchCompat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DriverActivity)context).switchClick(view);
                }
            });
            // The switch's checked state is set from whether TrackerService is running each time
            // the header is bound; taps go to DriverActivity.switchClick.
            if(((DriverActivity)context).isServiceRunning(TrackerService.class)){
                holder.switchCompat.setChecked(true);
            }
            else {
                holder.switchCompat.setChecked(false);
            }
            holder.bulkScan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DriverActivity)context).updateShipmentStatusDialog();
                }
            });

        }
        else {
            // Rows are offset by the header: position 1 shows shipments.get(0), and position n
            // shows shipments.get(n - 1). A null tracking number shows "# Unassigned".
            if (shipments.get(position-1).getTrackingNo() != null) {
                holder.trackingNo.setText("# " + shipments.get(position-1).getTrackingNo());
            } else {
                holder.trackingNo.setText("# " + "Unassigned");
            }
            holder.status.setText(shipments.get(position-1).getStaus());
            // Builds four lines: name, then street and city, then state, then country and code;
            // any null field is printed as the text "null" by string concatenation.
            holder.receiverInformation.setText(shipments.get(position-1).getReceiverName() + "\n" + shipments.get(position-1).getReceiverStreetAddress() + ", " + shipments.get(position-1).getReceiverCity() + "\n" + shipments.get(position-1).getReceiverState() + "\n" + shipments.get(position-1).getReceiverCountry() + " - " + shipments.get(position-1).getReceiverCode());

            // The listeners capture the position this holder was bound with and look the shipment
            // up again when clicked.
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shipments.get(position - 1).getReceiverPhone() != null) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + shipments.get(position - 1).getReceiverPhone()));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Mobile No not found!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.loacation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shipments.get(position-1) != null) {
                        // Joins the receiver fields with commas into one search text; Uri.encode
                        // escapes its spaces and commas so the whole text stays inside the
                        // geo:0,0?q= query.
                        String add = shipments.get(position - 1).getReceiverStreetAddress() + ", " + shipments.get(position - 1).getReceiverCity() + ", " + shipments.get(position - 1).getReceiverState() + ", " + shipments.get(position - 1).getReceiverCountry() + " - " + shipments.get(position - 1).getReceiverCode();
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(add));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // setPackage restricts the intent to the Google Maps app; when no activity
                        // in that package can handle it, startActivity throws
                        // ActivityNotFoundException.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        context.startActivity(mapIntent);
                    } else {
                        Toast.makeText(context, "Address not found!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Only the shipment id is passed to DriverActivity.uploadStatus.
            holder.update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((DriverActivity)context).uploadStatus(shipments.get(position-1).getId());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies each field into an AssignedShipment; the numeric id becomes a String
                    // by concatenation, so an id of 42 becomes "42".
                    Shipments shpmnt = shipments.get(position - 1);
                    AssignedShipment assignedShipment = new AssignedShipment();
                    assignedShipment.setShipmentId("" + shpmnt.getId());
                    assignedShipment.setSenderName(shpmnt.getSenderName());
                    assignedShipment.setSenderStreetAddress(shpmnt.getSenderStreetAddress());
                    assignedShipment.setSenderCity(shpmnt.getSenderCity());
                    assignedShipment.setSenderState(shpmnt.getSenderState());
                    assignedShipment.setSenderCountry(shpmnt.getSenderCountry());
                    assignedShipment.setSenderCode(shpmnt.getSenderCode());
                    assignedShipment.setSenderEmail(shpmnt.getSenderEmail());
                    assignedShipment.setSenderPhone(shpmnt.getSenderPhone());
                    assignedShipment.setReceiverPhone(shpmnt.getReceiverPhone());
                    assignedShipment.setReceiverName(shpmnt.getReceiverName());
                    assignedShipment.setReceiverStreetAddress(shpmnt.getReceiverStreetAddress());
                    assignedShipment.setReceiverCity(shpmnt.getReceiverCity());
                    assignedShipment.setReceiverState(shpmnt.getReceiverState());
                    assignedShipment.setReceiverCountry(shpmnt.getReceiverCountry());
                    assignedShipment.setReceiverCode(shpmnt.getReceiverCode());
                    assignedShipment.setReceiverEmail(shpmnt.getReceiverEmail());
                    assignedShipment.setTrackingNo(shpmnt.getTrackingNo());
                    assignedShipment.setProductsList(shpmnt.getProducts());
                    assignedShipment.setCurrency(shpmnt.getCurrency());
                    assignedShipment.setMode(shpmnt.getMode());
                    assignedShipment.setType(shpmnt.getType());
                    assignedShipment.setStatus(shpmnt.getStaus());
                    assignedShipment.setPaymentStatus(shpmnt.getIsPaid());
                    assignedShipment.setFreight(shpmnt.getFreight());
                    // The copy goes in as a Serializable under the key "shipment", and the
                    // activity is started through DriverActivity with request code 101, so its
                    // result comes back to that activity's onActivityResult.
                    Bundle edit = new Bundle();
                    edit.putSerializable("shipment", assignedShipment);
                    Intent intent = new Intent(context, DriverShipmentDetails.class);
                    intent.putExtras(edit);
                    ((DriverActivity)context).startActivityForResult(intent, 101);
                }
            });
        }

    }

    /**
     * An empty list still yields a count of 1, so the header always shows; shipments must not be
     * null.
     */
    @Override
    public int getItemCount() {
        // one extra row for the header
        return shipments.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // position 0 is the header; every row gets its own view type
        return position;
    }

    /**
     * Holds the views of either layout: header fields are looked up only when isHeader is true and
     * row fields only otherwise, so the fields of the other layout stay null.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        TextView trackingNo,receiverInformation,status,update;
        TextView companyName,userName,stateCountry,email,phone,logoutText=null,profileSettings,scanShipment,assignedRequest;
        TextView assignedRequestCount,notificationCount,notificationLink,bulkScan;
        CircleImageView profileImage;
        CustomAppcompat switchCompat = null;
        ImageView call,loacation;
        public viewholder(View itemView) {
            super(itemView);

            // isHeader was set by onCreateViewHolder just before this constructor ran.
            if(isHeader){
                companyName = itemView.findViewById(R.id.companyname);
                profileImage = itemView.findViewById(R.id.userProfileImage);
                userName = itemView.findViewById(R.id.userName);
                stateCountry = itemView.findViewById(R.id.state_country);
                email = itemView.findViewById(R.id.email);
                phone = itemView.findViewById(R.id.phone);
                logoutText = itemView.findViewById(R.id.logout);
                profileSettings = itemView.findViewById(R.id.profile_settings);
                scanShipment = itemView.findViewById(R.id.scan_shipment);
                assignedRequest = itemView.findViewById(R.id.assigned_request);
                assignedRequestCount = itemView.findViewById(R.id.assigned_request_count);
                notificationCount = itemView.findViewById(R.id.notification_count);
                switchCompat = itemView.findViewById(R.id.track_location);
                notificationLink = itemView.findViewById(R.id.notification_link);
                bulkScan = itemView.findViewById(R.id.bulk_scan_shipment);
            }
            else {
                trackingNo = itemView.findViewById(R.id.trackingNo);
                receiverInformation = itemView.findViewById(R.id.receiver_information);
                call = itemView.findViewById(R.id.call);
                loacation = itemView.findViewById(R.id.location);
                update = itemView.findViewById(R.id.update);
                status = itemView.findViewById(R.id.status);
            }
        }
    }
}
