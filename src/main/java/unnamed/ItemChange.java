/*
 * Reads an equipment change made of an item id, a signed count and a message flag. apply updates
 * the roster's equipment stock and, when the flag is set, shows a message built from the
 * equipment's name and the count.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemChange
 {
    public byte itemId;
    public byte count;
    public boolean showMessage;
    
    public ItemChange(final DataInputStream dataInputStream) {
        this.readFrom(dataInputStream);
    }
    
    private void readFrom(final DataInputStream dataInputStream) {
        try {
            this.itemId = dataInputStream.readByte();
            this.count = dataInputStream.readByte();
            this.showMessage = dataInputStream.readBoolean();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    // a negative count takes items away
    public final void apply() {
        if (this.count >= 0) {
            // The stock is updated before the message check, so the change happens even when no
            // message is shown. The roster caps the stack at 99.
            MainGameScreen.instance.roster.addEquipment(this.itemId, this.count);
            if (!this.showMessage) {
                return;
            }
            final StageData equipment = TitleScreen.instance.resources.loadEquipment(this.itemId);
            final StringBuffer sb = new StringBuffer("獲得裝備：");
            sb.append(equipment.name);
            sb.append(" 數量");
            sb.append(this.count);
            MenuPainter.showMessage(sb.toString());
        }
        else {
            // The count is negated so the roster receives a positive amount to subtract.
            MainGameScreen.instance.roster.removeEquipment(this.itemId, (byte) -this.count);
            if (!this.showMessage) {
                return;
            }
            final StageData equipment = TitleScreen.instance.resources.loadEquipment(this.itemId);
            final StringBuffer sb = new StringBuffer("失去裝備：");
            sb.append(equipment.name);
            sb.append(" 數量");
            // The loss message appends the stored count, which is negative here: losing two items
            // prints -2.
            sb.append(this.count);
            MenuPainter.showMessage(sb.toString());
        }
    }
}
