/*
 * Gson holder for one branch entry that reads only the firstname and lastname keys; Gson ignores
 * any other keys in the JSON.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description a branch of the company
 **/
public class Branches {

    @SerializedName("firstname")
    private String firstName;

    @SerializedName("lastname")
    private String lastName;


    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
