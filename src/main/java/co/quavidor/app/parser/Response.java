package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description common reply: status, message and the data of the call
 **/
public class Response {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Data data;


    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * @description data of a reply: one shipment or the notification list
     **/
    public static class Data {

        @SerializedName("shipments")
        private Shipments shipments;

        @SerializedName("notifications")
        private ArrayList<Notifications> notificationList;


        public Shipments getShipments() {
            return shipments;
        }

        public ArrayList<Notifications> getNotificationList() {
            return notificationList;
        }
    }
}
