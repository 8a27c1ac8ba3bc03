/*
 * Covers naming a high score and storing it. Quitting a game through the in-game menu with a
 * qualifying score opens HighScoreForm. The form shows the new score between its neighbours, and
 * Done writes the name and score into splash.scoreData. Entries there are fixed ENTRY_SIZE blocks
 * of a three-character name and a seven-digit zero-padded score, such as "ZZ 0000950", and the
 * same bytes go to record 1 of the record store.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class NameEntryTest {

    private static Centipede midlet;
    private static CentipedeCanvas game;
    private static SplashCanvas splash;

    @BeforeClass
    public static void startMidlet() {
        midlet = MidletHost.start();
        game = Centipede.gameCanvas;
        splash = Centipede.splashCanvas;
    }

    private static String entry(int index) {
        // Entry index starts at byte index * ENTRY_SIZE; with the 10-byte entries seen here, index
        // 9 starts at byte 90.
        return new String(splash.scoreData, index * SplashCanvas.ENTRY_SIZE, SplashCanvas.ENTRY_SIZE);
    }

    /**
     * The name field is the form's last item.
     */
    private static void typeAndConfirm(Form form, String name) {
        ((TextField) form.get(form.size() - 1)).setString(name);
        MidletHost.command(form, Labels.doneLabel);
    }

    @Test
    public void aQualifyingScoreIsNamedSavedAndListed() throws Exception {
        MidletHost.startGame();
        game.score = 950;
        MidletHost.key(MidletHost.LEFT_SOFT);
        List menu = (List) MidletHost.waitForScreen(Centipede.MainMenu.class);
        // Item 4 in play is Quit to Menu, which leads to name entry because the score of 950
        // qualifies.
        menu.setSelectedIndex(4, true);
        MidletHost.command(Labels.selectLabel);

        Form form = (Form) MidletHost.waitForScreen(Centipede.HighScoreForm.class);
        assertEquals(Labels.enterNameLabel, form.getTitle());
        String[] rows = MidletHost.rows(form);
        // A score of 950 takes rank 2, so the form shows rank 1 above it, the nameless new row,
        // and the old rank 2 pushed down to rank 3.
        assertEquals(3, rows.length);
        assertEquals("1. 1000 AGB", rows[0]);
        assertEquals("2. 950", rows[1]);
        assertEquals("3. 905 GHL", rows[2]);
        typeAndConfirm(form, "ZZ");
        MidletHost.waitForLogo();

        // A two-letter name is padded to three characters, and the entries from index 1 shift down
        // one place, so 905 now sits at index 2.
        assertEquals("ZZ 0000950", entry(1));
        assertEquals("GHL0000905", entry(2));
        assertEquals("MOR0000240", entry(9));
        RecordStore store = RecordStore.openRecordStore(SplashCanvas.RECORD_STORE_NAME, false);
        // Record 1 must hold exactly the bytes of scoreData.
        assertEquals(new String(splash.scoreData), new String(store.getRecord(1)));
        store.closeRecordStore();

        MidletHost.key(MidletHost.LEFT_SOFT);
        MidletHost.waitForScreen(Centipede.MainMenu.class);
        MidletHost.command(Labels.selectLabel);
        String[] listed = MidletHost.rows((Form) MidletHost.waitForScreen(Centipede.InfoForm.class));
        // The score table now lists the saved entry at rank 2.
        assertEquals("02. 950 ZZ", listed[1]);
        MidletHost.backToLogo();
    }

    @Test
    public void theFirstAndLastSlotsShowTheTwoRowsBesideThem() {
        // Five points above the top score take index 0, so the form shows the new score first and
        // the two old top entries beneath it as ranks 2 and 3.
        game.score = splash.readScore(0) + 5;
        game.qualifiesForHighScore();
        assertEquals(0, game.highScoreIndex);
        String[] rows = MidletHost.rows(midlet.new HighScoreForm());
        assertEquals("1. " + game.score, rows[0]);
        assertEquals("2. " + splash.readScore(0) + " " + entry(0).substring(0, 3).trim(), rows[1]);
        assertEquals("3. " + splash.readScore(1) + " " + entry(1).substring(0, 3).trim(), rows[2]);

        // A score equal to the tenth one takes index 9, so the form shows ranks 8 and 9 above the
        // new rank 10.
        game.score = splash.readScore(9);
        game.qualifiesForHighScore();
        assertEquals(9, game.highScoreIndex);
        Form last = midlet.new HighScoreForm();
        rows = MidletHost.rows(last);
        assertEquals("8. " + splash.readScore(7) + " " + entry(7).substring(0, 3).trim(), rows[0]);
        assertEquals("9. " + splash.readScore(8) + " " + entry(8).substring(0, 3).trim(), rows[1]);
        assertEquals("10. " + game.score, rows[2]);

        String eighth = entry(8);
        // An empty name is stored as three spaces. The score goes into slot 9 and slot 8 is left
        // untouched.
        typeAndConfirm(last, "");
        assertEquals("   " + entry(9).substring(3), entry(9));
        assertEquals(game.score, splash.readScore(9));
        assertEquals(eighth, entry(8));
    }
}
