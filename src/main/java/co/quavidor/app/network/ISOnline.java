package co.quavidor.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class Description: Class will provide an instance to Connectivity manager and will return the
 * return the network availability status.
 */
public class ISOnline {

    private static ISOnline isOnline = new ISOnline();
    ConnectivityManager  connectivityManager;
    boolean bConnect = false;
    static Context context;

    public static ISOnline getInstance(Context context) {
        ISOnline.context = context;
        return isOnline;
    }

    /**
     * @param con Context
     * @return boolean true if internet connection is there else return false
     */
    public boolean isOnline(final Context con) {
        try {
            connectivityManager =
                    (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            bConnect = networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bConnect;
    }
}
