package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 1 (start: logo, title picture, title menu) and job 4 (continue with no battle save, or one that can't be read). */
public class TitleTest {
    @Test
    public void startShowsTitleMenuThatAnswersKeys() throws Exception {
        GameRun.toTitleMenu();
        // Entry 1 is "continue": with no save the game says so and waits for a key.
        GameRun.keys(GameRun.DOWN, GameRun.FIRE);
        GameRun.await("the no-save message", GameRun.inMethod("MenuPainter.showMessage"), 5000);
        assertTrue(GameRun.in("TitleScreen.loadBattle"));
        GameRun.keys(GameRun.FIRE);
        GameRun.await("back to the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 5000);

        // A battle save that holds its map and nothing after it: the error is shown, then the title.
        RecordStore store = RecordStore.openRecordStore("battlerms", true);
        store.addRecord("0".getBytes(), 0, 1);
        store.closeRecordStore();
        // The cursor is still on continue, so FIRE alone picks it again.
        GameRun.keys(GameRun.FIRE);
        GameRun.await("the error", GameRun.inMethod("MenuPainter.showMessage"), 10000);
        assertTrue(GameRun.in("MainGameScreen.<init>"));
        GameRun.keys(GameRun.FIRE);
        GameRun.await("back to the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 10000);
    }
}
