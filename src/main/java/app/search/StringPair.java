/*
 * Declares a type constructed from a name string and a key string.
 */
package app.search;

public class StringPair {

    public StringPair(String name, String key) {
    }
}
