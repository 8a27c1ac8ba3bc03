package app.locale;

/**
 * Thrown by LocalizedStrings when no language code is set, or no language file is found for it.
 */
public class LanguageFileException extends Exception {

    public LanguageFileException(String message) {
        super(message);
    }
}
