package unnamed;

import java.io.DataInputStream;

public final class DelayedAction
 {
    public byte kind;
    public int amount;
    
    public DelayedAction(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.kind = dataInputStream.readByte();
            this.amount = dataInputStream.readInt();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Amounts are divided by 30, e.g. 90 becomes 3.
     */
    public final void execute() {
        switch (this.kind) {
            case 0: {
                MenuPainter.waitFrames(this.amount / 30);
                return;
            }
            case 1: {
                MenuPainter.waitFramesOrKey(this.amount / 30);
                break;
            }
            default: {
                break;
            }
        }
    }
}
