/*
 * Builds a team's units from a stream: a count byte, then for each unit a record that an anonymous
 * reader parses into a fully restored PlayerCharacter, wrapped in a BattleUnit tagged with the
 * team id and the unit's position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class UnitList {
    
    public int id;
    
    public Vector units = new Vector();
    
    

    
    public UnitList(int teamId, DataInputStream stream) {
        id = teamId;
        readUnits(stream);
    }
    
    private void readUnits(DataInputStream stream) {
        try {
            byte unitCount = stream.readByte();
            for (int i = 0; i < unitCount; i++) {
                units.addElement(new BattleUnit(MainGameScreen.instance,
                    (byte) id,  (byte) i, new Object() {
                        public byte characterId;
                        public byte level;
                        // Six equipment slots, each a pair of kind and table index.
                        public byte[][] slots = new byte[6][2];
                        public byte aiId;
                        {
                            // Kind -1 marks an empty slot; it survives only if reading fails,
                            // since readFully overwrites each pair.
                            for (int i = 0; i < slots.length; i++) {
                                slots[i][0] = -1;
                            }
                            // Runs in the instance initializer, after slots exists, so the record
                            // is parsed before createUnit is called.
                            readData(stream);
                        }

                        // Record layout: character id, level, six two-byte slots, AI id.
                        private void readData(DataInputStream stream) {
                            try {
                                characterId = stream.readByte();
                                level = stream.readByte();
                                for (int i = 0; i < slots.length; i++) {
                                    stream.readFully(slots[i]);
                                }
                                aiId = stream.readByte();
                            } catch (IOException ioex) {
                                ioex.printStackTrace();
                            }
                        }
                        
                        public final PlayerCharacter createUnit() {
                            PlayerCharacter character = TitleScreen.instance.resources.loadCharacter(characterId);
                            character.setLevel(level);
                            // HP and MP are filled after setLevel, so the maxima used are those
                            // read after the level changes.
                            character.adjustHp(character.getMaxHp(), false,  0, 0);
                            character.addMp(character.getMaxMp());
                            // The AI id goes into aiId.
                            character.aiId = aiId;
    
                            for (int i = 0; i < slots.length; i++) {
                                // Kind 0 loads from the equipment table, kind 1 from the thing
                                // table, and any other kind leaves position i as it was. Example:
                                // the pair {0, 5} places equipment 5 at position i.
                                switch (slots[i][0]) {
                                case 0:
                                    character.equipment.setElementAt(TitleScreen.instance.resources.loadEquipment(slots[i][1]), i);
                                    break;
                                case 1:
                                    character.equipment.setElementAt(TitleScreen.instance.resources.loadThing(slots[i][1]), i);
                                    break;
                                }
                            }
                            return character;
                        }
                    }.createUnit()));
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
    
}
