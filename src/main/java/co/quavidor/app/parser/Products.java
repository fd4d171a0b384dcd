/*
 * Gson holder for one product line of a shipment. It is Serializable so it can travel inside the
 * serializable AssignedShipment.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @description a product of a shipment
 **/
public class Products implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    /**
     * Weight, price, tax and total are strings, so any sum needs parsing; only id and quantity are
     * ints.
     */
    @SerializedName("weight")
    private String weight;

    @SerializedName("quantity")
    private int quantity;

    @SerializedName("price")
    private String price;

    @SerializedName("tax")
    private String tax;

    @SerializedName("total")
    private String total;


    /**
     * The id has no setter, so it can only come from JSON, and a product built in code keeps 0.
     */
    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Quantity is an int, so a fractional quantity in the JSON cannot be held here.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
