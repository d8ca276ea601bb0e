package app.search;

public class StringPair {

    public StringPair(String single, String double_) {
    }
}
