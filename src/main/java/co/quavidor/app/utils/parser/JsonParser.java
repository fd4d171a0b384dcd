/*
 * Parses JSON with Gson into the requested class and hands the result to the GUI callback with the
 * request code stored at construction. A JsonSyntaxException is logged and reported as a null
 * result.
 */
package co.quavidor.app.utils.parser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonParser implements IJsonParser {

    private IJsonParserGUI mParserResultGui;
    private int requestCode;

    public JsonParser(IJsonParserGUI mParserResultGui, int requestCode) {
        this.mParserResultGui = mParserResultGui;
        this.requestCode = requestCode;
    }

    @Override
    public <T> void parseJson(String jsonResponse,
                              Class<T> jsonType) {

        try {
            Gson gson = new Gson();
            // Gson returns null for empty input, so the callback can also receive null here
            // without an exception.
            T obj = gson.fromJson(jsonResponse, jsonType);
            mParserResultGui.onParsingResult(obj, requestCode);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            mParserResultGui.onParsingResult(null, requestCode);
        }
    }
}
