/*
 * Maps a Gson reply that holds one string list per choice key, such as identity types, shipping
 * modes and time slots; each getter returns its list as parsed.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description the choice lists of the company (one list per key)
 **/
public class VariableParser {

    /**
     * None of these lists has an initializer, so any key missing from the reply leaves its getter
     * returning null, unlike User.addresses; callers that fill a choice list need a null check.
     */
    @SerializedName("identity_type")
    private ArrayList<String> identity_type;

    @SerializedName("shipping_mode")
    private ArrayList<String> shipping_mode;

    @SerializedName("shipment_type")
    private ArrayList<String> shipment_type;

    @SerializedName("timeslot")
    private ArrayList<String> timeslot;

    @SerializedName("weight")
    private ArrayList<String> weight;

    @SerializedName("status")
    private ArrayList<String> status;

    @SerializedName("location")
    private ArrayList<String> location;


    public ArrayList<String> getIdentity_type() {
        return identity_type;
    }

    public ArrayList<String> getShipping_mode() {
        return shipping_mode;
    }

    public ArrayList<String> getShipment_type() {
        return shipment_type;
    }

    public ArrayList<String> getTimeslot() {
        return timeslot;
    }

    public ArrayList<String> getWeight() {
        return weight;
    }

    public ArrayList<String> getStatus() {
        return status;
    }

    public ArrayList<String> getLocation() {
        return location;
    }
}
