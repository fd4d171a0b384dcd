/*
 * Static helpers that turn JSON fields and plain strings into display values, mapping null and the
 * literal text "null" to an empty string or to a caller's default.
 */
package co.quavidor.app.utils.parser;

import org.json.JSONObject;

public class Format {

    /**
     * Missing tags and any exception from get return defaultValue, while a JSON null returns "".
     * Example: in {"a":null}, tag "a" gives "" and tag "b" gives defaultValue.
     */
    public static String check(JSONObject intput, String tag, String defaultValue) {
        try {
            if (intput.get(tag).toString() == null)
                return "";
            else {
                if (intput.get(tag).toString().equals("null")) {
                    return "";
                }
                return intput.get(tag).toString();
            }
        }catch(Exception e)
        {
            return defaultValue;
        }
    }
    public static String checkNull(String input){
        try {
            if (input == null)
                return "";
            else {
                if(input.equals("null"))
                {
                    return "";
                }
                return input;
            }
        }catch (Exception e)
        {
            return "";
        }
    }

    /**
     * Returns defaultValue only when object is null; otherwise returns object itself.
     */
    public static <T> T checkNull(T object, T defaultValue) {
        if (object == null)
            return defaultValue;
        else {
            return object;
        }
    }
}
