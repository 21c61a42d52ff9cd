/*
 * Holds triggers read from a stream and a flag byte whose bits 0 to 3 are tested by hasFlag and
 * changed by FlagModifier.apply. run fires the first trigger every time. Unless MainGameScreen has
 * set exitRequested, it then fires the rest from last to second and stops at the first one whose
 * fire returns true.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ActionGroup {
    public Trigger[] actions;

    public byte flags;

    public ActionGroup(DataInputStream dis) {
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {
            // The count is one signed byte, and each Trigger reads its own data from the same
            // stream in turn.
            actions = new Trigger[dis.readByte()];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = new Trigger(dis);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        actions[0].fire(this);
        if(!MainGameScreen.instance.exitRequested) {
            // Index 0 already fired above, so this loop covers only the others, last first.
            for (int i = actions.length - 1; i >= 1; i--) {
                if (actions[i].fire(this)){

                    return;
                }
            }
        }
    }

    public final boolean hasFlag(int flagBit) {
        // -1 means there is no flag condition, so the check passes.
        if(flagBit == -1) {

            return true;
        } else switch (flagBit){
            case 0:
                if((flags & 1) != 0) {

                    return true;
                } else return false;
            case 1:
                if((flags & 2) != 0) {

                    return true;
                } else return false;
            case 2:
                if((flags & 4) != 0) {

                    return true;
                } else return false;
            case 3:
                if((flags & 8) != 0) {

                    return true;
                } else return false;
            default:
                return false;
        }
    }
}
