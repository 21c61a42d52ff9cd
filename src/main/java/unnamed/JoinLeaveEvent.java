/*
 * Reads a roster change (action, target character and a notify flag), and applyEvent carries it
 * out: a join builds a new BattleUnit from the loaded character and adds it to the roster, while a
 * leave removes the member with that target id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class JoinLeaveEvent {
    
    static final byte ACTION_JOIN = 0;
    
    static final byte ACTION_LEAVE = 1;

    
    
    public byte action;
    
    public byte target;
    
    public boolean notify;
    
    
    
    public JoinLeaveEvent(DataInputStream stream) {
        readData(stream);
    }
    
    private void readData(DataInputStream stream) {
        try {
            action = stream.readByte();
            target = stream.readByte();
            notify = stream.readBoolean();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

    
    
    public final void applyEvent() {
        BattleUnit unit = null;
        switch (action) {
        case ACTION_JOIN:
            // The two -1 bytes go where UnitList passes the team id and the unit index.
            unit = new BattleUnit(MainGameScreen.instance, (byte) -1, (byte) -1,
                    TitleScreen.instance.resources.loadCharacter(target));
            MainGameScreen.instance.roster.addMember(unit);
            if (notify) {
                MenuPainter.showMessageUntilKey(unit.unitData.name + "加入", 0);
            }
            break;
        case ACTION_LEAVE:
            // The member is fetched before removal so that its name is still available for the
            // message.
            unit = MainGameScreen.instance.roster.findMember(target);
            MainGameScreen.instance.roster.removeMember(target);
            if (notify) {
                MenuPainter.showMessageUntilKey(unit.unitData.name + "離開", 0);
            }
            break;
        }
    }

}
