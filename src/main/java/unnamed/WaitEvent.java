package unnamed;

import java.io.DataInputStream;

/**
 * Holds the story until a key is pressed; the scene keeps being drawn. The record has no bytes.
 */
public final class WaitEvent {

    public WaitEvent(DataInputStream dis) {
    }

    public final void execute() {
        TitleScreen.instance.clearKeys();
        // Each pass draws one timed frame, so the scene keeps moving while it waits.
        while (TitleScreen.instance.getKeyStates() == 0) {
            MainGameScreen.instance.renderFrameTimed();
        }
    }
}
