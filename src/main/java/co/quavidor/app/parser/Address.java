/*
 * Gson data holder for one address-book entry. Each field is filled from the JSON key in its
 * annotation, and the class offers only getters, with no setters. The default mark is kept as an
 * int flag rather than a boolean.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description an address of the user's address book
 **/
public class Address {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("phone")
    private String phone;

    /**
     * The JSON key is street_address, though the field and getter say streetName.
     */
    @SerializedName("street_address")
    private String streetName;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("country")
    private String country;

    @SerializedName("code")
    private String code;

    /**
     * An absent is_default key leaves 0.
     */
    @SerializedName("is_default")
    private int isDefault;


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getStreetName() {
        return streetName;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getCode() {
        return code;
    }

    public int getIsDefault() {
        return isDefault;
    }
}
