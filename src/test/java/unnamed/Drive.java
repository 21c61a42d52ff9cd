package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays the shipped chapters for the story and battle tests: watches the game thread
 * in the background, presses fire on every screen that waits for a key, and moves the map cursor.
 */
final class Drive {
    /** "Callee.method<Caller.method" for every pair of neighbouring game frames seen so far. */
    static final Set<String> seen = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Each event Trigger.runEvents entered, in order, as it began: { "Class.method", {cursor x,
     * cursor y, camera offset x, camera offset y}, the units on the map "name x,y sprite-id;...",
     * the time }.
     */
    static final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    /**
     * Screens waiting for a key, which playUntil answers with fire. The trailing "(" stops a name
     * from matching a longer method that starts the same way.
     */
    private static final String[] WAITS = { "Dialog.show(", "MenuPainter.showMessageUntilKey(", "WaitEvent.execute(",
            "MenuPainter.confirmDialog(", "MenuPainter.scrollCredits(", "MenuPainter.showImageUntilKey(" };

    private Drive() {
    }

    /** Starts the game, and the watcher that fills seen and events. */
    static void watch() {
        GameRun.start();
        Thread w = new Thread() {
            public void run() {
                Thread game = GameRun.gameThread();
                String last = "";
                while (true) {
                    try {
                        // The event from the last sample is passed back, so a run of samples in
                        // one event is recorded once.
                        last = look(game, last);
                    } catch (RuntimeException e) {
                        // a frame sampled while the game builds a map; the next one will do
                    }
                    // Sampling happens at most every 3 ms. A method entered and left between two
                    // samples is never seen.
                    GameRun.pause(3);
                }
            }
        };
        // As a daemon, the endless watcher does not keep the JVM alive after the tests.
        w.setDaemon(true);
        w.start();
    }

    /** Notes one sample of the game thread's stack; returns the event it is in ("" for none). */
    private static String look(Thread game, String last) {
        String[] f = frames(game);
        String event = "";
        // f[0] is the innermost frame, so f[i + 1] is the caller of f[i]. The first frame called
        // by Trigger.runEvents is the event.
        for (int i = 0; i < f.length - 1; i++) {
            seen.add(f[i] + "<" + f[i + 1]);
            if (event.length() == 0 && f[i + 1].equals("Trigger.runEvents")) {
                event = f[i];
            }
        }
        // Only a change of event is added. The same event entered twice in a row, with no sample
        // between, counts once.
        if (event.length() > 0 && !event.equals(last) && MainGameScreen.instance != null) {
            StringBuilder units = new StringBuilder();
            for (Object o : MainGameScreen.instance.units.toArray()) {
                BattleUnit u = (BattleUnit) o;
                units.append(u.unitData.name).append(' ').append(u.gridX).append(',').append(u.gridY).append(' ')
                        .append(System.identityHashCode(u.sprite)).append(';');
            }
            events.add(new Object[] { event, new int[] { MainGameScreen.instance.cursor.cursorX, MainGameScreen.instance.cursor.cursorY,
                    MainGameScreen.offsetX, MainGameScreen.offsetY },
                    units.toString(), System.currentTimeMillis() });
        }
        return event;
    }

    private static String[] frames(Thread t) {
        List<String> f = new ArrayList<String>();
        for (StackTraceElement e : t.getStackTrace()) {
            // Only frames of this package are kept, so a pair in seen skips any library or JDK
            // frames between two game methods.
            if (e.getClassName().startsWith("unnamed.")) {
                // substring(8) drops "unnamed.", which is 8 characters: "unnamed.Drive" gives
                // "Drive".
                f.add(e.getClassName().substring(8) + "." + e.getMethodName());
            }
        }
        return f.toArray(new String[0]);
    }

    /** Title entry 0, then the chapter list's row, until the chapter runs. */
    static void startChapter(int row) {
        GameRun.toTitleMenu();
        WorldMapJobsTest.chapter(row);
        GameRun.await("chapter row " + row, GameRun.inMethod("MainGameScreen.runLoop"), 10000);
    }

