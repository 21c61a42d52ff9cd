package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 16 once every chapter is cleared: 上傳 writes the party as "uprms" record 1; job 3: an episode
 * whose initdata sets hasSave inherits it (MicroEmulator opens this suite's own store for it).
 */
public class EndingJobsTest {
    @Test
    public void uploadAfterAllClearedWritesPartyThatNextEpisodeInherits() throws Exception {
        GameRun.toTitleMenu();
        // A phone on which chapters 0-4 are cleared: their bytes in the cleared list, record 1.
        RecordStore store = RecordStore.openRecordStore(MainGameScreen.saveStoreName, true);
        // Written before the world map opens, which then reads this cleared list.
        store.setRecord(1, new byte[] { 1, 1, 1, 1, 1, 0 }, 0, 6);
        store.closeRecordStore();
        WorldMapJobsTest.toWorldMap();
        WorldMapJobsTest.icon(5);
        GameRun.keysIn("MenuPainter.confirmDialog", GameRun.FIRE); // 是否要上傳存檔？
        GameRun.await("上傳完成", GameRun.inMethod("MenuPainter.showMessage"), 5000);
        // The upload message is shown while the ending screen is being built.
        assertTrue(GameRun.in("EndingScreen.<init>"));
        PartyRoster uploaded = MainGameScreen.instance.roster;
        store = RecordStore.openRecordStore(MainGameScreen.saveStoreName, false);
        // Record 1 now holds the party bytes in place of the cleared list written above.
        assertArrayEquals(uploaded.toBytes(), store.getRecord(1));
        store.closeRecordStore();
        GameRun.keys(GameRun.FIRE);
        // Icon 4 opens the options from the world map.
        WorldMapJobsTest.icon(4);
        GameRun.await("the options", GameRun.idleIn("OptionsMenu.runMenu"), 5000);
        GameRun.keys(GameRun.UP, GameRun.FIRE); // 回主選單
        GameRun.keysIn("MenuPainter.confirmDialog", GameRun.FIRE);
        GameRun.await("the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 10000);

        // Without this, chapter 0 starts fresh instead of asking to inherit.
        TitleScreen.instance.hasSave = true; // as the initdata of the next episode sets it
        WorldMapJobsTest.chapter(0);
        GameRun.keysIn("MenuPainter.confirmDialog", GameRun.FIRE); // 是否要繼承上回存檔？
        GameRun.await("the chapter", GameRun.inMethod("MainGameScreen.runLoop"), 20000);
        PartyRoster inherited = MainGameScreen.instance.roster;
        // A new roster must be rebuilt from the record. Equal money, size and first HP show the
        // round trip.
        assertNotSame(uploaded, inherited);
        assertEquals(uploaded.money, inherited.money);
        assertEquals(uploaded.members.size(), inherited.members.size());
        assertEquals(((BattleUnit) uploaded.members.elementAt(0)).unitData.hp, ((BattleUnit) inherited.members.elementAt(0)).unitData.hp);
    }
}
