package unnamed;

import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Runs the game once per test JVM as the phone does: MicroEmulator's headless device starts
 * core.GameMIDlet, whose loader sets the title screen going. Tests press keys on the title screen
 * canvas and watch where the game's own thread is (the method it is running) or what it built.
 */
final class GameRun {
    /**
     * Key codes as the title screen's keyPressed takes them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, MENU = -6, BACK = -7;

    interface Condition {
        boolean holds();
    }

    private GameRun() {
    }

    /** Starts the MIDlet unless it already runs, and waits for the title picture. */
    static synchronized void start() {
        // The MIDlet is started once per JVM; later calls only wait for it.
        if (TitleScreen.instance == null) {
            Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", "target/program.jad", "core.GameMIDlet" });
        }
        await("the title screen", new Condition() {
            public boolean holds() {
                return TitleScreen.instance != null && gameThread() != null;
            }
        }, 20000);
    }

    /**
     * Brings the game to its title menu: starts it and presses past the logo and title picture, or
     * backs out of whatever screen the last test left it in.
     */
    static void toTitleMenu() {
        start();
        pressUntil(BACK, "the title menu", idleIn("TitleScreen.runTitleMenu"), 30000);
    }

    /** True when the game thread waits for keys in the method itself, not in a screen it opened. */
    static Condition idleIn(final String classAndMethod) {
        return new Condition() {
            public boolean holds() {
                Thread t = gameThread();
                if (t == null) {
                    return false;
                }
                String s = stackOf(t);
                // The "(" stops "run" from matching "runLoop".
                int at = s.indexOf("unnamed." + classAndMethod + "(");
                if (at < 0) {
                    return false;
                }
                // Above the method only the frame sleep and the key poll may stand.
                for (String frame : s.substring(0, at).split("\n")) {
                    if (!frame.startsWith("java.lang.Thread.sleep(") && !frame.startsWith("unnamed.GameUtil.sleep(")
                            && !frame.startsWith("unnamed.TitleScreen.getKeyStates(") && !frame.startsWith("unnamed.TitleScreen.isKeyHeld(")
                            && !frame.startsWith("unnamed.TitleScreen.clearKeys(")) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    /** The thread that runs TitleScreen.run, i.e. every screen of the game. */
    static Thread gameThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // The thread is found by its stack, so this is null until TitleScreen.run is entered.
            if (stackOf(t).contains("unnamed.TitleScreen.run(")) {
                return t;
            }
        }
        return null;
    }

    static String stackOf(Thread t) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : t.getStackTrace()) {
            // Each frame ends in "(\n", so "Class.method(" matches whole names and split("\n")
            // yields one frame per line.
            sb.append(e.getClassName()).append('.').append(e.getMethodName()).append("(\n");
        }
        return sb.toString();
    }

    /** True while the game thread runs Class.method somewhere on its stack, e.g. "TitleScreen.selectChapter". */
    static boolean in(String classAndMethod) {
        Thread t = gameThread();
        return t != null && stackOf(t).contains("unnamed." + classAndMethod + "(");
    }

    static Condition inMethod(final String classAndMethod) {
        return new Condition() {
            public boolean holds() {
                return in(classAndMethod);
            }
        };
    }

    static void await(String what, Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            // With millis 0 this fails on the first miss.
            if (System.currentTimeMillis() > end) {
                Thread t = gameThread();
                fail("timed out waiting for " + what + "; game thread at:\n" + (t == null ? "none" : stackOf(t)));
            }
            pause(50);
        }
    }

    /** Waits until the game thread is in the method, lets the screen settle, then presses the keys. */
    static void keysIn(String classAndMethod, int... keys) {
        await(classAndMethod, inMethod(classAndMethod), 20000);
        pause(300);
        keys(keys);
    }

    static void keys(int... keys) {
        for (int k : keys) {
            TitleScreen.instance.keyPressed(k);
            long end = System.currentTimeMillis() + 3000;
            // A key counts as read once the screen's poll has taken it.
            while (TitleScreen.instance.pendingKey == k && System.currentTimeMillis() < end) {
                pause(10);
            }
            // A gap of 120 ms between keys.
            pause(120);
        }
    }

    /** Presses the key every half second until the condition holds. */
    static void pressUntil(int key, String what, Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                Thread t = gameThread();
                fail("timed out pressing for " + what + "; game thread at:\n" + (t == null ? "none" : stackOf(t)));
            }
            TitleScreen.instance.keyPressed(key);
            pause(500);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared.
            Thread.currentThread().interrupt();
        }
    }
}
