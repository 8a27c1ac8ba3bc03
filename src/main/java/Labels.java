/*
 * Holds every user-visible string of the game as a static final field, filled once by the static
 * initializer from LocalizedStrings, using keys key0 to key23. Each lookup passes the English text
 * as its second argument. After the last lookup the loader is dropped and the collector is run.
 */
import app.locale.LocalizedStrings;

public class Labels {
    public static final String backLabel;
    public static final String selectLabel;
    public static final String hiScoresLabel;
    public static final String newHighScoreLabel;
    public static final String instructionsLabel;
    public static final String controlsLabel;
    public static final String creditsLabel;
    public static final String optionsLabel;
    public static final String quitToMenuLabel;
    public static final String quitGameLabel;
    public static final String aboutText;
    public static final String doneLabel;
    public static final String rankingLabel;
    public static final String congratulationsLabel;
    public static final String enterNameLabel;
    public static final String delLabel;
    public static final String selLabel;
    public static final String getReadyLabel;
    public static final String gameOverLabel;
    public static final String pausedLabel;
    public static final String levelClearLabel;
    public static final String levelLabel;
    public static final String instructionsText;
    public static final String controlsText;

    static {
        // Keys are numbered in field order, from key0 for backLabel to key23 for controlsText.
        LocalizedStrings strings = new LocalizedStrings(false);
        backLabel = strings.getString("key0", "Back");
        selectLabel = strings.getString("key1", "Select");
        hiScoresLabel = strings.getString("key2", "Hi-Scores");
        newHighScoreLabel = strings.getString("key3", "New High Score");
        instructionsLabel = strings.getString("key4", "Instructions");
        controlsLabel = strings.getString("key5", "Controls");
        creditsLabel = strings.getString("key6", "Credits");
        optionsLabel = strings.getString("key7", "Options");
        quitToMenuLabel = strings.getString("key8", "Quit to Menu");
        quitGameLabel = strings.getString("key9", "Quit Game");
        // Multi-line texts keep their \n breaks, and the info forms append each one as a single
        // string.
        aboutText = strings.getString("key10", "Produced and Published\nby Pocketworks\n\nUnder license\nfrom\nGrandline Interactive\n\nDeveloped\nby\nBluefield Games");
        doneLabel = strings.getString("key11", "DONE");
        rankingLabel = strings.getString("key12", "RANKING");
        congratulationsLabel = strings.getString("key13", "CONGRATULATIONS");
        enterNameLabel = strings.getString("key14", "Enter Your Name");
        delLabel = strings.getString("key15", "DEL");
        selLabel = strings.getString("key16", "SEL");
        getReadyLabel = strings.getString("key17", "GET READY");
        gameOverLabel = strings.getString("key18", "GAME OVER");
        pausedLabel = strings.getString("key19", "PAUSED");
        levelClearLabel = strings.getString("key20", "LEVEL CLEAR");
        levelLabel = strings.getString("key21", "LEVEL");
        // instructionsText, controlsText and aboutText are the bodies that InfoForm shows for the
        // instructions, controls and credits states.
        instructionsText = strings.getString("key22", "By moving your character, try to destroy the centipede that descends from the top of the screen.\n\nShoot mushrooms to clear a path and insects to prevent further mushroom growth.");
        controlsText = strings.getString("key23", "Key 2 \nMove Up\n\nKey 8 \nMove Down\n\nKey 4\nMove Left\n\nKey 6\nMove Right\n\nKey 5\nFire\n\nLeft Soft Key\nPause\n\nRight Soft Key\nMenu");
        // Runs once all 24 fields are set, so only the strings stay referenced.
        strings = null;
        System.gc();
    }

    public Labels() {
    }
}