    /** Presses fire on dialogue, messages, waits and confirmations until the condition holds. */
    static void playUntil(String what, GameRun.Condition c, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                // Once the deadline is past, an await of 0 ms fails at once with the game thread's
                // stack, unless this last check holds.
                GameRun.await(what, c, 0);
            }
            Thread t = GameRun.gameThread();
            String s = t == null ? "" : GameRun.stackOf(t);
            for (String w : WAITS) {
                // The condition is checked again so no fire reaches the screen the caller was
                // waiting for.
                if (s.contains("unnamed." + w) && !c.holds()) {
                    GameRun.keys(GameRun.FIRE);
                    // One fire per turn of the loop, then 100 ms for the screen to take it.
                    break;
                }
            }
            GameRun.pause(100);
        }
    }

    /** The game thread waits for keys in the named method (after drawing has settled). */
    static void idle(String classAndMethod) {
        GameRun.await(classAndMethod, GameRun.idleIn(classAndMethod), 20000);
        // The 200 ms let drawing finish after the game starts waiting.
        GameRun.pause(200);
    }

    /**
     * Moves the map cursor to the cell with the arrows. On battle maps up/down step x and
     * right/left step y; in deployment right/left step x and down/up step y.
     */
    static void cursorTo(int x, int y, boolean deployment) {
        CursorController c = MainGameScreen.instance.cursor;
        // At most 30 presses. A cell that cannot be reached leaves the assertions below failing.
        for (int i = 0; i < 30 && (c.cursorX != x || c.cursorY != y); i++) {
            int dx = x - c.cursorX, dy = y - c.cursorY;
            if (deployment) {
                // x is matched first, then y.
                GameRun.keys(dx > 0 ? GameRun.RIGHT : dx < 0 ? GameRun.LEFT : dy > 0 ? GameRun.DOWN : GameRun.UP);
            } else {
                GameRun.keys(dx > 0 ? GameRun.UP : dx < 0 ? GameRun.DOWN : dy > 0 ? GameRun.RIGHT : GameRun.LEFT);
            }
        }
        org.junit.Assert.assertEquals("cursor x", x, c.cursorX);
        org.junit.Assert.assertEquals("cursor y", y, c.cursorY);
    }

    /** A party unit's turn: the game waits for keys on the battle map, the cursor on that unit. */
    static final GameRun.Condition PARTY_TURN = new GameRun.Condition() {
        public boolean holds() {
            // An idle playerTurnLoop alone is not enough; runNextUnitTurn must also be on the
            // stack.
            return GameRun.idleIn("BattleScreen.playerTurnLoop").holds() && GameRun.in("BattleScreen.runNextUnitTurn");
        }
    };

    /** Deployment: the one open pick to (2,1), facing key, 決定出擊. */
    static void deploy(int facingKey) {
        playUntil("the deployment", GameRun.inMethod("BattleSetup.play"), 30000);
        idle("BattleSetup.play");
        cursorTo(2, 1, true);
        GameRun.keys(GameRun.FIRE);
        idle("BattleSetup.selectUnit");
        GameRun.keys(GameRun.FIRE);
        idle("BattleSetup.chooseFacing");
        // facingKey turns the unit; fire then confirms that facing.
        GameRun.keys(facingKey, GameRun.FIRE);
        idle("MenuPainter.confirmDialog"); // 決定出擊？
        GameRun.keys(GameRun.FIRE);
    }

    /** From a party turn: the battle menu's 系統設定, 回主選單, confirmed, to the title menu. */
    static void leaveBattle() {
        idle("BattleScreen.playerTurnLoop");
        GameRun.keys(GameRun.MENU);
        idle("BattleScreen.showMainMenu");
        // Three downs from the menu's first row reach 系統設定.
        GameRun.keys(GameRun.DOWN, GameRun.DOWN, GameRun.DOWN, GameRun.FIRE); // 系統設定
        idle("OptionsMenu.runMenu");
        GameRun.keys(GameRun.UP, GameRun.FIRE); // 回主選單
        // keysIn waits for the dialog to appear, not for it to be idle.
        GameRun.keysIn("MenuPainter.confirmDialog", GameRun.FIRE);
        GameRun.await("the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 10000);
    }

    /** Ends the unit's turn where it stands. */
    static void endTurn() {
        GameRun.keys(GameRun.FIRE);
        idle("BattleScreen.showUnitActionMenu");
        GameRun.keys(GameRun.DOWN, GameRun.FIRE);
        idle("BattleScreen.chooseFacing");
        GameRun.keys(GameRun.FIRE);
    }

    /**
     * The nearest free cell the unit can move to (flag 4 from its reach) next to the enemy with the
     * most HP: { x, y, enemy x, enemy y }, or null.
     */
    static int[] attackCell(BattleUnit u) {
        TileMap m = MainGameScreen.instance.map;
        int[] best = null;
        // Higher HP wins. On equal HP, fewer steps from the unit win. Steps are grid distance, not
        // path length.
        int bestHp = 0, bestSteps = 99;
        for (int y = 0; y < m.mapSize; y++) {
            for (int x = 0; x < m.mapSize; x++) {
                BattleUnit there = MainGameScreen.instance.battleScreen.findUnitAt(x, y);
                // The flags are indexed row first. A cell holding the unit itself stays a choice,
                // so it can attack from where it stands.
                if (m.cellFlags[y][x][4] <= 0 || (there != null && there != u)) {
                    continue;
                }
                for (Object o : MainGameScreen.instance.units) {
                    BattleUnit e = (BattleUnit) o;
                    int steps = Math.abs(u.gridX - x) + Math.abs(u.gridY - y);
                    // Team -1 is never a target. Adjacent means distance 1, e.g. an enemy at (3,4)
                    // fits (2,4), (4,4), (3,3) and (3,5).
                    if (e.team != -1 && Math.abs(e.gridX - x) + Math.abs(e.gridY - y) == 1
                            && (e.unitData.hp > bestHp || e.unitData.hp == bestHp && steps < bestSteps)) {
                        best = new int[] { x, y, e.gridX, e.gridY };
                        bestHp = e.unitData.hp;
                        bestSteps = steps;
                    }
                }
            }
        }
        return best;
    }

    /**
     * Moves to the cell c from attackCell and attacks its enemy; atForecast runs while the forecast
     * waits for the answer. Ends on the facing step or wherever the battle went after the blows.
     */
    static void attack(int[] c, Runnable atForecast) {
        cursorTo(c[0], c[1], false);
        GameRun.keys(GameRun.FIRE);
        idle("BattleScreen.showUnitActionMenu");
        // UP from where the action menu opens picks the attack row.
        GameRun.keys(GameRun.UP, GameRun.FIRE);
        idle("CursorController.selectTarget");
        cursorTo(c[2], c[3], false);
        GameRun.keys(GameRun.FIRE);
        idle("BattleController.showBattleMenu");
        atForecast.run();
        GameRun.keys(GameRun.FIRE);
        playUntil("the end of the attack", new GameRun.Condition() {
            public boolean holds() {
                // The attack ends when the facing step shows or performAttack is left, e.g. when
                // the battle ends.
                return GameRun.in("BattleScreen.chooseFacing") || !GameRun.in("BattleScreen.performAttack");
            }
        }, 20000);
    }

    /** Fights on (attack when an enemy is in reach, else wait) until the condition holds. */
    static void fightUntil(String what, final GameRun.Condition end, long millis) {
        long until = System.currentTimeMillis() + millis;
        GameRun.Condition turnOrEnd = new GameRun.Condition() {
            public boolean holds() {
                return PARTY_TURN.holds() || end.holds();
            }
        };
        while (true) {
            // The remaining time is shared by all turns; once it is spent, playUntil fails.
            playUntil(what, turnOrEnd, until - System.currentTimeMillis());
            if (end.holds()) {
                return;
            }
            GameRun.pause(200);
            // The cursor's selected unit is the one whose turn it is.
            int[] c = attackCell(MainGameScreen.instance.battleScreen.getSelectedUnit());
            if (c == null) {
                endTurn();
                continue;
            }
            attack(c, new Runnable() {
                public void run() {
                }
            });
            // The facing step is only answered if the attack left the battle there.
            if (GameRun.in("BattleScreen.chooseFacing")) {
                idle("BattleScreen.chooseFacing");
                GameRun.keys(GameRun.FIRE);
            }
        }
    }

    /**
     * Returns the first unit on the map with that name, or null when none is there.
     */
    static BattleUnit unit(String name) {
        for (Object o : MainGameScreen.instance.units) {
            if (((BattleUnit) o).unitData.name.equals(name)) {
                return (BattleUnit) o;
            }
        }
        return null;
    }

    /**
     * Takes the form kept in seen, "Callee.method<Caller.method".
     */
    static boolean saw(String calleeAndCaller) {
        return seen.contains(calleeAndCaller);
    }
}
