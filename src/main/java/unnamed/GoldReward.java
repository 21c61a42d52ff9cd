/*
 * Reads a money change as kind, amount and message switch, in that stream order; execute then
 * sets, adds to or subtracts from the roster's money.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class GoldReward {

    public int amount;

    public byte kind;

    public boolean showMessage;

    public GoldReward(DataInputStream dis){
        read(dis);
    }

    private void read(DataInputStream dis){
        try {
            kind = dis.readByte();
            amount = dis.readInt();
            showMessage = dis.readBoolean();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void execute() {
        // Kind 0 assigns the amount directly and never shows a message; any other kind outside 0
        // to 2 does nothing.
        switch(kind) {
            // 設定
            case  0: MainGameScreen.instance.roster.money = amount;break;

            // 増加
            case  1:
                MainGameScreen.instance.roster.addMoney(amount);
                // The message is a fixed label followed by the amount, so an amount of 50 shows
                // the label then 50.
                if(showMessage) {
                    StringBuffer text = new StringBuffer();
                    text.append("得到金錢");
                    text.append(amount);
                    MenuPainter.showMessage(text.toString());
                }
                break;

            // 減少
            case  2:
                MainGameScreen.instance.roster.spendMoney(amount);
                if(showMessage) {
                    StringBuffer text = new StringBuffer();
                    text.append("失去金錢");
                    text.append(amount);
                    MenuPainter.showMessage(text.toString());
                }
                break;
            default:
        }
    }
}
