/*
 * Gson holder for the business's name, email, type and currency as plain strings, read-only after
 * parsing. Any absent key stays null.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description name, e-mail, type and currency of the business
 **/
public class BusinessInfo {

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("type")
    private String type;

    @SerializedName("currency")
    private String currency;


    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }
}
