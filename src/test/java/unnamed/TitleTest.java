package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1 (start: logo, title picture, title menu) and job 4 (continue with no battle save). */
public class TitleTest {
    @Test
    public void startShowsTitleMenuThatAnswersKeys() {
        GameRun.toTitleMenu();
        // Entry 1 is "continue": with no save the game says so and waits for a key.
        GameRun.keys(GameRun.DOWN, GameRun.FIRE);
        GameRun.await("the no-save message", GameRun.inMethod("MenuPainter.showMessage"), 5000);
        assertTrue(GameRun.in("TitleScreen.loadBattle"));
        GameRun.keys(GameRun.FIRE);
        GameRun.await("back to the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 5000);
    }
}
