package app.shared.text.util;

/**
 * Builds a string piece by piece; toString gives the text built so far.
 */
public class TextBuilder {

    public final StringBuilder builder;

    public TextBuilder(String text) {
        builder = new StringBuilder(text);
    }

    public static TextBuilder of(String text) {
        return new TextBuilder(text);
    }

    public static String concat(String... parts) {
        TextBuilder textBuilder = of("");
        for (String part : parts) {
            textBuilder.append(part);
        }
        return textBuilder.toString();
    }

    public TextBuilder append(String text) {
        builder.append(text);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
