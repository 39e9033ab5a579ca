package app.sync;

/** Small string joins shared by the app's code. */
public final class TextConcat {
    private TextConcat() {}

    /** The prefix followed by the number, e.g. numbered(3, "Kanal ") is "Kanal 3". */
    public static String numbered(int number, String prefix) {
        return prefix + number;
    }

    /**
     * The name of a video encoder session state stored as ordinal + 1, e.g. stateName(2) is
     * "INITIALIZING"; 0 is "null".
     */
    public static String stateName(int state) {
        String[] names = {"null", "NOT_INITIALIZED", "INITIALIZING", "PENDING_RELEASE", "READY", "RELEASED"};
        return names[state];
    }

    /** The two strings joined. */
    public static String concat(String first, String second) {
        return first + second;
    }

    /** The three strings joined. */
    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }
}
