/*
 * Gson wrapper whose shipments JSON array fills one list; the getter returns it as parsed, or null
 * when the key is absent.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description shipments list will be there in this class
 **/
public class ShipmentsResponse {
    @SerializedName("shipments")
    ArrayList<Shipments> shipmentsList;

    public ArrayList<Shipments> getShipmentsList() {
        return shipmentsList;
    }

    public void setShipmentsList(ArrayList<Shipments> shipmentsList) {
        this.shipmentsList = shipmentsList;
    }

}
