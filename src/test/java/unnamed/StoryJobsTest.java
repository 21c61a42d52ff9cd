package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Chapter 0's opening scene played once from the title (new game, first chapter row) up to the
 * story choice, where the player surrenders, and on through the game over back to the title; then
 * the last chapter, won, to the PASSALL ending and the hidden chapter. Jobs 20 (story scenes), 21
 * (story choice), 24 (game over) and 23 (the episode's end), and WaitEvent and CameraEvent reached
 * through the map's trigger.
 */
public class StoryJobsTest {
    /**
     * Play stages in order. reached holds the last stage passed, so each test depends only on the
     * part of the play it checks.
     */
    private static final int WAITED = 1, CHOSE = 2, OVER = 3, ENDED = 4;
    /**
     * Everything is static because play runs the game once for the whole class and the tests only
     * read what it recorded.
     */
    private static int reached;
    private static Throwable broke;
    private static boolean waitHeld, choiceHeld, overHeld, overStoppedBattle, backAtTitle;
    private static int flag10;
    private static String lastMap, hiddenMap;
    private static boolean endedEpisode;
    private static List<Object[]> opening;
    private static int[] leaderView;

    @BeforeClass
    public static void play() {
        // A failure is stored rather than thrown. Tests whose stage was reached still run, and
        // need() gives the failure as the cause for the rest.
        try {
            Drive.watch();
            Drive.startChapter(0);
            Drive.playUntil("the wait for a key", GameRun.inMethod("WaitEvent.execute"), 60000);
            // Still inside WaitEvent after 1.5 s with no key means it really waits.
            GameRun.pause(1500);
            waitHeld = GameRun.in("WaitEvent.execute");
            // A copy taken here, so later play cannot add to the opening's events.
            opening = new ArrayList<Object[]>(Drive.events);
            BattleUnit leader = Drive.unit("黃巾頭目");
            // Where the camera should sit on the leader, clamped as the screen would clamp it. It
            // is compared with the view recorded as the camera event began.
            leaderView = new int[] { MainGameScreen.instance.clampedX(leader.getScreenX()), MainGameScreen.instance.clampedY(leader.getScreenY()) };
            GameRun.keys(GameRun.LEFT); // any key
            reached = WAITED;
            Drive.idle("ResultEvent.run");
            GameRun.pause(1000);
            choiceHeld = GameRun.idleIn("ResultEvent.run").holds();
            GameRun.keys(GameRun.DOWN, GameRun.DOWN, GameRun.FIRE); // the third line: 投降
            Drive.playUntil("the game over picture", GameRun.inMethod("Trigger.showGameOver"), 20000);
            reached = CHOSE;
            // Read once the picked line has run; the flag for 正面迎戰 must stay 0 after 投降.
            flag10 = TitleScreen.instance.flags[10];
            GameRun.pause(1500);
            overHeld = GameRun.in("Trigger.showGameOver");
            overStoppedBattle = !MainGameScreen.instance.battleScreen.running;
            GameRun.keys(GameRun.FIRE);
            GameRun.await("the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 15000);
            backAtTitle = MainGameScreen.instance.exitRequested;
            reached = OVER;
            // Chapters 0-3 stand cleared, as playing them would have left the clear list.
            RecordStore s = RecordStore.openRecordStore("uprms", true);
            // Record 1 is the clear list, one byte per chapter row; the first four are marked
            // cleared.
            s.setRecord(1, new byte[] { 1, 1, 1, 1, 0, 0 }, 0, 6);
            s.closeRecordStore();
            Drive.startChapter(4);
            lastMap = MainGameScreen.instance.map.mapName;
            Drive.deploy(GameRun.DOWN);
            Drive.fightUntil("the credits of the ending", GameRun.inMethod("MenuPainter.scrollCredits"), 150000);
            Drive.playUntil("the title after the ending", GameRun.idleIn("TitleScreen.runTitleMenu"), 60000);
            endedEpisode = MainGameScreen.instance.exitRequested;
            Drive.startChapter(5);
            hiddenMap = MainGameScreen.instance.map.mapName;
            reached = ENDED;
        } catch (Throwable t) {
            broke = t;
        }
    }

    private static void need(int stage) {
        if (reached < stage) {
            throw new AssertionError("the play stopped before this job", broke);
        }
    }

    /** For each time the event began: what Drive.events saw as the event before began, and as the next one began. */
    private static List<Object[][]> entries(String event) {
        List<Object[][]> found = new ArrayList<Object[][]>();
        // The first and last entries are skipped because each match needs an entry on both sides.
        for (int i = 1; i < opening.size() - 1; i++) {
            if (opening.get(i)[0].equals(event)) {
                found.add(new Object[][] { opening.get(i - 1), opening.get(i + 1) });
            }
        }
        return found;
    }

    /** Job 20: dialogue, scripted moves, camera on a unit, shake, map effect, sprite change and a timed wait. */
    @Test
    public void openingSceneRunsItsEventsAndChangesTheMap() {
        need(WAITED);
        for (String e : new String[] { "Dialog.show", "ScriptedMove.run", "PortalEntry.activate", "ShakeEffect.shake", "BattleAction.play", "DelayedAction.execute" }) {
            assertTrue(e + " ran from the map's trigger", Drive.saw(e + "<Trigger.runEvents"));
        }
        // The scripted move put the three rebels on their cells.
        String after = (String) entries("ScriptedMove.run").get(0)[1][2];
        for (String cell : new String[] { "黃巾頭目 5,5 ", "黃巾兵 6,5 ", "黃巾兵 5,6 " }) {
            assertTrue(cell + " in " + after, after.contains(cell));
        }
        // The camera was put on the leader for his line.
        int[] view = (int[]) entries("PortalEntry.activate").get(0)[1][1];
        assertEquals(leaderView[0], view[2]);
        assertEquals(leaderView[1], view[3]);
        // The unit event gave the leader another sprite.
        Object[][] look = entries("UnitEvent.play").get(0);
        assertNotEquals(sprite(look[0], "黃巾頭目"), sprite(look[1], "黃巾頭目"));
        // The delay held the scene for its 900 ms.
        int at = 0;
        while (!opening.get(at)[0].equals("DelayedAction.execute")) {
            at++;
        }
        // 850 leaves 50 ms of slack under the 900 ms delay for timer granularity.
        assertTrue((Long) opening.get(at + 1)[3] - (Long) opening.get(at)[3] >= 850);
    }

    /**
     * Returns the last word of the named unit's entry, or null if no unit has that name.
     */
    private static String sprite(Object[] entry, String name) {
        for (String u : ((String) entry[2]).split(";")) {
            if (u.startsWith(name + " ")) {
                return u.substring(u.lastIndexOf(' ') + 1);
            }
        }
        return null;
    }

    /** Issue 8, CameraEvent: each camera event of the opening leaves the cursor on its cell. */
    @Test
    public void cameraEventMovesTheCursorToItsCell() {
        need(WAITED);
        List<Object[][]> cams = entries("CameraEvent.play");
        assertEquals(2, cams.size());
        int[][] cells = { { 5, 5 }, { 1, 1 } };
        for (int i = 0; i < 2; i++) {
            int[] before = (int[]) cams.get(i)[0][1];
            int[] after = (int[]) cams.get(i)[1][1];
            assertTrue("the camera starts elsewhere", before[0] != cells[i][0] || before[1] != cells[i][1]);
            assertEquals(cells[i][0], after[0]);
            assertEquals(cells[i][1], after[1]);
        }
    }

    /** Issue 8, WaitEvent: the story stops until any key, then goes on to the choice. */
    @Test
    public void waitEventHoldsTheStoryUntilAKey() {
        need(CHOSE);
        assertTrue(Drive.saw("WaitEvent.execute<Trigger.runEvents"));
        assertTrue("still waiting after 1.5 s without a key", waitHeld);
        assertTrue("the choice followed the key", Drive.saw("ResultEvent.run<Trigger.runEvents"));
    }

    /** Job 21: the choice waits for the player and runs only the picked line's events. */
    @Test
    public void storyChoiceRunsThePickedLine() {
        need(CHOSE);
        assertTrue("the choice waits for keys", choiceHeld);
        assertTrue("the picked line's events ran", Drive.saw("Trigger.runEvents<ResultEvent.run"));
        assertTrue("投降 ends in the game over", Drive.saw("Trigger.showGameOver<Trigger.runEvents"));
        assertEquals("正面迎戰's flag was not set", 0, flag10);
    }

    /** Job 24: the game over picture stops the battle, waits for a key, and the title menu follows. */
    @Test
    public void gameOverStopsTheBattleAndReturnsToTheTitle() {
        need(OVER);
        assertTrue("game over waits for a key", overHeld);
        assertTrue("the battle stopped", overStoppedBattle);
        assertTrue("the chapter loop ended", backAtTitle);
    }

    /**
     * Job 23: with chapters 0-3 cleared the fifth row opens; winning it marks it cleared, the
     * PASSALL ending plays its credits and returns to the title, where the hidden sixth row opens.
     */
    @Test
    public void lastChapterWonEndsTheEpisodeAndOpensTheHiddenChapter() throws Exception {
        need(ENDED);
        assertEquals("row 4 is chapter 4", "4", lastMap);
        assertTrue("the ending's credits", Drive.saw("MenuPainter.scrollCredits<Trigger.runEvents"));
        assertTrue(endedEpisode);
        assertTrue(TitleScreen.isAllCleared());
        assertEquals("row 5 is the hidden chapter", "5", hiddenMap);
    }
}
