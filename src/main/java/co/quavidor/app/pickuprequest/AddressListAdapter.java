/*
 * Lists saved addresses in a RecyclerView, each row showing street, city, state, country and code
 * on separate lines. Tapping a row's done view first asks the IAddress callback to dismiss its
 * dialog, then hands it the chosen Address.
 */
package co.quavidor.app.pickuprequest;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.quavidor.app.R;
import co.quavidor.app.parser.Address;
import co.quavidor.app.utils.IAddress;

import java.util.ArrayList;

public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.viewholder> {

    Context context;
    ArrayList<Address> addresses;
    IAddress iAddress;

    /**
     * Holds the list passed in by reference, so binding and getItemCount reflect later changes
     * made to that same list.
     */
    public AddressListAdapter(Context context, ArrayList<Address> addresses, IAddress iAddress) {
        this.context = context;
        this.addresses = addresses;
        this.iAddress = iAddress;
    }

    @NonNull
    @Override
    public viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false);
        return new viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final viewholder holder, final int position) {
        holder.address.setText(addresses.get(position).getStreetName() + "\n" + addresses.get(position).getCity() + "\n"
                + addresses.get(position).getState() + "\n" + addresses.get(position).getCountry() + "\n" +
                addresses.get(position).getCode());
        holder.done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iAddress.dismissDialog();
                // The position captured when the row was bound picks the address passed back.
                iAddress.getAddress(addresses.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public class viewholder extends RecyclerView.ViewHolder {
        TextView address;
        TextView done;

        public viewholder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.address);
            done = (TextView) itemView.findViewById(R.id.done);
        }
    }
}
