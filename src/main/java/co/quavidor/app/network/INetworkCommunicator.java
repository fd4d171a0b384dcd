package co.quavidor.app.network;

import java.util.HashMap;

/**
 * @description This is the interface class for the Networkcommunicator
 */
public interface INetworkCommunicator {

    /**
     * @param serviceAddress the server address
     * @param method the HTTP method, a Request.Method value
     * @param TAG the TAG which will be used to cancel the request
     * @param postValues values
     */
    void request(String serviceAddress, int method,
                 String TAG, HashMap<String,String> postValues);

    /**
     * @param requestTag the tag of the requests to cancel
     */
    void cancelRequest(String requestTag);

}
