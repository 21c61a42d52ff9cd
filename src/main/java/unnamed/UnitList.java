package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * List of battle units read from a stream; id is stored as a byte on each unit, so only its low 8
 * bits reach BattleUnit.
 */
public final class UnitList {
    
    public int id;
    
    public Vector units = new Vector();
    
    

    
    public UnitList(int i, DataInputStream stream) {
        id = i;
        readUnits(stream);
    }
    
    private void readUnits(DataInputStream stream) {
        try {
            // The count is a signed byte; a negative value reads no units.
            byte unitCount = stream.readByte();
            for (int i = 0; i < unitCount; i++) {
                units.addElement(new BattleUnit(MainGameScreen.instance,
                    (byte) id,  (byte) i, new Object() {
                        public byte kind;
                        public byte level;
                        public byte[][] formation = new byte[6][2];
                        public byte position;
                        {
                            // A first byte of -1 marks an empty slot; these values are replaced
                            // once readData fills each pair.
                            for (int i = 0; i < formation.length; i++) {
                                formation[i][0] = -1;
                            }
                            readData(stream);
                        }

                        private void readData(DataInputStream stream) {
                            try {
                                kind = stream.readByte();
                                level = stream.readByte();
                                for (int i = 0; i < formation.length; i++) {
                                    // Each slot takes two bytes: a kind (0 for equipment, 1 for
                                    // item) and an index.
                                    stream.readFully(formation[i]);
                                }
                                position = stream.readByte();
                            } catch (IOException ioex) {
                                ioex.printStackTrace();
                            }
                        }
                        
                        public final PlayerCharacter createUnit() {
                            PlayerCharacter ptgCharacter = TitleScreen.instance.resources.loadCharacter(kind);
                            ptgCharacter.setLevel(level);
                            ptgCharacter.adjustHp(ptgCharacter.getMaxHp(), false,  0, 0);
                            ptgCharacter.addMp(ptgCharacter.getMaxMp());
                            // The stored position byte goes into bonusA.
                            ptgCharacter.bonusA = position;
    
                            for (int i = 0; i < formation.length; i++) {
                                // Slot i fills equipment index i, so the equipment Vector must
                                // already hold at least six elements. Any other kind leaves the
                                // slot unchanged.
                                switch (formation[i][0]) {
                                case 0:
                                    ptgCharacter.equipment.setElementAt(TitleScreen.instance.resources.loadEquipment(formation[i][1]), i);
                                    break;
                                case 1:
                                    ptgCharacter.equipment.setElementAt(TitleScreen.instance.resources.loadThing(formation[i][1]), i);
                                    break;
                                }
                            }
                            return ptgCharacter;
                        }
                    }.createUnit()));
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
    
}
