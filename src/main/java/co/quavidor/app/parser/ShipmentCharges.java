/*
 * Gson holder for one named charge; its value stays a string, so amounts need parsing before any
 * arithmetic.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description a charge of a shipment
 **/
public class ShipmentCharges {

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;


    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
