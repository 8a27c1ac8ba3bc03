/*
 * Runs the game MIDlet as a small state machine. startApp starts one game thread, and its run loop
 * reads the shared volatile state and hands control to the matching screen, which blocks until
 * state changes. Screens change state from the UI event thread through their command and key
 * handlers, so every screen method must return once state differs from the value it was entered
 * with. The display, both canvases and the title text are static and shared by the nested forms.
 * initDisplay must run before any screen, which is why it is the first step of run, and when state
 * becomes STATE_EXIT the loop ends and the MIDlet destroys itself.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Centipede extends MIDlet implements Runnable {

    public static final int STATE_EXIT = 0;
    public static final int STATE_SPLASH = 1;
    public static final int STATE_PLAY = 2;
    public static final int STATE_MENU = 3;
    public static final int STATE_INSTRUCTIONS = 4;
    public static final int STATE_CONTROLS = 5;
    public static final int STATE_HI_SCORES = 6;
    public static final int STATE_CREDITS = 7;
    public static final int STATE_NAME_ENTRY = 8;
    /**
     * Command and key handlers write this on the UI event thread, and the game thread's loop and
     * wait methods read it, hence volatile. It starts at STATE_SPLASH, so the first screen shown
     * is the splash.
     */
    public static volatile int state = STATE_SPLASH;

    private static Thread gameThread;

    /**
     * Shared with the nested MainMenu and InfoForm, which compare incoming commands to these exact
     * instances by reference.
     */
    private Command backCommand = new Command(Labels.backLabel, Command.BACK, 1);
    private Command selectCommand = new Command(Labels.selectLabel, Command.OK, 1);

    public static Display display;
    public static SplashCanvas splashCanvas;
    public static CentipedeCanvas gameCanvas;
    /**
     * MainMenu sets this before switching to an info state, and the InfoForm constructor reads it
     * as its form title, so it must be assigned before that form is built.
     */
    public static String title = "";

    public Centipede() {
    }

    /**
     * Runs on the game thread, not in the constructor. The SplashCanvas constructor reads display
     * to choose its images, so display must be assigned before the canvases are built.
     */
    private void initDisplay() {
        display = Display.getDisplay(this);
        splashCanvas = new SplashCanvas();
        gameCanvas = new CentipedeCanvas();
        System.gc();
    }

    /**
     * The first call starts the game thread. Later calls come after a pause: in play they call
     * showPauseMenu(false) on the game canvas, and otherwise the repaint flag makes the logo
     * screen draw again.
     */
    public void startApp() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        } else {
            splashCanvas.repaintNeeded = true;
            if (state == STATE_PLAY) {
                gameCanvas.showPauseMenu(false);
            } else {
                splashCanvas.repaintNeeded = true;
            }
        }
        this.resumeRequest();
    }

    /**
     * Runs whatever the current state, so the game canvas is told to show its pause menu even
     * outside play, while startApp calls showPauseMenu(false) only when state is STATE_PLAY.
     */
    public void pauseApp() {
        gameCanvas.showPauseMenu(true);
        this.notifyPaused();
    }

    public void destroyApp(boolean isUnconditional) {
    }

    /**
     * Each pass of the game thread runs one screen, whose method returns only after state has left
     * its value. The four info states (instructions, controls, hi-scores, credits) have no branch
     * of their own and fall to InfoForm.
     */
    public void run() {
        initDisplay();
        while (state != STATE_EXIT) {
            if (state == STATE_SPLASH) {
                splashCanvas.showSplash();
            } else if (state == STATE_PLAY) {
                gameCanvas.runGameLoop();
            } else if (state == STATE_MENU) {
                new MainMenu(this).waitForExit();
            } else if (state == STATE_NAME_ENTRY) {
                new HighScoreForm().showAndWait();
            } else if (state != STATE_EXIT) {
                new InfoForm(this).waitForStateChange();
            }
            // Runs between screens; each menu, name form and info form is a new object per pass,
            // so the one just left is unreferenced here.
            System.gc();
        }
        this.notifyDestroyed();
    }

    /**
     * Name entry after a qualifying score. highScoreIndex is the slot, 0 to 9, that the new score
     * will take; the form shows it between two neighbouring rows, always three rows in all.
     */
    public class HighScoreForm extends Form implements CommandListener {

        private Command doneCommand = new Command(Labels.doneLabel, Command.SCREEN, 1);
        private TextField nameField;
        /**
         * Width of the blank padding each row starts with: the rank goes at column 0, the score at
         * column 5 and, in stored rows, the name at column 14.
         */
        int lineWidth = 11;

        HighScoreForm() {
            super(Labels.enterNameLabel);
            addCommand(doneCommand);
            setCommandListener(this);
            append("\n");
            // Rows above keep their rank and rows below are labelled one rank lower, because
            // insertScore will push them down. For highScoreIndex 4 this shows stored entry 3 as
            // "4.", the new score as "5." and stored entry 4 as "6.".
            if (gameCanvas.highScoreIndex == 9) {
                // Slot 9 is last, so there is no row below it: stored entries 7 and 8 keep ranks 8
                // and 9, and the new score shows as 10.
                addRow(7, 7);
                addRow(8, 8);
            } else if (gameCanvas.highScoreIndex != 0) {
                addRow(gameCanvas.highScoreIndex - 1, gameCanvas.highScoreIndex - 1);
            }
            addCurrentScoreRow();
            // For slot 0 there is no row above, so two rows follow instead: stored entries 0 and 1
            // labelled 2 and 3, under the new score labelled 1.
            if (gameCanvas.highScoreIndex == 0) {
                addRow(0, 1);
                addRow(1, 2);
            } else if (gameCanvas.highScoreIndex != 9) {
                addRow(gameCanvas.highScoreIndex, gameCanvas.highScoreIndex + 1);
            }
            // Limited to the length of nameChars, so getChars cannot overrun it.
            nameField = new TextField(null, null, SplashCanvas.NAME_LENGTH, TextField.ANY);
            append(nameField);
        }

        /**
         * index selects the entry's bytes in scoreData, and pos only chooses the rank label, so a
         * row can be shown one rank lower than it is stored. With pos 5, a stored score of 830 and
         * name ABC, the row has "6." at column 0, 830 at column 5 and ABC at column 14.
         */
        public void addRow(int index, int pos) {
            StringBuffer s = new StringBuffer(lineWidth);
            int i = 0;
            while (i < lineWidth) {
                s.insert(i, ' ');
                i++;
            }
            s.insert(0, rankLabel(pos));
            // readScore parses the seven stored digits to an int, so leading zeros do not appear
            // in the text.
            s.insert(5, splashCanvas.readScore(index));
            // Column 14 is always inside the buffer: 11 spaces, a 2-character rank and at least 1
            // digit make at least 14 characters.
            s.insert(5 + SplashCanvas.SCORE_DIGITS + 2, new String(splashCanvas.scoreData,
                    SplashCanvas.ENTRY_SIZE * index, SplashCanvas.NAME_LENGTH));
            append(s.toString());
            append("\n");
        }

        /**
         * Row for the score just reached. It carries no name, because the name is typed into the
         * text field below it.
         */
        public void addCurrentScoreRow() {
            StringBuffer s = new StringBuffer(lineWidth);
            int i = 0;
            while (i < lineWidth) {
                s.insert(i, ' ');
                i++;
            }
            // The rank shown is the slot the score will take, so slot 4 reads "5.".
            s.insert(0, rankLabel(gameCanvas.highScoreIndex));
            s.insert(5, Integer.toString(gameCanvas.score));
            append(s.toString());
            append("\n");
        }

        /**
         * Maps slots 0 to 9 to the labels "1." to "10."; any other value yields null.
         */
        public String rankLabel(int i) {
            if (i == 0) {
                return "1.";
            } else if (i == 1) {
                return "2.";
            } else if (i == 2) {
                return "3.";
            } else if (i == 3) {
                return "4.";
            } else if (i == 4) {
                return "5.";
            } else if (i == 5) {
                return "6.";
            } else if (i == 6) {
                return "7.";
            } else if (i == 7) {
                return "8.";
            } else if (i == 8) {
                return "9.";
            } else if (i == 9) {
                return "10.";
            }
            return null;
        }

        /**
         * Runs on the UI event thread when Done is pressed. It copies the typed name, pads it to
         * three characters, then changes state so showAndWait returns, and stores the score.
         */
        public void commandAction(Command command, Displayable displayable) {
            if (command == doneCommand) {
                // getChars fills nameChars from index 0, and size gives how many characters were
                // typed, at most NAME_LENGTH.
                nameField.getChars(splashCanvas.nameChars);
                splashCanvas.nameLength = nameField.size();
                // Typing "JO", for example, sets nameLength to 2 and nameChars[2] to a space.
                if (splashCanvas.nameLength < SplashCanvas.NAME_LENGTH) {
                    int j = splashCanvas.nameLength;
                    while (j < SplashCanvas.NAME_LENGTH) {
                        splashCanvas.nameChars[j] = ' ';
                        j++;
                    }
                }
                state = STATE_SPLASH;
                splashCanvas.phase = splashCanvas.PHASE_LOGO;
                // recordHighScore reads nameChars, nameLength and the game canvas's score and
                // slot, so those must be set before it runs.
                splashCanvas.recordHighScore();
            }
        }

        /**
         * Shows the form and blocks the game thread, polling every 250 ms until Done moves state
         * away from STATE_NAME_ENTRY. An interrupt during the sleep also ends the wait.
         */
        public void showAndWait() {
            display.setCurrent(this);
            try {
                while (state == STATE_NAME_ENTRY) {
                    Thread.sleep(250);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * When gameCanvas.resuming is set, the menu was opened from a running game: Back resumes play
     * and the last item ends the game. Otherwise Back returns to the splash and the last item
     * exits the MIDlet.
     */
    public static class MainMenu extends List implements CommandListener {

        /**
         * Gives access to the MIDlet's shared Back and Select command instances.
         */
        private final Centipede owner;

        public MainMenu(Centipede midlet) {
            super(Labels.optionsLabel, List.IMPLICIT);
            owner = midlet;
            addCommand(midlet.selectCommand);
            addCommand(midlet.backCommand);
            // Item order matters: commandAction maps indexes 0 to 4 to these entries in this
            // order.
            append(Labels.hiScoresLabel, null);
            append(Labels.instructionsLabel, null);
            append(Labels.controlsLabel, null);
            append(Labels.creditsLabel, null);
            if (gameCanvas.resuming) {
                append(Labels.quitToMenuLabel, null);
            } else {
                append(Labels.quitGameLabel, null);
            }
            setCommandListener(this);
        }

        public void commandAction(Command command, Displayable displayable) {
            if (command == owner.backCommand) {
                if (gameCanvas.resuming) {
                    state = STATE_PLAY;
                } else {
                    state = STATE_SPLASH;
                }
            } else if (command == owner.selectCommand) {
                // Each info choice also sets title, which InfoForm uses as its heading when the
                // run loop builds it.
                int index = getSelectedIndex();
                if (index == 0) {
                    state = STATE_HI_SCORES;
                    title = Labels.hiScoresLabel;
                } else if (index == 1) {
                    state = STATE_INSTRUCTIONS;
                    title = Labels.instructionsLabel;
                } else if (index == 2) {
                    state = STATE_CONTROLS;
                    title = Labels.controlsLabel;
                } else if (index == 3) {
                    state = STATE_CREDITS;
                    title = Labels.creditsLabel;
                } else if (index == 4) {
                    // From a running game the last item calls gameOver instead of setting state
                    // here.
                    if (gameCanvas.resuming) {
                        gameCanvas.gameOver();
                    } else {
                        state = STATE_EXIT;
                    }
                }
            }
        }

        /**
         * Blocks the game thread until a command moves state away from STATE_MENU, checking every
         * 250 ms.
         */
        public void waitForExit() {
            display.setCurrent(this);
            try {
                while (state == STATE_MENU) {
                    Thread.sleep(250);
                }
            } catch (Exception ex) {
            }
        }
    }

    public static class InfoForm extends Form implements CommandListener {

        private Command selectCommand;
        /**
         * The state the form was opened for; waitForStateChange returns once state differs from
         * it.
         */
        int savedState;
        /**
         * Marks that the commands need rebuilding. buildContent sets it for each of the four info
         * states, and Back sets it too.
         */
        public boolean contentReady;
        private final Centipede owner;

        public InfoForm(Centipede midlet) {
            super(title);
            owner = midlet;
            selectCommand = new Command(Labels.selectLabel, Command.OK, 1);
            // savedState gets its real value only after buildContent, which reads state itself.
            savedState = STATE_EXIT;
            contentReady = false;
            buildContent();
            savedState = state;
            addCommand(selectCommand);
            addCommand(midlet.backCommand);
            setCommandListener(this);
        }

        /**
         * Picks the text from the current state. The hi-score table reads scoreData, which
         * loadScores fills when the first splash leaves its publisher screen, before the menu can
         * be reached.
         */
        public void buildContent() {
            if (state == STATE_INSTRUCTIONS) {
                contentReady = true;
                append(Labels.instructionsText);
            } else if (state == STATE_HI_SCORES) {
                contentReady = true;
                int recordOffset = 0;
                StringBuffer s = new StringBuffer(16);
                int i = 0;
                // Each line reuses one buffer of 13 spaces: a two-digit rank, a period and a
                // space, the score at column 4 and the name at column 12. For entry 0 of the
                // default table the line starts "01. 1000", with the name four spaces after the
                // score.
                while (i < SplashCanvas.MAX_ENTRIES) {
                    s.setLength(0);
                    int j = 0;
                    while (j < 13) {
                        s.append(' ');
                        j++;
                    }
                    // Ranks below 10 get a leading zero, so "01." to "09." line up with "10.".
                    if (i < 9) {
                        s.insert(0, 0);
                        s.insert(1, i + 1);
                    } else {
                        s.insert(0, i + 1);
                    }
                    s.insert(2, '.');
                    s.insert(3, ' ');
                    s.insert(4, splashCanvas.readScore(i));
                    s.insert(4 + SplashCanvas.SCORE_DIGITS + 1,
                            new String(splashCanvas.scoreData, recordOffset, SplashCanvas.NAME_LENGTH));
                    append(s.toString());
                    append("\n");
                    // Advances to the next entry's name bytes.
                    recordOffset += SplashCanvas.ENTRY_SIZE;
                    i++;
                }
            } else if (state == STATE_CONTROLS) {
                contentReady = true;
                append(Labels.controlsText);
            } else if (state == STATE_CREDITS) {
                contentReady = true;
                append(Labels.aboutText);
            }
        }

        /**
         * Only Back is handled. It moves state to STATE_MENU, which ends the wait loop.
         */
        public void commandAction(Command command, Displayable displayable) {
            if (command == owner.backCommand) {
                contentReady = true;
                state = STATE_MENU;
            }
        }

        /**
         * Shows the form and checks state in a loop with no sleep, unlike the other wait methods.
         * Each time contentReady is set, it removes both commands and adds back only Back, so
         * Select is gone after the first pass. The loop returns when a handler changes state.
         */
        public void waitForStateChange() {
            display.setCurrent(this);
            try {
                while (state == savedState) {
                    if (contentReady) {
                        if (state == STATE_MENU) {
                            removeCommand(owner.backCommand);
                            removeCommand(selectCommand);
                            setCommandListener(null);
                            addCommand(owner.backCommand);
                            setCommandListener(this);
                        } else {
                            removeCommand(owner.backCommand);
                            removeCommand(selectCommand);
                            setCommandListener(null);
                            addCommand(owner.backCommand);
                            setCommandListener(this);
                        }
                        contentReady = false;
                    }
                }
            } catch (Exception ex) {
            }
        }
    }
}
