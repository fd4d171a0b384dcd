/*
 * Gson model of a full shipment reply. It holds sender and receiver blocks, a nested PreAlert, and
 * lists of status entries, products, file strings, charges and comments, each filled from the JSON
 * key in its annotation. Unlike AssignedShipment it does not implement Serializable, so it cannot
 * go into an Intent as is, and its id is an int. Some fields have setters so callers can fill or
 * edit them in code, while others are read-only once Gson sets them. Any list or object whose key
 * is absent stays null, not empty.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description a shipment with its parties, products, statuses, documents, charges and comments
 **/
public class Shipments {

    /**
     * The id is an int here while AssignedShipment keeps shipment_id as a String, so copying
     * between the two needs a conversion, for example 42 to "42".
     */
    @SerializedName("id")
    private int id;

    @SerializedName("tracking_no")
    private String trackingNo;

    /**
     * Dates stay as the server's text; nothing here parses them.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("expected_delivery")
    private String expectedDelivery;

    /**
     * Weight and weight_scale both stay strings exactly as sent.
     */
    @SerializedName("weight")
    private String weight;

    @SerializedName("weight_scale")
    private String weightScale;

    @SerializedName("mode")
    private String mode;

    @SerializedName("type")
    private String type;

    /**
     * Read through getStaus; there is no setter, so the value only ever comes from JSON.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("sender_name")
    private String senderName;

    @SerializedName("sender_phone")
    private String senderPhone;

    @SerializedName("sender_email")
    private String senderEmail;

    @SerializedName("sender_street_address")
    private String senderStreetAddress;

    @SerializedName("sender_city")
    private String senderCity;

    @SerializedName("sender_state")
    private String senderState;

    @SerializedName("sender_country")
    private String senderCountry;

    @SerializedName("sender_code")
    private String senderCode;

    @SerializedName("receiver_name")
    private String receiverName;

    @SerializedName("receiver_phone")
    private String receiverPhone;

    @SerializedName("receiver_email")
    private String receiverEmail;

    @SerializedName("receiver_street_address")
    private String receiverStreetAddress;

    @SerializedName("receiver_city")
    private String receiverCity;

    @SerializedName("receiver_state")
    private String receiverState;

    @SerializedName("receiver_country")
    private String receiverCountry;

    @SerializedName("receiver_code")
    private String receiverCode;

    /**
     * The pre_alert key is a nested object parsed into PreAlert; when it is absent or JSON null
     * the field stays null.
     */
    @SerializedName("pre_alert")
    private PreAlert preAlert;

    /**
     * The status entries keep the server's order; nothing here sorts them.
     */
    @SerializedName("shipment_statuses")
    private ArrayList<ShipmentStatus> shipmentStatuses;

    @SerializedName("products")
    private ArrayList<Products> products;

    @SerializedName("currency")
    private String currency;

    /**
     * Files holds one plain string per entry, not objects.
     */
    @SerializedName("files")
    private ArrayList<String> files;

    @SerializedName("charges")
    private ArrayList<ShipmentCharges> charges;

    /**
     * Holds Comments objects, each with its own user id and time.
     */
    @SerializedName("comments")
    private ArrayList<Comments> comments;

    /**
     * There are two payment fields: payment_status as text and is_paid as an int flag. They are
     * parsed independently, and nothing here keeps them in agreement.
     */
    @SerializedName("payment_status")
    private String paymentStatus;

    /**
     * The is_paid key fills an int flag that is 0 when the key is absent.
     */
    @SerializedName("is_paid")
    private int isPaid;

    @SerializedName("freight")
    private String freight;

    @SerializedName("updated_at")
    private String updatedAt;

    /**
     * The vendor_name, courier_name, courier_number and purchase_date keys are also read at top
     * level, apart from the same keys inside PreAlert. Each copy is filled only where the JSON
     * carries that key.
     */
    @SerializedName("vendor_name")
    private String vendorName;

    @SerializedName("courier_name")
    private String courierName;

    @SerializedName("courier_number")
    private String courierTrackingNo;

    @SerializedName("purchase_date")
    private String purchaseDate;

    /**
     * The receipt key fills purchaseReceipt and is kept as text.
     */
    @SerializedName("receipt")
    private String purchaseReceipt;

    /**
     * The timeslot value stays the server's text; no format is checked.
     */
    @SerializedName("timeslot")
    private String timeSlot;

