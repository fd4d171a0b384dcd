package co.quavidor.app.network;

/**
 * @description This is the gateway to Networkcommunicator
 */
public class NetworkController {

    /**
     * @param requestInterface This is the interface object
     * @param requestCode The request code
     * @return An object of Network communicator
     * @description This will pass to Networkcommunicator
     */
    public static synchronized INetworkCommunicator invokeNetwork(INetworkGUI requestInterface,int requestCode) {
        return new NetworkCommunicator(requestInterface,requestCode);
    }

}
