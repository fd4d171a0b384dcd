package co.quavidor.app.parser;

import com.google.gson.annotations.SerializedName;

/**
 * @description reply of the login call: status, message and the access token
 **/
public class LoginResponse {

    @SerializedName("status")
    private String status;

    @SerializedName("message")
    private String message;

    @SerializedName("access_token")
    private String accessToken;


    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
