/*
 * Reads a unit selector and six type/value byte pairs. equip then finds the unit through
 * StageFinder.find and puts a loaded equipment or item object at the matching position of that
 * unit's equipment Vector.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class EquipmentSetup {

    public byte mode;

    public byte mapId;

    public byte groupId;

    public byte subId;

    public byte[][] equipSlots = new byte[6][2];

    public EquipmentSetup(DataInputStream ds) {
        read(ds);
    }

    private void read(DataInputStream ds) {
        try {

            mode = ds.readByte();
            mapId = ds.readByte();
            groupId = ds.readByte();
            subId = ds.readByte();

            // readFully fills each two-byte row with the type first, then the id to load.
            for (int i = 0; i < equipSlots.length; i++) {

                // 種類と値
                ds.readFully(equipSlots[i]);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 装備を設定する
     *
     */
    public final void equip() {
        // Uses the same arguments as StageFinder.find: mode, map ID, team and rank.
        BattleUnit target = StageFinder.find(mode, mapId, groupId, subId);
        if(target != null) {
            for (int i = 0; i < equipSlots.length; i++) {
                Vector v;
                Object m;
                // Type 0 loads equipment and type 1 an item; any other type leaves that position
                // untouched.
                switch (equipSlots[i][0]){
                    case 0 :

                        // 装備
                        v = target.unitData.equipment;
                        m = TitleScreen.instance.resources
                                .loadEquipment(this.equipSlots[i][1]);
                        break;
                    case 1 :
                        // アイテム
                        v = target.unitData.equipment;
                        m = TitleScreen.instance.resources
                                .loadThing(this.equipSlots[i][1]);
                        break;
                    default :
                        continue;
                }
                // The position equals the slot index, so the equipment Vector needs at least six
                // elements or setElementAt throws.
                v.setElementAt(m, i);
            }
        } else {

            // Shown when no unit matches the selector.
            MenuPainter.showMessage("設定人物裝備，沒有這個人");
        }
    }
}
