/*
 * Receives raw JSON to parse, then later receives the parsed object with its request code.
 */
package co.quavidor.app.utils.parser;

public interface IJsonParserGUI {

    public void parseJson(String jsonString, int responseId);

    public <T> void onParsingResult(T jsonResponse, int requestCode);

}
