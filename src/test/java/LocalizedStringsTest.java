/*
 * Checks how LocalizedStrings picks and reads a language file. A code with a region falls back to
 * the file of its language, and an unknown code or no locale gives the defaults passed to
 * getString. The file format keeps '=' and '#' inside values, yields a two-line value, reads a
 * last line with no newline, and does not treat a comment line as a key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import app.locale.LocalizedStrings;

public class LocalizedStringsTest {

    @After
    public void clearLanguageCode() {
        // The language code is static, so it is reset to null after each test;
        // theDeviceLocaleChoosesTheFile needs it unset to fall through to microedition.locale.
        LocalizedStrings.setLanguageCode(null);
    }

    @Test
    public void readsTheFileOfTheLanguageFallingBackFromTheRegion() {
        LocalizedStrings.setLanguageCode("xx-YY");
        LocalizedStrings strings = new LocalizedStrings();
        assertEquals("Retour", strings.getString("key0", "Back"));
        assertEquals("a=b", strings.getString("equation", null));
        assertEquals("a#b", strings.getString("hash", null));
        assertEquals("first\nsecond", strings.getString("twoLines", null));
        assertEquals("no newline", strings.getString("last", null));
        assertEquals("Select", strings.getString("key1", "Select"));
        assertEquals("default", strings.getString("# comment line", "default"));
    }

    @Test
    public void aMissingFileGivesTheDefaults() {
        LocalizedStrings.setLanguageCode("zz-ZZ");
        assertEquals("Back", new LocalizedStrings().getString("key0", "Back"));
    }

    @Test
    public void theDeviceLocaleChoosesTheFile() {
        String locale = System.getProperty("microedition.locale");
        System.setProperty("microedition.locale", "xx");
        try {
            assertEquals("Retour", new LocalizedStrings().getString("key0", "Back"));
            // With no locale property at all, the defaults come back.
            System.clearProperty("microedition.locale");
            assertEquals("Back", new LocalizedStrings().getString("key0", "Back"));
        } finally {
            // Restores the build's locale for the tests that run later in the same JVM.
            System.setProperty("microedition.locale", locale);
        }
    }
}
