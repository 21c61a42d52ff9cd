/*
 * Reads a unit selector plus an add-or-remove action on a status id. execute applies that action
 * to one unit found by StageFinder for modes 0 and 1. For mode 2 it applies it to every unit in
 * MainGameScreen.instance.units whose team is -1, and for mode 3 to every unit whose team is not
 * -1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class EventTrigger {
    /**
     * 0,1:単体検索
     * 2:team が -1 の全ﾕﾆｯﾄ
     * 3:team が -1 以外の全ﾕﾆｯﾄ
     */
    public byte mode;

    public byte mapId;

    public byte groupId;

    public byte subId;

    /**
     * 0:追加
     * 1:削除
     */
    public byte action;

    public byte statusId;

    public EventTrigger(DataInputStream dis){
        read(dis);
    }

    private void read(DataInputStream dis) {
        try {

            mode = dis.readByte();
            mapId = dis.readByte();
            groupId = dis.readByte();
            subId = dis.readByte();
            action  = dis.readByte();
            statusId = dis.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 効果を反映する
     *
     */
    public final void execute() {

        // Mode 0 matches mapId against the party roster, and mode 1 matches groupId and subId
        // against team and memberIndex, as StageFinder.find does; any other mode changes no unit.
        if (mode == 0 || mode == 1) {
            // A unit that is not on the stage is left alone.
            BattleUnit unit = StageFinder.find(mode, mapId, groupId, subId);
            if (unit != null) {
                applyEffect(unit);
            }
        } else if(mode == 2) {

            // Scans every unit, last first.
            for(int i = MainGameScreen.instance.units.
                    size() - 1; i >= 0; i--) {

                // 找出符合條件的
                BattleUnit unit = (BattleUnit) MainGameScreen.instance.units.
                elementAt(i);
                if (unit.team == -1) {

                    // 効果を反映
                   applyEffect(unit);
                }
            }
        } else if(mode == 3) {

            for(int i = MainGameScreen.instance.units.
                    size() - 1; i >= 0; i--) {

                // 找出符合條件的
                BattleUnit unit = (BattleUnit) MainGameScreen.instance.units.
                elementAt(i);
                if (unit.team != -1) {

                    // 効果を反映
                    applyEffect(unit);

                }
            }
        }
    }

    private void applyEffect(BattleUnit u) {
        // Actions other than 0 and 1 leave the unit unchanged.
        switch (action) {
            case 0 :  u.unitData.addStatus(statusId);break;

            case 1 :  u.unitData.removeStatus(statusId);break;

            default : break;
        }
    }
}
