/*
 * Saves chapter 0's first party turn with the # key, checks the "battlerms" store, leaves to the
 * title, and continues. The resumed battle must be a new screen with new units whose 劉備 matches
 * the saved one in cell and HP, with the same unit count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 14 in battle: # saves "battlerms"; 回主選單 leaves; job 4: the title's continue resumes that battle. */
public class BattleSaveJobTest {
    @Test
    public void saveInBattleLeaveAndContinueResumesIt() throws Exception {
        Drive.startChapter(0);
        Drive.playUntil("the story choice", GameRun.inMethod("ResultEvent.run"), 60000);
        Drive.idle("ResultEvent.run");
        GameRun.keys(GameRun.FIRE); // 正面迎戰
        Drive.deploy(GameRun.DOWN);
        Drive.playUntil("a party unit's turn", Drive.PARTY_TURN, 60000);
        BattleUnit liu = Drive.unit("劉備");
        MainGameScreen saved = MainGameScreen.instance;
        // 35 is the key code of #.
        GameRun.keys(35); // #
        GameRun.keysIn("MenuPainter.confirmDialog", GameRun.FIRE); // 是否存檔？
        GameRun.await("the save", GameRun.inMethod("MenuPainter.showImageUntilKey"), 10000);
        RecordStore store = RecordStore.openRecordStore("battlerms", false);
        // Record 1 holds the map name as text; the resumed map must also be "0".
        assertEquals("0", new String(store.getRecord(1)));
        assertEquals(6, store.getNumRecords()); // map, flags, counters, party, battle, units
        store.closeRecordStore();
        // FIRE dismisses the image shown after the save.
        GameRun.keys(GameRun.FIRE);

        Drive.leaveBattle();

        GameRun.keys(GameRun.DOWN, GameRun.FIRE); // 繼續
        Drive.playUntil("the saved turn", Drive.PARTY_TURN, 30000);
        // Continuing builds new objects, so 劉備 is compared by cell and HP, not identity.
        assertNotSame(saved, MainGameScreen.instance);
        assertEquals("0", MainGameScreen.instance.map.mapName);
        BattleUnit back = Drive.unit("劉備");
        assertNotSame(liu, back);
        assertEquals(liu.gridX, back.gridX);
        assertEquals(liu.gridY, back.gridY);
        assertEquals(liu.unitData.hp, back.unitData.hp);
        assertEquals(saved.units.size(), MainGameScreen.instance.units.size());
    }
}
