/*
 * Runs as a started, unbound background service that asks the GPS provider for fixes and posts
 * each one, with the stored access token, through NetworkController. onCreate checks the
 * fine-location grant and only then registers the service itself as the listener; onDestroy
 * unregisters it. Each fix goes from onLocationChanged to callNetwork with apiType 1, and on to a
 * POST tagged "location". Both network callbacks only log the outcome.
 */
package co.quavidor.app.gpstracker;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import co.quavidor.app.network.INetworkGUI;
import co.quavidor.app.network.NetworkController;

import com.android.volley.Request;
import java.util.HashMap;

/**
 * Location tracking: while it runs, every GPS fix is sent to the server with the user's token.
 * Started and stopped by the track_location switch of the home screens; stopped at logout.
 */
public class TrackerService extends Service implements LocationListener, INetworkGUI {
    private static final String TAG = "TrackerService";
    // a fix at most every 30 seconds, after a move of 10 metres
    private static final long minTime = 30000;
    private static final float minDistance = 10;

    /**
     * Stays null when onCreate stops early for lack of permission, which is why onDestroy tests it
     * before removing updates.
     */
    private LocationManager locationManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Checked first because requesting GPS updates without the fine-location grant throws a
        // SecurityException; stopSelf then ends the service instead of leaving it idle.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Registers this service as the listener on the calling main thread, and takes fixes only
        // from the GPS provider.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; onCreate then runs again and
        // registers for updates anew.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        SharedPreferences preferences = getSharedPreferences("waybill", MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        // A missing token falls back to an empty string, so the fix is still posted.
        params.put("accessToken", preferences.getString("access_token", ""));
        params.put("latitude", "" + location.getLatitude());
        params.put("longitude", "" + location.getLongitude());
        callNetwork(params, false, 1, false);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void callNetwork(HashMap<String, String> params, boolean isCancellable, int apiType, boolean showProgress) {
        // Only apiType 1, the value onLocationChanged passes, sends anything; any other type is
        // ignored.
        if (apiType == 1) {
            NetworkController.invokeNetwork(TrackerService.this, apiType).request("https://app.quavidor.co/api/account/location", Request.Method.POST, "location", params);
        }
    }

    @Override
    public void netowrkCallback(String response, int requestCode, int statusCode) {
        Log.d(TAG, "location sent");
    }

    @Override
    public void netowrkErrorCallback(String response, int statusCode) {
        Log.d(TAG, "location not sent: " + statusCode);
    }
}
