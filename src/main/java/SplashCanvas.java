/*
 * Draws the start-up screens on a full-screen canvas and keeps the ten-entry high-score table. The
 * first showSplash shows two timed image screens before the logo screen, and leaving the first one
 * loads the table from a record store; later calls go straight to the logo. On the logo screen the
 * soft keys end the phase loop and pick the next game state. The table lives in scoreData as
 * fixed-width text entries that readScore and writeScore convert, and insertScore shifts entries
 * down, writes the new one and saves the whole buffer back to record 1.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SplashCanvas extends FullCanvas
{


    // Splash screen phases:
    public final int PHASE_NONE = 0;
    public final int PHASE_PUBLISHER = 1;
    public final int PHASE_LICENSOR = 2;
    public final int PHASE_LOGO = 3;

    /**
     * Ends the loop in showSplash when it reaches PHASE_NONE, and also chooses which screen paint
     * draws.
     */
    public int phase;

    public Image publisherImage;
    public Image licensorImage;
    public Image logoImage;
    public Image optionsImage;
    public Image playImage;

    /**
     * While set, keyPressed ignores keys; keyReleased always clears it.
     */
    public boolean keyBusy;
    /**
     * The logo screen draws only while this is set, and paint then clears it. Repeated repaint
     * calls from the showSplash loop therefore leave the logo screen untouched until something
     * sets the flag again.
     */
    public boolean repaintNeeded;
    /**
     * Only the first splash shows the two timed screens and loads the scores.
     */
    public boolean firstRun;

    /**
     * Durations in milliseconds of the first and second timed screens, compared with the time
     * elapsed since phaseStart.
     */
    public final int phaseOneMillis;
    public final int phaseTwoMillis;
    public long phaseStart;

    // Each entry: 3 name bytes followed by 7 ASCII score digits.
    public byte[] scoreData;

    public static final int NAME_LENGTH = 3;
    public static final int SCORE_DIGITS = 7;

    public static final int MAX_ENTRIES = 10;

    /**
     * 10 bytes per entry and 100 for the whole table, stored as a single record.
     */
    public static final int ENTRY_SIZE = NAME_LENGTH + SCORE_DIGITS;

    public static final int RECORD_SIZE = MAX_ENTRIES * ENTRY_SIZE;

    public static final String RECORD_STORE_NAME = "_Centipede_HS";

    /**
     * Filled by the name form; only the first nameLength characters go into the table.
     */
    public char[] nameChars;
    public int nameLength;

    public int screenWidth;
    public int screenHeight;


    public SplashCanvas() {
        phase = PHASE_LOGO;
        phaseOneMillis = 2000;
        phaseTwoMillis = 4000;

        publisherImage = null;
        licensorImage = null;
        logoImage = null;
        optionsImage = null;
        playImage = null;

        keyBusy = false;
        repaintNeeded = true;
        firstRun = true;

        scoreData = null;
        nameChars = null;
        nameLength = 0;

        screenWidth = getWidth();
        screenHeight = getHeight();
        nameChars = new char[NAME_LENGTH];

        loadGameImages();
        loadLogo();
    }


    public void loadGameImages() {
        try {
            // Displays with more than two colours get the colour images. An IOException leaves the
            // image fields as they were.
            if (Centipede.display.numColors() > 2) {
                publisherImage = Image.createImage("/colour/ifone.png");
                licensorImage = Image.createImage("/colour/atari.png");
            } else {
                publisherImage = Image.createImage("/ifone.png");
                licensorImage = Image.createImage("/atari.png");
            }
        } catch (IOException e) {
        }
    }

    public void releaseImages() {
        publisherImage = null;
        licensorImage = null;
    }


    public void loadLogo() {
        try {
            if (Centipede.display.numColors() > 2) {
                logoImage = Image.createImage("/colour/logo.png");
            } else {
                logoImage = Image.createImage("/logo.png");
            }
            optionsImage = Image.createImage("/options.png");
            playImage = Image.createImage("/play.png");
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the game thread and returns only when a soft key on the logo screen sets PHASE_NONE.
     * On the first call the publisher screen shows for just over 2 s and the licensor screen for
     * just over 4 s.
     */
    public void showSplash() {
        Centipede.display.setCurrent(this);
        repaintNeeded = true;
        phaseStart = System.currentTimeMillis();
        phase = PHASE_LOGO;
        if (firstRun) {
            phase = PHASE_PUBLISHER;
            firstRun = false;
        }

        while (phase != PHASE_NONE) {

            if (phase == PHASE_PUBLISHER) {
                if (System.currentTimeMillis() - phaseStart > phaseOneMillis) {
                    phaseStart = System.currentTimeMillis();
                    phase = PHASE_LICENSOR;
                    // Loads the table once, as the second screen starts, so it is ready before the
                    // logo screen lets the player reach the menu or a game.
                    loadScores();
                }
            } else if (phase == PHASE_LICENSOR) {
                if (System.currentTimeMillis() - phaseStart > phaseTwoMillis) {
                    phaseStart = System.currentTimeMillis();
                    phase = PHASE_LOGO;
                }
            }
            repaint();
            // A pause between repaints: MicroEmulator's event dispatcher can throw on a paint
            // event queued while it takes the last one, and a flat-out loop meets that race
            // often enough to end the game thread.
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
    }

    public void paint(Graphics g) {

        if (phase == PHASE_PUBLISHER) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(publisherImage, screenWidth / 2 - publisherImage.getWidth() / 2, screenHeight / 2 - publisherImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else if (phase == PHASE_LICENSOR) {
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(licensorImage, screenWidth / 2 - licensorImage.getWidth() / 2, screenHeight / 2 - licensorImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
        } else if (phase == PHASE_LOGO) {
            if (repaintNeeded) {
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(logoImage, screenWidth / 2 - logoImage.getWidth() / 2, screenHeight / 2 - logoImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                // Options sits at the bottom left and play at the bottom right, matching the soft
                // keys that keyPressed maps to the menu and to play.
                g.drawImage(optionsImage, 0, screenHeight - playImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                g.drawImage(playImage, screenWidth - playImage.getWidth(), screenHeight - 1 - playImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                repaintNeeded = false;
            }
        }
    }

    private void drawText(String s, int x, int y, Graphics g) {
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void keyPressed(int keyCode) {
        if (keyBusy) {
            return;
        }
        int gameKey = 0;
        try {
            gameKey = getGameAction(keyCode);
            if (phase == PHASE_LOGO) {
                // right soft key starts the game, left soft key opens the menu
                if (keyCode == -7) {
                    phase = PHASE_NONE;
                    Centipede.state = Centipede.STATE_PLAY;
                } else if (keyCode == -6) {
                    phase = PHASE_NONE;
                    Centipede.state = Centipede.STATE_MENU;
                }
            }
        } catch (Exception ex) {
        }
    }

    public void keyReleased(int keyCode) {
        keyBusy = false;
    }


    /**
     * Reads record 1 into a fresh 100-byte buffer. If the store does not exist, it is created with
     * the default table; its first added record gets id 1, which matches the reads and writes. If
     * record 1 cannot be read, the default table is used.
     */
    private void loadScores() {
        RecordStore store = null;
        try {
            // Allocated before the store is opened, so the fallback paths have a buffer to write
            // the default table into.
            scoreData = new byte[RECORD_SIZE];
            store = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
            store.getRecord(1, scoreData, 0);
            store.closeRecordStore();

        } catch (RecordStoreNotFoundException ex1) {

            try {

                // Passing true creates the store. resetScores fills scoreData before it is added
                // as the first record.
                store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
                resetScores();

                store.addRecord(scoreData, 0, RECORD_SIZE);
                store.closeRecordStore();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
            // If reading fails, the default table is used in memory; the store is not rewritten
            // here.
            resetScores();
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex3) {
            }
        } finally {
            store = null;
        }

    }

    /**
     * Writes the whole 100-byte table over record 1. Returns true only when the existing store was
     * updated. If the store has to be created, the table is added, written to record 1 again, and
     * false is returned.
     */
    private boolean saveScores() {

        boolean isStored = false;
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(RECORD_STORE_NAME, false);
            store.setRecord(1, scoreData, 0, RECORD_SIZE);
            store.closeRecordStore();
            isStored = true;
        } catch (RecordStoreNotFoundException rsnfe) {
            try {
                store = RecordStore.openRecordStore(RECORD_STORE_NAME, true);
                store.addRecord(scoreData, 0, RECORD_SIZE);
                store.setRecord(1, scoreData, 0, RECORD_SIZE);
                store.closeRecordStore();
            } catch (RecordStoreNotFoundException ex1) {
                rsnfe.printStackTrace();
            } catch (RecordStoreFullException ex2) {
                rsnfe.printStackTrace();
            } catch (RecordStoreException ex3) {
                rsnfe.printStackTrace();
            }
        } catch (RecordStoreException rse) {
            rse.printStackTrace();
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException ex4) {
            }
        } finally {
            store = null;
            System.gc();
        }
        return isStored;
    }

    /**
     * Called from the name form's Done command. The slot and score come from the game canvas, and
     * the name is the nameLength characters typed.
     */
    public void recordHighScore() {
        String name = new String(nameChars, 0, nameLength);
        int score = Centipede.gameCanvas.score;
        int index = Centipede.gameCanvas.highScoreIndex;
        insertScore(index, score, name);
    }

    /**
     * Fills all ten entries with built-in names and with scores falling by 95 per rank: 1000 at
     * slot 0, 905 at slot 1, down to 145 at slot 9. Only the first three bytes of each name string
     * are used.
     */
    private void resetScores() {
        int idx = 0;
        int scoreOffset = 0;
        while (idx < MAX_ENTRIES) {
            byte[] nameBytes = "             ".getBytes();
            if (idx == 0) {
                nameBytes = "AGB           ".getBytes();
            } else if (idx == 1) {
                nameBytes = "GHL           ".getBytes();
            } else if (idx == 2) {
                nameBytes = "ADE           ".getBytes();
            } else if (idx == 3) {
                nameBytes = "HIP           ".getBytes();
            } else if (idx == 4) {
                nameBytes = "HOP           ".getBytes();
            } else if (idx == 5) {
                nameBytes = "DOL           ".getBytes();
            } else if (idx == 6) {
                nameBytes = "END           ".getBytes();
            } else if (idx == 7) {
                nameBytes = "TIM           ".getBytes();
            } else if (idx == 8) {
                nameBytes = "MOR           ".getBytes();
            } else if (idx == 9) {
                nameBytes = "PET           ".getBytes();
            }
            System.arraycopy(nameBytes, 0, scoreData, scoreOffset, NAME_LENGTH);
            writeScore(idx, 1000 - idx * 95);
            scoreOffset += ENTRY_SIZE;
            idx++;
        }
    }

    /**
     * Stores score as seven ASCII digits, right-aligned with leading zeros, filling from the last
     * digit backwards, so 905 becomes "0000905". Digits beyond the seventh are dropped: 12345678
     * is stored as 2345678.
     */
    private void writeScore(int index, int score) {
        int offset = index * ENTRY_SIZE + NAME_LENGTH;
        int i = offset + SCORE_DIGITS - 1;
        while (i >= offset) {
            scoreData[i--] = (byte) ('0' + (score % 10));
            score /= 10;
        }
    }

    /**
     * Reverses writeScore by reading seven digits left to right, so "0000905" yields 905. It
     * expects every byte to be an ASCII digit.
     */
    public int readScore(int index) {
        int offset = index * ENTRY_SIZE + NAME_LENGTH;
        int result = 0;
        int i = SCORE_DIGITS;
        while (i-- > 0) {
            result = result * 10 + (scoreData[offset++] - '0');
        }
        return result;
    }


    /**
     * Makes room at slot index by moving entries index through 8 down one slot, which drops entry
     * 9. It then writes the name and score and saves. For index 4 the copy moves 50 bytes from
     * offset 40 to 50; for index 9 it moves none.
     */
    private void insertScore(int index, int score, String name) {
        int offset = index * ENTRY_SIZE;
        if (index < MAX_ENTRIES) {
            System.arraycopy(scoreData, offset, scoreData, offset + ENTRY_SIZE, ((MAX_ENTRIES - index) * ENTRY_SIZE) - ENTRY_SIZE);
        }
        // Appending spaces gives at least three bytes, so a shorter name is stored padded with
        // blanks.
        System.arraycopy((name + "           ").getBytes(), 0, scoreData, offset, NAME_LENGTH);
        writeScore(index, score);

        // Every insert saves the full table at once.
        saveScores();
    }


}
