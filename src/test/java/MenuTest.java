/*
 * Walks the Options list that the left soft key opens from the logo. Select opens one of its items
 * as an InfoForm, and Back goes first to the list and then to the logo. Every test ends back at
 * the logo so the next one can open the list again.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void startMidlet() {
        MidletHost.start();
    }

    private static List openOptions() {
        MidletHost.key(MidletHost.LEFT_SOFT);
        // The list shows on the host's own schedule, so the screen is polled for rather than read
        // at once.
        return (List) MidletHost.waitForScreen(Centipede.MainMenu.class);
    }

    private static Form openItem(int index) {
        List options = openOptions();
        // The item is selected and then Select is fired. Index 0 is the score table, and indexes 1
        // to 3 are the text screens in the order of the titles below.
        options.setSelectedIndex(index, true);
        MidletHost.command(Labels.selectLabel);
        return (Form) MidletHost.waitForScreen(Centipede.InfoForm.class);
    }

    @Test
    public void optionsListOpensFromTheLogoAndBackReturns() {
        List options = openOptions();
        assertEquals(Labels.optionsLabel, options.getTitle());
        // There are five items; at the logo the last is Quit Game, where in play PlayTest finds
        // Quit to Menu.
        assertEquals(5, options.size());
        assertEquals(Labels.hiScoresLabel, options.getString(0));
        assertEquals(Labels.creditsLabel, options.getString(3));
        assertEquals(Labels.quitGameLabel, options.getString(4));
        MidletHost.command(Labels.backLabel);
        MidletHost.waitForLogo();
        assertEquals(Centipede.STATE_SPLASH, Centipede.state);
    }

    @Test
    public void hiScoresScreenListsTheTenEntries() {
        Form scores = openItem(0);
        assertEquals(Labels.hiScoresLabel, scores.getTitle());
        String[] rows = MidletHost.rows(scores);
        assertEquals(10, rows.length);
        // MidletHost.rows trims each row and collapses its spaces, so a padded row compares as
        // "01. 1000 AGB".
        assertEquals("01. 1000 AGB", rows[0]);
        assertEquals("02. 905 GHL", rows[1]);
        assertEquals("10. 145 PET", rows[9]);
        MidletHost.backToLogo();
    }

    @Test
    public void textScreensShowTheirLabels() {
        String[] titles = {Labels.instructionsLabel, Labels.controlsLabel, Labels.creditsLabel};
        String[] texts = {Labels.instructionsText, Labels.controlsText, Labels.aboutText};
        for (int i = 0; i < 3; i++) {
            // Item i + 1 is expected to open titles[i] with texts[i].
            Form screen = openItem(i + 1);
            assertEquals(titles[i], screen.getTitle());
            assertEquals(texts[i], MidletHost.text(screen));
            MidletHost.backToLogo();
        }
    }
}
