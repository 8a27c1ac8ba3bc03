/*
 * Drives real play through the game thread by pressing keys and waiting for the canvas to react.
 * The right soft key at the logo starts a game, which shows the level and get-ready messages
 * before play. In play the right soft key pauses and resumes, the host's pauseApp and startApp
 * pause and reshow, and the left soft key opens the in-game menu. Each test ends with quitToMenu
 * so the next can start again from the logo.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    private static Centipede midlet;
    private static CentipedeCanvas game;

    @BeforeClass
    public static void startMidlet() {
        midlet = MidletHost.start();
        game = Centipede.gameCanvas;
    }

    private static void waitForMessage(final String message) {
        // message is set by the game thread on its own timing, so it is polled for.
        MidletHost.waitFor(message, 5000, new MidletHost.Condition() {
            public boolean holds() {
                return message.equals(game.message);
            }
        });
    }

    /** Left soft key in play, then Quit to Menu: back to the logo. */
    private static void quitToMenu() {
        MidletHost.key(MidletHost.LEFT_SOFT);
        List menu = (List) MidletHost.waitForScreen(Centipede.MainMenu.class);
        // In play, item 4 reads Quit to Menu instead of Quit Game.
        assertEquals(Labels.quitToMenuLabel, menu.getString(4));
        menu.setSelectedIndex(4, true);
        MidletHost.command(Labels.selectLabel);
        MidletHost.waitForLogo();
        assertEquals(Centipede.STATE_SPLASH, Centipede.state);
        assertEquals(game.STATE_IDLE, game.gameState);
    }

    /**
     * The key mapped to a game action is pressed straight on the canvas and held while the game
     * thread ticks. It is released only once the condition holds or three seconds pass.
     */
    private static void hold(int action, MidletHost.Condition until) {
        int keyCode = game.getKeyCode(action);
        game.keyPressed(keyCode);
        MidletHost.waitFor("action " + action, 3000, until);
        game.keyReleased(keyCode);
    }

    @Test
    public void aGameIntroducesTheLevelThenThePlayerMovesAndFires() {
        MidletHost.key(MidletHost.RIGHT_SOFT);
        // The intro shows level number 1 while game.level itself holds 0.
        waitForMessage(Labels.levelLabel + " 1");
        waitForMessage(Labels.getReadyLabel);
        MidletHost.waitForPlay();
        assertEquals(5, game.segmentCount);
        // A new game starts with 5 segments, 20 mushrooms, level 0 and 3 lives.
        assertEquals(20, game.mushroomCount);
        assertEquals(0, game.level);
        assertEquals(3, game.lives);
        final int startY = game.playerY;
        hold(Canvas.LEFT, new MidletHost.Condition() {
            public boolean holds() {
                return game.playerX == 0;
            }
        });
        // Holding left moves only x.
        assertEquals(startY, game.playerY);
        hold(Canvas.FIRE, new MidletHost.Condition() {
            public boolean holds() {
                return game.shotFired;
            }
        });
        // The shot starts at the player's centre, from x 0.
        assertEquals(game.headWidth / 2, game.shotStartX);
        quitToMenu();
    }

    @Test
    public void theRightSoftKeyPausesAndTheHostPausesAndResumes() {
        MidletHost.startGame();
        // key runs on the event thread and waits for it, so paused can be read at once.
        MidletHost.key(MidletHost.RIGHT_SOFT);
        assertTrue(game.paused);
        assertEquals(Labels.pausedLabel, game.message);
        CentipedeCanvas.Segment head = game.segments[MidletHost.head()];
        String stood = head.x + "," + head.y;
        // The head keeps its position through 300 ms while paused. After resuming, the same wait
        // must show it moved.
        MidletHost.sleep(300);
        assertEquals(stood, head.x + "," + head.y);
        MidletHost.key(MidletHost.RIGHT_SOFT);
        assertFalse(game.paused);
        assertNull(game.message);
        MidletHost.sleep(300);
        assertFalse(stood.equals(head.x + "," + head.y));

        // Calling pauseApp directly pauses just as the soft key does. startApp reshows the canvas
        // in the play state, but the game stays paused until the right soft key.
        midlet.pauseApp();
        assertTrue(game.paused);
        assertEquals(Labels.pausedLabel, game.message);
        midlet.startApp();
        assertSame(game, MidletHost.waitForScreen(CentipedeCanvas.class));
        assertEquals(Centipede.STATE_PLAY, Centipede.state);
        MidletHost.key(MidletHost.RIGHT_SOFT);
        assertFalse(game.paused);
        quitToMenu();
    }

    @Test
    public void theInGameMenuResumesOnBackAndQuitsToTheLogo() {
        MidletHost.startGame();
        int segments = game.segmentCount;
        MidletHost.key(MidletHost.LEFT_SOFT);
        List menu = (List) MidletHost.waitForScreen(Centipede.MainMenu.class);
        assertEquals(Labels.quitToMenuLabel, menu.getString(4));
        // Opening the menu idles the game. Back reshows the canvas and play resumes with the same
        // segment count, not a new round, and resuming is cleared again.
        assertEquals(game.STATE_IDLE, game.gameState);
        MidletHost.command(Labels.backLabel);
        assertSame(game, MidletHost.waitForScreen(CentipedeCanvas.class));
        MidletHost.waitForPlay();
        assertEquals(segments, game.segmentCount);
        assertFalse(game.resuming);
        quitToMenu();
    }
}
