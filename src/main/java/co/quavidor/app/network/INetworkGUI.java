package co.quavidor.app.network;

import java.util.HashMap;

/**
 * @description This is the interface for network calls,success and error callbacks
 */
public interface INetworkGUI {


    /**
     * @param postValues values
     * @param isCancellable This is for cancelling the progressdialog
     * @param requestCode The request code
     * @param showDialog the boolean to show the progressdailog
     * @description This will pass to Networkcommunicator
     */
    void callNetwork(HashMap<String, String> postValues, boolean isCancellable, int requestCode,
                     boolean showDialog);

    /**
     * @param response the response string
     * @param requestCode the request code for differentiating the call
     * @param statusCode statuscode of the response
     * @description this will call when we get the success code
     */
    void netowrkCallback(String response,int requestCode,int statusCode);

    /**
     * @param response the response string
     * @param statusCode statuscode of the response
     * @description this will call when we get the error
     */
    void netowrkErrorCallback(String response,int statusCode);

}
