package app.locale;

/**
 * Thrown by LocalizedStrings when no language file can be found for the current language code.
 */
public class Labels extends Exception {

    public Labels(String message) {
        super(message);
    }
}
