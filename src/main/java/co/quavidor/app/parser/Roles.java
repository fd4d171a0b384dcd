/*
 * Gson holder for the customer and driver role flags, each kept as the raw string the server sends
 * rather than as a boolean.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description which roles the company allows ("1" allowed)
 **/
public class Roles {

    @SerializedName("customer")
    private String customer;

    @SerializedName("driver")
    private String driver;


    public String getCustomer() {
        return customer;
    }

    public String getDriver() {
        return driver;
    }
}
