/*
 * Static wrappers over one private SharedPreferences file for strings, booleans, ints, longs and
 * Gson-serialised objects. Each write opens a fresh editor and commits it synchronously. Each read
 * returns the given default when the key is absent.
 */
package co.quavidor.app.utils.parser;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class SharedPreferenceClass {

    /**
     * The file name; changing it leaves earlier saved values behind in the old file.
     */
    public static final String PREF_NAME = "VoucherDeal";
    public static final int MODE = Context.MODE_PRIVATE;


    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    public static boolean readPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static String readLang(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * Reads the stored JSON text, or defaultValue, and deserialises it with Gson. defaultValue
     * must therefore be valid JSON for type, and a null or empty string gives null.
     */
    public static <T> T readLangArray(Context context, String key, String defaultValue, Class<T> type) {
        String temp = getPreferences(context).getString(key, defaultValue);
        Gson gSon = new Gson();
        return gSon.fromJson(temp, type);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void writeLang(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    /**
     * Serialises value to a JSON string, to be read back with readLangArray using the same class.
     */
    public static <T, K> void writeLangArray(Context context, String key, T value) {
        Gson gson = new Gson();
        String org = gson.toJson(value);
        getEditor(context).putString(key, org).commit();
    }

    public static void writeSharedString(Context context, String key, String value) {
        getEditor(context).putString(key, value).commit();
    }

    public static String readSharedString(Context context, String key, String defValue) {

        return getPreferences(context).getString(key, defValue);
    }

    /**
     * putLong unboxes value, so a null Long throws NullPointerException.
     */
    public static void writeSharedLong(Context context, String key, Long value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static long readSharedLong(Context context, String key, Long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static void writeSharedBoolean(Context context, String key, boolean value) {
        getEditor(context).putBoolean(key, value).commit();
    }

    public static boolean readSharedBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void writeSharedInt(Context context, String key, int value) {
        getEditor(context).putInt(key, value).commit();
    }

    public static int readSharedInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    /**
     * The int is stored as a long, so this key must be read with readSharedIntdata; getInt on it
     * would throw ClassCastException.
     */
    public static void writeSharedIntdata(Context context, String key, int value) {
        getEditor(context).putLong(key, value).commit();
    }

    public static long readSharedIntdata(Context context, String key, int defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

}
