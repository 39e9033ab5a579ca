package app.sync;

/** Small string joins shared by the app's code. */
public final class TextConcat {
    private TextConcat() {}

    /** The prefix followed by the number, e.g. numbered(3, "Kanal ") is "Kanal 3". */
    public static String numbered(int number, String prefix) {
        return prefix + number;
    }
}
