/*
 * Builds the single header row of the home list from the account data that HomeActivity caches in
 * the "waybill" preferences: name, contact details, avatar, counters and the tracking switch. Its
 * buttons either open other screens directly or call back into HomeActivity for profile, logout
 * and tracking, so the context passed in must be a HomeActivity. The shipment list only affects
 * the row count.
 */
package co.quavidor.app.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.gpstracker.TrackerService;
import co.quavidor.app.parser.Address;
import co.quavidor.app.parser.Shipments;
import co.quavidor.app.pickuprequest.AddPickupRequestActivity;
import co.quavidor.app.profile.AddressListActivity;
import co.quavidor.app.view.CustomAppcompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Each bind reads the preferences again, so an adapter created after new values are committed
 * shows them.
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.viewholder> {
    private ArrayList<Shipments> shipments = null;
    Context context = null;
    Boolean isHeader = false;
    SharedPreferences sharedPreferences = null;

    /**
     * The context is kept for inflating, image loading, starting screens and casting to
     * HomeActivity.
     */
    public HomeAdapter(ArrayList<Shipments> shipments, Context context){
        super();
        this.shipments = shipments;
        this.context = context;
        sharedPreferences = context.getSharedPreferences("waybill",Context.MODE_PRIVATE);

    }
    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every position inflates the header layout; the view type argument is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_customer_home_header,viewGroup,false);
        viewholder viewHolder = new viewholder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull viewholder holder, int i) {

        holder.userName.setText(sharedPreferences.getString("user_firstname","") + " "+sharedPreferences.getString("user_lastname",""));
        String stateCountry = "";
        // When no address entry is stored, the state and country text stays empty.
        if(!sharedPreferences.getString("address","").equalsIgnoreCase("")){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<Address>>(){}.getType();
            ArrayList<Address> addresses = gson.fromJson(sharedPreferences.getString("address",""), type);

            // The loop does not stop at the first match, so when several addresses have isDefault
            // 1 the last one wins; with defaults at indexes 0 and 2, index 2 is shown.
            for(int loop=0; loop<addresses.size(); loop++){
                if(addresses.get(loop).getIsDefault() == 1){
                    stateCountry = addresses.get(loop).getState()+", "+addresses.get(loop).getCountry();
                }
            }

        }
        holder.stateCountry.setText(stateCountry);
        // The text is filled in, but the view is then hidden.
        holder.stateCountry.setVisibility(View.GONE);
        holder.email.setText(sharedPreferences.getString("user_email",""));
        holder.phone.setText(sharedPreferences.getString("user_phone",""));
        String imageUrl = sharedPreferences.getString("user_avatar","");
        // A stored avatar URL is loaded as a bitmap while bypassing Glide's memory cache; an empty
        // value shows the bundled placeholder image.
        if(imageUrl != null && !imageUrl.equalsIgnoreCase("")) {
            Glide.with(context).load(imageUrl).asBitmap().skipMemoryCache(true).into(holder.profileImage);
        }else{
            Glide.with(context).load(R.drawable.user_absense).into(holder.profileImage);

        }

        // Profile and logout go through HomeActivity methods, so these casts require the context
        // to be that activity.
        holder.profileSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).startProfileActivity();
            }
        });

        holder.logoutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)context).doLogout();
            }
        });

        holder.myShipments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MyShipmentActivity.class);
                context.startActivity(intent);
            }
        });

        holder.addressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddressListActivity.class);
                context.startActivity(intent);
            }
        });
        // Uses the same business-type rule as HomeActivity: "2" relabels the button, and any other
        // value keeps the layout's text.
        String buseinsstype = sharedPreferences.getString("business_type","1");
            if(buseinsstype.trim().equalsIgnoreCase("2")) {
            holder.createShipment.setText("Create Pre-Alert");
        }

        holder.createShipment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddPickupRequestActivity.class);
                context.startActivity(intent);
            }
        });
        holder.shipmentsCount.setText(sharedPreferences.getString("shipments",""));
        holder.notificationCount.setText(sharedPreferences.getString("notifications",""));

        holder.notificationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NotificationListActivity.class);
                context.startActivity(intent);
            }
        });

        // The switch only forwards clicks to HomeActivity.switchClick, which handles permissions,
        // GPS and the service.
        holder.switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)context).switchClick(v);
            }
        });

        // The switch state comes from whether TrackerService is running at bind time, not from any
        // stored flag.
        if(((HomeActivity)context).isServiceRunning(TrackerService.class)){
            holder.switchCompat.setChecked(true);
        }else{
            holder.switchCompat.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header; HomeActivity always passes an empty list, so the count is
        // one.
        return shipments.size()+1;
    }

    public class viewholder extends RecyclerView.ViewHolder {
        TextView companyName;
        CircleImageView profileImage;
        TextView userName,stateCountry,email,phone;
        TextView profileSettings,createShipment,myShipments,shipmentsCount,notificationCount,notificationLink;
        TextView logoutText = null, addressBook;
        CustomAppcompat switchCompat =null;
        public viewholder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, using the ids of the header layout.
            companyName = itemView.findViewById(R.id.companyname);
            profileImage = itemView.findViewById(R.id.userProfileImage);
            userName = itemView.findViewById(R.id.userName);
            stateCountry = itemView.findViewById(R.id.state_country);
            email  = itemView.findViewById(R.id.email);
            phone = itemView.findViewById(R.id.phone);
            logoutText = itemView.findViewById(R.id.logout);
            profileSettings = itemView.findViewById(R.id.profile_settings);
            createShipment = itemView.findViewById(R.id.create_shipment);
            myShipments = itemView.findViewById(R.id.my_shipments);
            shipmentsCount = itemView.findViewById(R.id.assigned_request_count);
            notificationCount = itemView.findViewById(R.id.notification_count);
            switchCompat = itemView.findViewById(R.id.track_location);
            notificationLink = itemView.findViewById(R.id.notification_link);
            addressBook = itemView.findViewById(R.id.address_book);

        }
    }
}
