/*
 * Maps the account details reply through Gson. The top level carries status and message plus a
 * data object, whose user member holds the profile fields, the address list and several counts.
 * Callers go getData, then getUser, then the field getters. Data or user is null when the reply
 * leaves that key out, so each step needs a null check before the next. The classes have no
 * setters, so values come only from parsing.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * @description reply of the account details call
 **/
public class UserDetailsResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("data")
    private Data data;


    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Data getData() {
        return data;
    }

    /**
     * @description data of the account details: the user
     **/
    public static class Data {

        @SerializedName("user")
        private User user;


        public User getUser() {
            return user;
        }
    }

    /**
     * @description the user with its addresses and counts
     **/
    public static class User {

        @SerializedName("id")
        private int id;

        @SerializedName("title")
        private String title;

        @SerializedName("firstname")
        private String firstName;

        @SerializedName("lastname")
        private String lastName;

        @SerializedName("email")
        private String email;

        @SerializedName("phone")
        private String phoneNo;

        @SerializedName("identity_type")
        private String identityType;

        @SerializedName("identity_no")
        private String identityNo;

        @SerializedName("avatar")
        private String avatar;

        @SerializedName("role")
        private String role;

        /**
         * Gson builds User through its no-argument constructor, so this starts as an empty list. A
         * reply without an addresses key therefore yields an empty list instead of null, but an
         * explicit null in the reply still sets the field to null.
         */
        @SerializedName("addresses")
        private ArrayList<Address> addresses = new ArrayList<>();

        /**
         * These counts are plain ints, so a missing key reads as 0 and can't be told apart from a
         * real count of zero.
         */
        @SerializedName("runsheets")
        private int runsheets;

        @SerializedName("assigned_shipments")
        private int assignedShipments;

        @SerializedName("shipments")
        private int shipments;

        @SerializedName("due")
        private int due;

        @SerializedName("notifications")
        private int notifications;


        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getEmail() {
            return email;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public String getIdentityType() {
            return identityType;
        }

        public String getIdentityNo() {
            return identityNo;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getRole() {
            return role;
        }

        /**
         * Returns the held list itself, so changes made through it alter this object's addresses.
         */
        public ArrayList<Address> getAddresses() {
            return addresses;
        }

        public int getRunsheets() {
            return runsheets;
        }

        public int getAssignedShipments() {
            return assignedShipments;
        }

        public int getShipments() {
            return shipments;
        }

        public int getDue() {
            return due;
        }

        public int getNotifications() {
            return notifications;
        }
    }
}
