/*
 * Gson holder for one notification's message and its created_at time, which stays an unparsed
 * string in createdDate.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description a notification of the user
 **/
public class Notifications {

    @SerializedName("message")
    private String message;

    @SerializedName("created_at")
    private String createdDate;


    public String getMessage() {
        return message;
    }

    public String getCreatedDate() {
        return createdDate;
    }
}
