/*
 * Holds company setup data parsed by Gson from a JSON object with roles, business, branches,
 * identity_types and variables keys. The @SerializedName strings, not the field names, must match
 * the server's keys. The getters and setters only read and replace references, and a key missing
 * from the JSON leaves its field null, not empty.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description roles,business,branches,identity types and variables will be there in this class
 **/
public class CompanyInfo {

    @SerializedName("roles")
    private Roles companyRoles;

    @SerializedName("business")
    private BusinessInfo businessInfo;

    @SerializedName("branches")
    private ArrayList<Branches> branchesList;

    /**
     * This key differs from the identityTypeList key that IdentityTypesArray reads.
     */
    @SerializedName("identity_types")
    private ArrayList<IdentityTypes> identityTypesList;

    @SerializedName("variables")
    private ArrayList<Variables> variableList;


    public Roles getCompanyRoles() {
        return companyRoles;
    }

    public void setCompanyRoles(Roles companyRoles) {
        this.companyRoles = companyRoles;
    }

    public BusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public void setBusinessInfo(BusinessInfo businessInfo) {
        this.businessInfo = businessInfo;
    }

    public ArrayList<Branches> getBranchesList() {
        return branchesList;
    }

    public void setBranchesList(ArrayList<Branches> branchesList) {
        this.branchesList = branchesList;
    }

    public ArrayList<IdentityTypes> getIdentityTypesList() {
        return identityTypesList;
    }

    public void setIdentityTypesList(ArrayList<IdentityTypes> identityTypesList) {
        this.identityTypesList = identityTypesList;
    }

    public ArrayList<Variables> getVariableList() {
        return variableList;
    }

    public void setVariableList(ArrayList<Variables> variableList) {
        this.variableList = variableList;
    }
}
