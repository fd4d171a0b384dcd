/*
 * Factory that wraps a GUI callback and a request code in a new JsonParser.
 */
package co.quavidor.app.utils.parser;

public class JsonParserController {

    public static IJsonParser invokeParsingk(IJsonParserGUI gui, int requestCode) {
        return new JsonParser(gui,requestCode);
    }
}
