/*
 * Holds one shipment's tracking number, its sender and receiver blocks, products, currency, mode,
 * type, status, payment flag and freight, mapped from JSON by Gson through the SerializedName
 * keys. Every field has both a getter and a setter, so the object can also be built or edited in
 * code. It implements Serializable so it can travel inside an Intent or Bundle. That works because
 * its list is an ArrayList of Products, and Products is Serializable too.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description a shipment handed to the driver details screen
 **/
public class AssignedShipment implements Serializable {

    /**
     * The id is kept as a String here, unlike the int id of Shipments; Gson accepts either a JSON
     * number or a string for it.
     */
    @SerializedName("shipment_id")
    private String shipmentId;

    @SerializedName("tracking_no")
    private String trackingNo;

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

    /**
     * The receiver fields repeat the sender layout key for key, with the receiver_ prefix.
     */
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
     * The field name differs from the JSON key products; an absent key leaves the list null rather
     * than empty.
     */
    @SerializedName("products")
    private ArrayList<Products> productsList;

    @SerializedName("currency")
    private String currency;

    @SerializedName("mode")
    private String mode;

    @SerializedName("type")
    private String type;

    /**
     * Status is free text from the server; no value is checked here.
     */
    @SerializedName("status")
    private String status;

    /**
     * The key is_paid fills paymentStatus, an int flag that stays 0 when the key is absent.
     */
    @SerializedName("is_paid")
    private int paymentStatus;

    /**
     * Freight is a String, so it keeps whatever text the server sends, and any arithmetic on it
     * needs parsing first.
     */
    @SerializedName("freight")
    private String freight;


    public String getShipmentId() {
        return shipmentId;
    }

    /**
     * The setters let a caller fill the object by hand before passing it on; Gson itself writes
     * the fields directly through reflection, not through these methods.
     */
    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getTrackingNo() {
        return trackingNo;
    }

    public void setTrackingNo(String trackingNo) {
        this.trackingNo = trackingNo;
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

    public ArrayList<Products> getProductsList() {
        return productsList;
    }

    /**
     * Stores the given list reference itself, so later changes made by the caller show through
     * getProductsList.
     */
    public void setProductsList(ArrayList<Products> productsList) {
        this.productsList = productsList;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(int paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getFreight() {
        return freight;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }
}
