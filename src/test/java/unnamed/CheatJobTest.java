package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 25's cheat keys; a class of its own, since the cheat build stays on for its whole game. */
public class CheatJobTest {
    /**
     * Job 25, a build whose initdata sets cheatMode (set here before the party is built, as
     * initdata does): on a unit's page, up raises the level, down takes it back, 7 adds money up to the cap.
     */
    @Test
    public void cheatKeysOnUnitPageInCheatBuild() {
        GameRun.start();
        // This is set before the world map is reached, because the party is built there.
        TitleScreen.cheatMode = true;
        WorldMapJobsTest.toWorldMap();
        BattleUnit liu = (BattleUnit) MainGameScreen.instance.roster.members.elementAt(0);
        // The starting level is kept so that up and then down can be shown to cancel out.
        int level = liu.unitData.level;
        WorldMapJobsTest.unitCommand(0);
        GameRun.await("the unit page", GameRun.idleIn("MainGameScreen.showUnitDetail"), 5000);
        // 55 is the code of key 7. One press must already bring the money to maxMoney.
        GameRun.keys(GameRun.UP, 55);
        assertEquals(level + 1, liu.unitData.level);
        assertEquals(TitleScreen.instance.maxMoney, MainGameScreen.instance.roster.money);
        GameRun.keys(GameRun.DOWN);
        assertEquals(level, liu.unitData.level);
        WorldMapJobsTest.backToMap();
    }
}
