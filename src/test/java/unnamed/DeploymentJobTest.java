package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 17, declining 決定出擊？ in chapter 0's deployment (two open cells, 劉備 fixed at (1,1)): the
 * unit placed last comes off again and its cell opens; with nobody to place the question comes back.
 */
public class DeploymentJobTest {
    /** Chapter 0 up to its deployment, the party changed at the story choice as a join or leave event does. */
    private static void toDeployment(Runnable partyChange) {
        // Each run starts over from the title menu, so the second half of the test can reuse this
        // after leaving the first battle.
        Drive.startChapter(0);
        Drive.playUntil("the story choice", GameRun.inMethod("ResultEvent.run"), 60000);
        // The party is changed while the game waits at the choice, before the fire that answers
        // it.
        Drive.idle("ResultEvent.run");
        partyChange.run();
        GameRun.keys(GameRun.FIRE); // 正面迎戰
        Drive.playUntil("the deployment", GameRun.inMethod("BattleSetup.play"), 30000);
    }

    /** Fire on the open cell, the first unit of the picker, its facing as it is. */
    private static void place(int x, int y) {
        Drive.idle("BattleSetup.play");
        Drive.cursorTo(x, y, true);
        GameRun.keys(GameRun.FIRE);
        Drive.idle("BattleSetup.selectUnit");
        GameRun.keys(GameRun.FIRE);
        Drive.idle("BattleSetup.chooseFacing");
        GameRun.keys(GameRun.FIRE);
    }

    @Test
    public void decliningTheSortieTakesTheLastUnitOffAndOpensItsCell() {
        toDeployment(new Runnable() {
            public void run() {
                MainGameScreen game = MainGameScreen.instance;
                // One more member joins, so there are two units to place.
                game.roster.addMember(new BattleUnit(game, (byte) -1, (byte) -1, TitleScreen.instance.resources.loadCharacter(4)));
            }
        });
        place(2, 1); // 關羽
        place(1, 2); // 張飛
        Drive.idle("MenuPainter.confirmDialog");
        // RIGHT moves to the no answer; fire alone would answer yes, as further down.
        GameRun.keys(GameRun.RIGHT, GameRun.FIRE); // no
        Drive.idle("BattleSetup.play");
        // The unit placed last must be off the map again.
        assertEquals(null, Drive.unit("張飛"));
        // Placing on (1,2) again only works if declining opened that cell.
        place(1, 2);
        Drive.idle("MenuPainter.confirmDialog");
        GameRun.keys(GameRun.FIRE);
        Drive.playUntil("the first turn", Drive.PARTY_TURN, 60000);
        assertTrue(Drive.unit("劉備") != null && Drive.unit("關羽") != null && Drive.unit("張飛") != null);
        Drive.leaveBattle();

        // 劉備 alone: nobody to place, so the question is asked at once and again after a no.
        toDeployment(new Runnable() {
            public void run() {
                MainGameScreen.instance.roster.removeMember(1);
            }
        });
        // Nobody was placed, yet the question must already be up.
        Drive.idle("MenuPainter.confirmDialog");
        GameRun.keys(GameRun.RIGHT, GameRun.FIRE);
        Drive.idle("MenuPainter.confirmDialog");
        // After the no, the question is asked again from deployment itself.
        assertTrue(GameRun.in("BattleSetup.play"));
        GameRun.keys(GameRun.FIRE);
        Drive.playUntil("the first turn", Drive.PARTY_TURN, 60000);
        assertEquals(null, Drive.unit("關羽"));
    }
}
