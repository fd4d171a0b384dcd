/*
 * Gson wrapper that unpacks the branches JSON array into a list of Branches; the list is null if
 * the key is absent.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description stores arrayList for type Branches.
 **/
public class BranchArray {

    @SerializedName("branches")
    private ArrayList<Branches> branches;


    public ArrayList<Branches> getBranches() {
        return branches;
    }
}
