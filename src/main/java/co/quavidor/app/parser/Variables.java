package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description a choice list of the company: its name and its values
 **/
public class Variables {

    @SerializedName("name")
    private String name;

    @SerializedName("values")
    private ArrayList<String> values;


    public String getName() {
        return name;
    }

    public ArrayList<String> getValues() {
        return values;
    }
}
