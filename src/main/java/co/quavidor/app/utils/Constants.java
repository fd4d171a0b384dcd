package co.quavidor.app.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import co.quavidor.app.SplashActivity;
import co.quavidor.app.gpstracker.TrackerService;

import java.text.SimpleDateFormat;

/**
 * Class Description: values and helpers shared by the screens.
 */
public class Constants {

    // storage read and write, asked before a file or an image is picked
    public static final String[] PERMISSIONS_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // format of the server's dates, also used for the dates sent to it
    public static final SimpleDateFormat dateInputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final String fontregular = "fonts/regular.ttf";
    public static final String fontBold = "fonts/bold.ttf";

    // the file types that can be uploaded: images and PDF
    private static final String[] uploadExtensions = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".pdf"};

    /**
     * Stops the tracker if it runs, wipes all cached data including the access token, then opens
     * the splash screen with CLEAR_TOP.
     */
    public static void doMobileLogout(Context context) {
        if (isServiceRunning(context, TrackerService.class)) {
            context.stopService(new Intent(context, TrackerService.class));
        }

        SharedPreferences prefs = context.getSharedPreferences("waybill", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();

        Intent intentMob = new Intent(context, SplashActivity.class);
        intentMob.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intentMob);
    }

    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param path absolute path of a file
     * @return true if the file is of a type that can be uploaded
     */
    public static boolean validateFile(String path) {
        String name = path.toLowerCase();
        for (String extension : uploadExtensions) {
            if (name.endsWith(extension))
                return true;
        }
        return false;
    }
}
