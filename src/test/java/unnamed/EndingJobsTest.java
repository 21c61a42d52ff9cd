package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 16 once every chapter is cleared: 上傳 writes the party as "uprms" record 1 for the next episode. */
public class EndingJobsTest {
    @Test
    public void uploadAfterAllClearedWritesParty() throws Exception {
        GameRun.toTitleMenu();
        // A phone on which chapters 0-4 are cleared: their bytes in the cleared list, record 1.
        RecordStore store = RecordStore.openRecordStore(MainGameScreen.saveStoreName, true);
        store.setRecord(1, new byte[] { 1, 1, 1, 1, 1, 0 }, 0, 6);
        store.closeRecordStore();
        WorldMapJobsTest.toWorldMap();
        WorldMapJobsTest.icon(5);
        GameRun.keysIn("MenuPainter.confirmDialog", GameRun.FIRE); // 是否要上傳存檔？
        GameRun.await("上傳完成", GameRun.inMethod("MenuPainter.showMessage"), 5000);
        assertTrue(GameRun.in("EndingScreen.<init>"));
        store = RecordStore.openRecordStore(MainGameScreen.saveStoreName, false);
        assertArrayEquals(MainGameScreen.instance.roster.toBytes(), store.getRecord(1));
        store.closeRecordStore();
        GameRun.keys(GameRun.FIRE);
        GameRun.await("the world map", GameRun.idleIn(WorldMapJobsTest.MAP), 5000);
    }
}
