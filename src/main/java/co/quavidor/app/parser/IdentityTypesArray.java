/*
 * Gson wrapper for a JSON object whose identityTypeList array fills one list; the accessor pair
 * reads and replaces it, and a missing key leaves null.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description stores arrayList for type IdentityTypes.
 **/
public class IdentityTypesArray {

    @SerializedName("identityTypeList")
    private ArrayList<IdentityTypes> identityTypeList;

    public ArrayList<IdentityTypes> getItentityTypeArray() {
        return identityTypeList;
    }

    public void setItentityTypeArray(ArrayList<IdentityTypes> identityTypeList) {
        this.identityTypeList = identityTypeList;
    }
}
