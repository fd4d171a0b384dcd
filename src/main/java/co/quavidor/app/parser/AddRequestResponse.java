package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description reply of the calls that create or change a shipment, with its id
 **/
public class AddRequestResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("shipment_id")
    private int shipmentId;


    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getShipmentId() {
        return shipmentId;
    }
}
