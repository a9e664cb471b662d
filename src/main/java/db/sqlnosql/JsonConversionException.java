/*
 * Unchecked exception without a message, thrown when text cannot be parsed as JSON.
 */
package db.sqlnosql;

public class JsonConversionException extends RuntimeException{
}
