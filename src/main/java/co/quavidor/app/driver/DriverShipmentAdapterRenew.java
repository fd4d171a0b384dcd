/*
 * Feeds a RecyclerView with one card per shipment for AssignedShipmentListActivity, with no header
 * row, so adapter positions index the shipments list directly. Each bind fills the tracking
 * number, update time, status, and the receiver and sender blocks, then wires the call, map,
 * update, close and row-tap actions. Update and close are handed to the hosting
 * AssignedShipmentListActivity by casting the context. A row tap copies the shipment into an
 * AssignedShipment and opens DriverShipmentDetails for a result.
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
import co.quavidor.app.parser.AssignedShipment;
import co.quavidor.app.parser.Shipments;

import java.util.ArrayList;

public class DriverShipmentAdapterRenew extends RecyclerView.Adapter<DriverShipmentAdapterRenew.viewholder> {
    /**
     * Read at the adapter position itself; the adapter keeps the caller's reference rather than
     * its own list.
     */
    private ArrayList<Shipments> shipments = null;
    Context context = null;
    Boolean isHeader = false;
    SharedPreferences sharedPreferences = null;


    /**
     * context must be an AssignedShipmentListActivity, since the update, close and row listeners
     * cast it to that type.
     */
    public DriverShipmentAdapterRenew(ArrayList<Shipments> shipments, Context context){
        this.shipments = shipments;
        this.context = context;
        sharedPreferences = context.getSharedPreferences("waybill",Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Every view type inflates the same row layout, so the distinct types from getItemViewType
        // never change what is shown.
        view = LayoutInflater.from(context).inflate(R.layout.item_assigned_shipmenst, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {

            // There is no header offset here: position 0 shows shipments.get(0). A null tracking
            // number shows "# Unassigned".
            if (shipments.get(position).getTrackingNo() != null) {
                holder.trackingNo.setText("# " + shipments.get(position).getTrackingNo());
            } else {
                holder.trackingNo.setText("# " + "Unassigned");
            }
            // The update time is shown as stored after the "Updated on " prefix; a null value
            // prints "Updated on null".
            holder.udpatedAt.setText("Updated on "+shipments.get(position).getUpdatedAt());
            holder.status.setText(shipments.get(position).getStaus());
            // Receiver and sender blocks share the same four-line form: name; street and city;
            // state; country and code.
            holder.receiverInformation.setText(shipments.get(position).getReceiverName() + "\n" + shipments.get(position).getReceiverStreetAddress() + ", " + shipments.get(position).getReceiverCity() + "\n" + shipments.get(position).getReceiverState() + "\n" + shipments.get(position).getReceiverCountry() + " - " + shipments.get(position).getReceiverCode());
            holder.senderInformation.setText(shipments.get(position).getSenderName() + "\n" + shipments.get(position).getSenderStreetAddress() + ", " + shipments.get(position).getSenderCity() + "\n" + shipments.get(position).getSenderState() + "\n" + shipments.get(position).getSenderCountry() + " - " + shipments.get(position).getSenderCode());

            // The listeners capture the position this holder was bound with and fetch the shipment
            // again when clicked.
            holder.call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shipments.get(position).getReceiverPhone() != null) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + shipments.get(position).getReceiverPhone()));
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "Mobile No not found!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.loacation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (shipments.get(position) != null) {
                        // Joins the receiver fields into one search text; Uri.encode escapes its
                        // spaces and commas so the whole text stays inside the geo:0,0?q= query.
                        String add = shipments.get(position).getReceiverStreetAddress() + ", " + shipments.get(position).getReceiverCity() + ", " + shipments.get(position).getReceiverState() + ", " + shipments.get(position).getReceiverCountry() + " - " + shipments.get(position).getReceiverCode();
                        Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(add));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // setPackage restricts the intent to the Google Maps app; when no activity
                        // there can handle it, startActivity throws ActivityNotFoundException.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        context.startActivity(mapIntent);
                    } else {
                        Toast.makeText(context, "Address not found!!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Sends the shipment id together with the receiver state to uploadStatus.
            holder.update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AssignedShipmentListActivity)context).uploadStatus(shipments.get(position).getId(),shipments.get(position).getReceiverState());
                }
            });
            // closeStatus receives only the shipment id.
            holder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((AssignedShipmentListActivity)context).closeStatus(shipments.get(position).getId());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the same fields as the row tap in DriverShipmentAdapter; the
                    // updated-at value is not copied, and the id becomes a String by
                    // concatenation, so 42 becomes "42".
                    Shipments shpmnt = shipments.get(position);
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
                    // The copy goes in under the key "shipment", and the activity is started
                    // through AssignedShipmentListActivity with request code 101, so its result
                    // returns to that activity's onActivityResult.
                    Bundle edit = new Bundle();
                    edit.putSerializable("shipment", assignedShipment);
                    Intent intent = new Intent(context, DriverShipmentDetails.class);
                    intent.putExtras(edit);
                    ((AssignedShipmentListActivity)context).startActivityForResult(intent, 101);
                }
            });

    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows at all; shipments must not be null.
        return shipments.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * All views come from the single row layout, so every field is looked up for every holder.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        TextView trackingNo,receiverInformation,senderInformation,status,update,udpatedAt,close;
        ImageView call,loacation;
        public viewholder(View itemView) {
            super(itemView);
            trackingNo = itemView.findViewById(R.id.trackingNo);
            receiverInformation = itemView.findViewById(R.id.receiver_information);
            senderInformation = itemView.findViewById(R.id.sender_information);
            call = itemView.findViewById(R.id.call);
            loacation = itemView.findViewById(R.id.location);
            update = itemView.findViewById(R.id.update);
            status = itemView.findViewById(R.id.status);
            udpatedAt = itemView.findViewById(R.id.udpated_at);
            close = itemView.findViewById(R.id.close);
        }
    }
}
