package t3.utils.shell.grammar.json;

import t3.utils.bson2.JsonParser2;

/**
 * Parses mongo shell JSON, such as a collection validator, into a document; the same parser as JsonParser2.
 */
public class ShellJsonParser extends JsonParser2 {
}
