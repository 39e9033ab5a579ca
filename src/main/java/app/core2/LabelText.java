package app.core2;

/**
 * A track label in one language (the language may be null).
 */
public final class LabelText {
    public static final String FIELD_LANGUAGE = Integer.toString(0, 36);
    public static final String FIELD_VALUE = Integer.toString(1, 36);

    public final String language;
    public final String value;

    public LabelText(String language, String value) {
        this.language = language;
        this.value = value;
    }
}