    /**
     * The singular JSON key comment fills instruction, apart from the comments list above.
     */
    @SerializedName("comment")
    private String instruction;


    public int getId() {
        return id;
    }

    public String getTrackingNo() {
        return trackingNo;
    }

    public String getDate() {
        return date;
    }

    public String getExpectedDelivery() {
        return expectedDelivery;
    }

    public String getWeight() {
        return weight;
    }

    public String getWeightScale() {
        return weightScale;
    }

    public String getMode() {
        return mode;
    }

    /**
     * The id, tracking number, dates, weight fields, status, currency, payment fields, PreAlert
     * and every list except products have getters only.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * getStaus returns the status field; there is no getStatus.
     */
    public String getStaus() {
        return status;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public String getSenderStreetAddress() {
        return senderStreetAddress;
    }

    public void setSenderStreetAddress(String senderStreetAddress) {
        this.senderStreetAddress = senderStreetAddress;
    }

    public String getSenderCity() {
        return senderCity;
    }

    public void setSenderCity(String senderCity) {
        this.senderCity = senderCity;
    }

    public String getSenderState() {
        return senderState;
    }

    public void setSenderState(String senderState) {
        this.senderState = senderState;
    }

    public String getSenderCountry() {
        return senderCountry;
    }

    public void setSenderCountry(String senderCountry) {
        this.senderCountry = senderCountry;
    }

    public String getSenderCode() {
        return senderCode;
    }

    public void setSenderCode(String senderCode) {
        this.senderCode = senderCode;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.receiverPhone = receiverPhone;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public String getReceiverStreetAddress() {
        return receiverStreetAddress;
    }

    public void setReceiverStreetAddress(String receiverStreetAddress) {
        this.receiverStreetAddress = receiverStreetAddress;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public void setReceiverCity(String receiverCity) {
        this.receiverCity = receiverCity;
    }

    public String getReceiverState() {
        return receiverState;
    }

    public void setReceiverState(String receiverState) {
        this.receiverState = receiverState;
    }

    public String getReceiverCountry() {
        return receiverCountry;
    }

    public void setReceiverCountry(String receiverCountry) {
        this.receiverCountry = receiverCountry;
    }

    public String getReceiverCode() {
        return receiverCode;
    }

    public void setReceiverCode(String receiverCode) {
        this.receiverCode = receiverCode;
    }

    /**
     * Returns null when the reply had no pre_alert object, so callers need to check before reading
     * its fields.
     */
    public PreAlert getPreAlert() {
        return preAlert;
    }

    public ArrayList<ShipmentStatus> getShipmentStatuses() {
        return shipmentStatuses;
    }

    public ArrayList<Products> getProducts() {
        return products;
    }

    /**
     * Stores the caller's list itself, so later edits to that list show through getProducts.
     */
    public void setProducts(ArrayList<Products> products) {
        this.products = products;
    }

    public String getCurrency() {
        return currency;
    }

    public ArrayList<String> getFiles() {
        return files;
    }

    public ArrayList<ShipmentCharges> getCharges() {
        return charges;
    }

    public ArrayList<Comments> getComments() {
        return comments;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public int getIsPaid() {
        return isPaid;
    }

    public String getFreight() {
        return freight;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getCourierName() {
        return courierName;
    }

    public void setCourierName(String courierName) {
        this.courierName = courierName;
    }

    public String getCourierTrackingNo() {
        return courierTrackingNo;
    }

    public void setCourierTrackingNo(String courierTrackingNo) {
        this.courierTrackingNo = courierTrackingNo;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getPurchaseReceipt() {
        return purchaseReceipt;
    }

    public void setPurchaseReceipt(String purchaseReceipt) {
        this.purchaseReceipt = purchaseReceipt;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    /**
     * @description purchase information of a pre-alert
     **/
    public static class PreAlert {

        /**
         * A read-only copy of the four purchase keys as they appear inside pre_alert.
         */
        @SerializedName("vendor_name")
        private String vendorName;

        @SerializedName("courier_name")
        private String courierName;

        @SerializedName("courier_number")
        private String courierTrackingNo;

        @SerializedName("purchase_date")
        private String purchaseDate;


        public String getVendorName() {
            return vendorName;
        }

        public String getCourierName() {
            return courierName;
        }

        public String getCourierTrackingNo() {
            return courierTrackingNo;
        }

        public String getPurchaseDate() {
            return purchaseDate;
        }
    }
}
