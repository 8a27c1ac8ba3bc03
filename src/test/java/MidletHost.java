import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in-process as MicroEmulator's headless host does, and drives it the way the
 * host would: keys to the shown canvas, commands through the shown screen's command listener.
 */
final class MidletHost {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** The splash phases seen while start waited, in order, each once. */
    static final StringBuffer phasesSeen = new StringBuffer();

    private MidletHost() {
    }

    /** Starts the MIDlet (the build sets java.awt.headless and microedition.locale) and waits for the logo. */
    static Centipede start() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Centipede"});
        waitForLogo();
        return (Centipede) MIDletBridge.getCurrentMIDlet();
    }

    /** Waits until the splash shows the logo and takes keys. */
    static void waitForLogo() {
        waitFor("the logo", 15000, new Condition() {
            public boolean holds() {
                if (Centipede.splashCanvas == null) {
                    return false;
                }
                String phase = Integer.toString(Centipede.splashCanvas.phase);
                if (!phasesSeen.toString().endsWith(phase)) {
                    phasesSeen.append(phase);
                }
                SplashCanvas splash = Centipede.splashCanvas;
                return !splash.firstRun && splash.phase == splash.PHASE_LOGO
                        && Centipede.display.getCurrent() == splash;
            }
        });
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    /** Waits until the given screen is the one shown. */
    static Displayable waitForScreen(final Class<?> type) {
        waitFor(type.getName(), 5000, new Condition() {
            public boolean holds() {
                return type.isInstance(Centipede.display.getCurrent());
            }
        });
        return Centipede.display.getCurrent();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs an action on the host's event thread, after the events already queued there, as the
     * host delivers keys and commands, and waits for it. A setCurrent queues a show event whose
     * run queues the hide of the screen before it, so an empty pass goes first.
     */
    static void onEventThread(Runnable action) {
        callSerially(new Runnable() {
            public void run() {
            }
        });
        callSerially(action);
    }

    private static void callSerially(Runnable action) {
        final CountDownLatch done = new CountDownLatch(1);
        final Runnable inner = action;
        Centipede.display.callSerially(new Runnable() {
            public void run() {
                try {
                    inner.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            if (!done.await(5, TimeUnit.SECONDS)) {
                throw new AssertionError("the event thread did not run the action");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses and releases a key on the shown canvas. */
    static void key(final int keyCode) {
        onEventThread(new Runnable() {
            public void run() {
                if (Centipede.display.getCurrent() == Centipede.splashCanvas) {
                    Centipede.splashCanvas.keyPressed(keyCode);
                    Centipede.splashCanvas.keyReleased(keyCode);
                } else {
                    Centipede.gameCanvas.keyPressed(keyCode);
                    Centipede.gameCanvas.keyReleased(keyCode);
                }
            }
        });
    }

    /** Right soft key on the logo, then the level intro until play. */
    static void startGame() {
        key(RIGHT_SOFT);
        waitForPlay();
    }

    static void waitForPlay() {
        waitFor("play", 8000, new Condition() {
            public boolean holds() {
                return Centipede.gameCanvas.gameState == Centipede.gameCanvas.STATE_PLAY;
            }
        });
    }

    /** Back from a screen of the Options list, then Back to the logo. */
    static void backToLogo() {
        command(Labels.backLabel);
        waitForScreen(Centipede.MainMenu.class);
        command(Labels.backLabel);
        waitForLogo();
    }

    /** The index of a live centipede head. */
    static int head() {
        CentipedeCanvas game = Centipede.gameCanvas;
        for (int s = 0; s < game.MAX_SEGMENTS; s++) {
            if (game.segments[s].alive && game.segments[s].isHead) {
                return s;
            }
        }
        throw new AssertionError("no head");
    }

    /** A form's text rows, each trimmed and with its runs of spaces made one. */
    static String[] rows(Form form) {
        String[] rows = text(form).trim().split("\n");
        for (int i = 0; i < rows.length; i++) {
            rows[i] = rows[i].trim().replaceAll(" +", " ");
        }
        return rows;
    }

    /** The texts of a form's string items, in order, joined. */
    static String text(Form form) {
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof StringItem) {
                all.append(((StringItem) form.get(i)).getText());
            }
        }
        return all.toString();
    }

    /** Fires the shown screen's command with this label through its own command listener. */
    static void command(String label) {
        command(Centipede.display.getCurrent(), label);
    }

    /** Fires a screen's command with this label through the screen's own command listener. */
    static void command(final Displayable shown, String label) {
        try {
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
            commands.setAccessible(true);
            listener.setAccessible(true);
            Vector<?> all = (Vector<?>) commands.invoke(shown);
            for (int i = 0; i < all.size(); i++) {
                final Command command = (Command) all.elementAt(i);
                if (command.getLabel().equals(label)) {
                    // InfoForm takes its listener off and puts it back once after it is shown.
                    CommandListener current = (CommandListener) listener.invoke(shown);
                    for (int tries = 0; current == null && tries < 100; tries++) {
                        sleep(20);
                        current = (CommandListener) listener.invoke(shown);
                    }
                    final CommandListener commandListener = current;
                    onEventThread(new Runnable() {
                        public void run() {
                            commandListener.commandAction(command, shown);
                        }
                    });
                    return;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no command " + label + " on " + shown);
    }
}
