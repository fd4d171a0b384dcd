/*
 * Contract for turning a JSON string into an instance of a given class.
 */
package co.quavidor.app.utils.parser;

public interface IJsonParser {

    public <T> void parseJson(String jsonResponse,
                              Class<T> jsonType);

}
