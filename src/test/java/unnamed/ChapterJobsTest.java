package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2, new game. (Job 3, inheriting the last episode's party, is in EndingJobsTest.) */
public class ChapterJobsTest {
    /** Three chapters are listed on a fresh phone (the third DOWN wraps to row 0); row 0 starts map "0" with team 0. */
    @Test
    public void newGameStartsChapterWithTeamZero() {
        GameRun.toTitleMenu();
        // Three DOWN presses wrap around the three listed chapters back to row 0.
        WorldMapJobsTest.chapter(3);
        GameRun.await("the chapter", GameRun.inMethod("MainGameScreen.runLoop"), 20000);
        PartyRoster roster = MainGameScreen.instance.roster;
        assertEquals("0", MainGameScreen.instance.map.mapName);
        assertEquals(2, roster.members.size());
        for (int i = 0; i < 2; i++) {
            BattleUnit unit = (BattleUnit) roster.members.elementAt(i);
            assertEquals(i, unit.unitData.index); // 劉備, 關羽
            // -1 is the side party units are placed on, as the combat tests also place them.
            assertEquals(-1, unit.team);
        }
        // The starting money comes from the title screen's gold.
        assertEquals(TitleScreen.instance.gold, roster.money);
        assertArrayEquals(new byte[] { 3, 3, 0 }, roster.mapPosition);
    }
}
