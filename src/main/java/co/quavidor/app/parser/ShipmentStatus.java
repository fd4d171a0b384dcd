/*
 * Gson holder for one entry of a shipment's status history: time, location, status and remarks,
 * all as strings.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description a status entry of a shipment
 **/
public class ShipmentStatus {

    /**
     * The created_at key is read into updateAt; the names differ, but it is the same value.
     */
    @SerializedName("created_at")
    private String updateAt;

    @SerializedName("location")
    private String location;

    @SerializedName("status")
    private String status;

    @SerializedName("remarks")
    private String remarks;


    public String getUpdateAt() {
        return updateAt;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }

    public String getRemarks() {
        return remarks;
    }
}
