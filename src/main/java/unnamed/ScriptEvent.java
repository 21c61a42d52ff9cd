package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Adds to one story counter; triggers and BranchRule test counters with counterAtLeast.
 */
public final class ScriptEvent {

    public byte counterIndex;

    // may be negative
    public byte amount;

    /**
     * A read error is printed and leaves the unread fields at 0.
     */
    public ScriptEvent(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            counterIndex = dis.readByte();
            amount = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void execute() {
        // The sum is neither clamped nor range-checked, and a negative amount lowers the counter.
        TitleScreen.instance.counters[counterIndex] += amount;
    }
}
