package co.quavidor.app.utils.parser;

public class JsonParserController {

    public static IJsonParser invokeParsingk(IJsonParserGUI gui, int responseCode) {
        return new JsonParser(gui,responseCode);
    }
}
