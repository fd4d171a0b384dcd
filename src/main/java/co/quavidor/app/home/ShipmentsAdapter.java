/*
 * Binds each shipment to a row of item_shipmets, showing its booking date, expected delivery,
 * receiver, payment status and tracking number. Tapping a row opens RequestDetailsActivity with
 * that shipment's id. MyShipmentActivity builds a new adapter for each fetch result, and this
 * class never modifies the list it is given.
 */
package co.quavidor.app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.parser.Shipments;

import java.util.ArrayList;

public class ShipmentsAdapter extends RecyclerView.Adapter<ShipmentsAdapter.viewholder> {


    /**
     * The list is held by reference, as passed in by MyShipmentActivity.
     */
    private ArrayList<Shipments> shipments = null;
    Context context = null;
    Boolean isHeader = false;
    SharedPreferences sharedPreferences = null;


    public ShipmentsAdapter(ArrayList<Shipments> shipments, Context context) {
        this.shipments = shipments;
        this.context = context;
        sharedPreferences = context.getSharedPreferences("waybill", Context.MODE_PRIVATE);
    }

    @Override
    @NonNull
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        isHeader = false;
        View view = LayoutInflater.from(context).inflate(R.layout.item_shipmets, parent, false);

        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int position) {


        holder.bookingDate.setText("" + shipments.get(position).getDate());

        // Rows are recycled, so both branches set the text. A null expected delivery clears any
        // value left from an earlier shipment.
        if(shipments.get(position).getExpectedDelivery()!=null){
            holder.deliveryDate.setText("" + shipments.get(position).getExpectedDelivery());

        }else {
            holder.deliveryDate.setText("");
        }


        holder.receiver.setText("" + shipments.get(position).getReceiverName());
        holder.paymentStatus.setText("" + shipments.get(position).getPaymentStatus());
        // The description is always blanked and is never filled from the shipment.
        holder.description.setText("");




        // A shipment without a tracking number shows # Unassigned in its place.
        if (shipments.get(position).getTrackingNo()!= null) {
            holder.trackingNo.setText(""+shipments.get(position).getTrackingNo());
        }
        else {
            holder.trackingNo.setText("# Unassigned");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                Intent intent = new Intent(context, RequestDetailsActivity.class);
                // Passes only the shipment id, without the isTrackingNo flag that
                // MyShipmentActivity's search sets. The list lookup uses the position captured
                // when the row was bound.
                bundle.putString("shipment_id", "" + shipments.get(position).getId());

                intent.putExtras(bundle);

                context.startActivity(intent);


            }
        });


    }

    @Override
    public int getItemCount() {
        return shipments.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Returning the position gives every row its own view type, so a holder is reused only at
        // the same position. onCreateViewHolder ignores the type and inflates the same layout each
        // time.
        return position;
    }

    public class viewholder extends RecyclerView.ViewHolder {
        TextView bookingDate,deliveryDate,paymentStatus,receiver
        ,description,trackingNo;

        public viewholder(View itemView) {
            super(itemView);
            bookingDate = itemView.findViewById(R.id.booking_date);
            deliveryDate=itemView.findViewById(R.id.delivery_date);
            receiver=itemView.findViewById(R.id.receiver_name);
            paymentStatus=itemView.findViewById(R.id.payment_status);
            description=itemView.findViewById(R.id.description);
            trackingNo=itemView.findViewById(R.id.trackingno);

        }
    }
}
