/*
 * Reads consecutive fields from a string by moving position past each read; readWithLength reads a
 * fixed-width decimal count and then that many characters.
 */
package app.search;

import android.util.Log;

public class PrefixedStringReader {
    public static final String TAG = PrefixedStringReader.class.getSimpleName();

    public int position;
    public String text;

    public PrefixedStringReader(String s) {
        text = s;
        position = 0;
    }

    public String next() {
        return read(1);
    }

    public String read(int length) {
        String result = text.substring(position, position + length);
        position += length;

        return result;
    }

    public String readWithLength(int prefixLength) {
        try {

            // Example: on "03abcX", readWithLength(2) returns "abc" and leaves position at 5; a
            // non-numeric prefix returns "" with position already past it.
            int length = Integer.parseInt(read(prefixLength));
            String result = read(length);

            return result;

        } catch (NumberFormatException ex) {
            Log.e(TAG, "readWithLength error", ex);
        }

        return "";
    }
}
