package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import core.GameMIDlet;

/**
 * Job 7: title entry 3 asks the phone to open the homepage, then quits (entry 4 is the same quit).
 * MicroEmulator's headless device only reports the request; no connection is made.
 */
public class HomepageJobTest {
    @Test
    public void homepageAsksForTheUrlThenQuits() {
        final StringBuffer asked = new StringBuffer();
        // Registered before the title entry so the request is not missed. Every message text is
        // collected.
        Message.addListener((level, title, text, e) -> asked.append(text));
        GameRun.toTitleMenu();
        WorldMapJobsTest.titleEntry(3);
        GameRun.await("the homepage request", () -> asked.indexOf("http://homepage.example") >= 0, 5000);
        // The game has ended once its MIDlet is no longer current.
        GameRun.await("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != GameMIDlet.instance, 5000);
    }
}
