/*
 * Gson holder for a reply carrying only status and message strings, with no data payload; each
 * stays null if absent.
 */
package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description reply of the forgot password call
 **/
public class ForgotPasswordResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;


    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
