package co.quavidor.app.utils.parser;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonParser implements IJsonParser {

    private IJsonParserGUI mParserResultGui;
    private int responseCode;

    public JsonParser(IJsonParserGUI mParserResultGui, int responseCode) {
        this.mParserResultGui = mParserResultGui;
        this.responseCode = responseCode;
    }

    @Override
    public <T> void parseJson(String jsonResponse,
                              Class<T> jsonType) {

        try {
            Gson gson = new Gson();
            T obj = gson.fromJson(jsonResponse, jsonType);
            mParserResultGui.onParsingResult(obj, responseCode);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            mParserResultGui.onParsingResult(null, responseCode);
        }
    }
}
