/*
 * Checks start-up. By the time the logo is shown, the splash must have passed through phases 1, 2
 * and 3 as recorded by MidletHost.waitForLogo. A default table of ten scores, 1000 at the top down
 * to 145, must also be in memory and in record 1 of the record store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashImagesThenLogoAndDefaultScoreTable() throws Exception {
        MidletHost.start();
        // The constructor leaves the canvas at the logo phase before showSplash runs 1, 2, 3.
        assertTrue(MidletHost.phasesSeen.toString().endsWith("123"));
        assertSame(Centipede.splashCanvas, Centipede.display.getCurrent());
        assertEquals(1000, Centipede.splashCanvas.readScore(0));
        assertEquals(145, Centipede.splashCanvas.readScore(9));
        RecordStore store = RecordStore.openRecordStore(SplashCanvas.RECORD_STORE_NAME, false);
        // The table is read as raw bytes. Each entry is ten bytes at offset index * 10, so entry 1
        // starts at byte 10 and entry 9 at byte 90.
        byte[] table = store.getRecord(1);
        store.closeRecordStore();
        assertEquals("AGB0001000", new String(table, 0, 10));
        assertEquals("GHL0000905", new String(table, 10, 10));
        assertEquals("PET0000145", new String(table, 90, 10));
    }
}
