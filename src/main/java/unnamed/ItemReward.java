/*
 * Changes the roster's stock of one item and can announce it. A non-negative count adds that many,
 * and a negative count removes its magnitude. When showMessage is set, the item's name is loaded
 * and shown together with the signed count.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ItemReward
{
    public byte itemId;
    public byte count;
    public boolean showMessage;


    public ItemReward(DataInputStream input) { this.readFrom(input); }

    private void readFrom(DataInputStream input)
    {
        try
        {
            this.itemId = input.readByte();
            this.count = input.readByte();
            this.showMessage = input.readBoolean();
        } catch (IOException e) { e.printStackTrace(); }
    }

    public final void apply()
    {
        StringBuffer buffer;
        // The sign of count chooses between grant and take. A negative count is negated for
        // removeItem and is printed with its minus sign.
        if (this.count >= 0)
        {
            MainGameScreen.instance.roster.addItem(this.itemId, this.count);
            // Without a message the inventory change is all that happens, and the item record is
            // never loaded.
            if (!this.showMessage) return;
            EffectInfo item = TitleScreen.instance.resources.loadThing(this.itemId);
            buffer = new StringBuffer("獲得物品：");
            buffer.append(item.name);
            buffer.append(" 數量");
            // Example: count 3 adds three of the item and shows its name followed by 3.
            buffer.append(this.count);
        } else
        {
            MainGameScreen.instance.roster.removeItem(this.itemId, (byte) -this.count);
            if (!this.showMessage) return;
            EffectInfo item = TitleScreen.instance.resources.loadThing(this.itemId);
            buffer = new StringBuffer("失去物品：");
            buffer.append(item.name);
            buffer.append(" 數量");
            buffer.append(this.count);
        }
        MenuPainter.showMessage(buffer.toString());
    }
}
