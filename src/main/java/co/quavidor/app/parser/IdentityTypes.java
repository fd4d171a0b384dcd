package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description an identity type the company accepts
 **/
public class IdentityTypes {

    @SerializedName("name")
    private String name;


    public String getName() {
        return name;
    }
}
