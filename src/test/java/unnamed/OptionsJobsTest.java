package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameRun.BACK;
import static unnamed.GameRun.DOWN;
import static unnamed.GameRun.FIRE;
import static unnamed.GameRun.UP;

import org.junit.Test;

import core.GameMIDlet;

/** Jobs 5, 6 and 15 in the title screen's options (title entry 2). */
public class OptionsJobsTest {
    /**
     * Job 5: 音樂開關 flips the music, 畫面尺寸 letterboxes the map, back leaves. (音樂音量 reads the level back
     * from the player, and MicroEmulator's MIDI VolumeControl always answers 0, so it cannot move here.)
     */
    @Test
    public void optionsChangeMusicVolumeAndScreenSize() {
        openOptions();
        // Read first, so the flip is checked whichever state the last test left.
        boolean music = OptionsMenu.musicEnabled;
        GameRun.keys(FIRE);
        assertEquals(!music, OptionsMenu.musicEnabled);
        GameRun.keys(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertEquals(1, TitleScreen.screenSizeMode); // 中畫面: bars of (220 - 176) / 2 + tileSize
        // The bars are 22 + tileSize = 30, so the tile size here is 8.
        assertEquals(30, TitleScreen.letterboxHeight);
        // Two more presses reach a mode without bars.
        GameRun.keys(FIRE, FIRE);
        assertEquals(0, TitleScreen.letterboxHeight);
        GameRun.keys(BACK);
        GameRun.await("the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 5000);
    }

    /** Job 6: 操作說明, 製作人員 and 版本說明 each open a scrolling text (not the "no find" message). */
    @Test
    public void optionsShowControlsCreditsAndVersion() {
        openOptions();
        // Two downs from the first row reach 操作說明; each later DOWN moves to the next row.
        GameRun.keys(DOWN, DOWN);
        for (String row : new String[] { "showControls", "showMakers", "showVersionInfo" }) {
            GameRun.keys(FIRE);
            GameRun.await(row, GameRun.inMethod("MenuPainter.showScrollList"), 5000);
            // The scroll list must be opened from that row's own method.
            assertTrue(GameRun.in("OptionsMenu." + row));
            GameRun.keys(FIRE);
            GameRun.await("the options", GameRun.idleIn("OptionsMenu.runMenu"), 5000);
            GameRun.keys(DOWN);
        }
        for (String key : new String[] { "MIDlet-Vendor", "MIDlet-Name", "MIDlet-Version" }) {
            // The JAD given to the device must carry these keys, or getAppProperty returns null.
            assertNotNull(key, GameMIDlet.instance.getAppProperty(key));
        }
        GameRun.keys(BACK);
        GameRun.await("the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 5000);
    }

    /** Job 15 from the title's options: 回主選單, confirmed, goes back to the title picture. */
    @Test
    public void backToTitleShowsTitlePicture() {
        openOptions();
        GameRun.keys(UP, FIRE);
        GameRun.keysIn("MenuPainter.confirmDialog", FIRE); // 是否回到開頭?
        GameRun.await("the title picture", GameRun.inMethod("TitleScreen.showTitleIntro"), 5000);
        // The title picture runs from within the options' sub-screen call.
        assertTrue(GameRun.in("TitleScreen.openSubScreen"));
        GameRun.pause(1300); // it fades in, then clears the keys
        GameRun.keys(FIRE);
        GameRun.await("the title menu", GameRun.idleIn("TitleScreen.runTitleMenu"), 5000);
    }

    private static void openOptions() {
        // Backs out of wherever the last test left the game.
        WorldMapJobsTest.escapeTo(GameRun.idleIn("TitleScreen.runTitleMenu"));
        WorldMapJobsTest.titleEntry(2);
        GameRun.await("the options", GameRun.idleIn("OptionsMenu.runMenu"), 5000);
    }
}
