/*
 * Holds one enhancement record and its growth state. readData takes the full definition from a
 * data stream, while load and save move only the changing part (id, grade, progress and the eight
 * bonus bytes), so name, type and description always come from the definition. applyBonus is the
 * growth step: it uses canLevelUp and getExpRequired to advance progress and grade, then adds a
 * material's bonuses, capped at BONUS_MAX and floored at 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Enhancement {
    
    static final byte TYPE_NORMAL = 0;
    
    static final byte TYPE_ENDLESS = 1;
    static final byte TYPE_SPECIAL = 2;
    
    /**
     * Highest grade; isValidGrade accepts 1 to 6, and applyBonus stops raising grade once it
     * reaches this.
     */
    static final int GRADE_MAX = 6;
    
    /**
     * Cap for every bonus byte in applyBonus; it equals Byte.MAX_VALUE, so a capped sum still fits
     * in a byte.
     */
    static final byte BONUS_MAX = 127;


    
    
    public int id;
    
    public String name = "";
    
    public byte type;
    
    public String description = "";
    
    public byte grade;
    
    public byte progress;
    
    public byte bonusAttack;
    
    public byte bonusDefense;
    
    public byte bonusMagicAttack;
    
    public byte bonusMagicDefense;
    
    public byte bonusHit;
    
    public byte bonusEvasion;
    
    public byte bonusHealth;
    
    public byte bonusMana;

    
    
    public Enhancement(int index, DataInputStream stream) {
        id = index;
        readData(stream);
    }
    
    private void readData(DataInputStream stream) {
        // Definition layout: UTF name, type byte, UTF description, then grade, progress and the
        // eight bonuses as single bytes. A read error is only printed, so later fields keep their
        // defaults.
        try {
            name = stream.readUTF();
            type = stream.readByte();

            description = stream.readUTF();

            grade = stream.readByte();
            progress = stream.readByte();

            bonusAttack = stream.readByte();
            bonusDefense = stream.readByte();
            bonusMagicAttack = stream.readByte();
            bonusMagicDefense = stream.readByte();
            bonusHit = stream.readByte();
            bonusEvasion = stream.readByte();
            bonusHealth = stream.readByte();
            bonusMana = stream.readByte();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
    
    /**
     * Unknown type codes fall through to 0.
     */
    public final int getHeightLimit() {
        switch (type) {
        case TYPE_NORMAL:
            return 2;
        case TYPE_ENDLESS:
            return 100;
        case TYPE_SPECIAL:
            return 2;
        default:
            return 0;
        }
    }
    
    /**
     * True while progress is below what the current grade needs; grades outside 1 to 6 need 0, so
     * they can never advance. At grade 6, progress climbs to 5 and then stops, because grade can
     * no longer rise to reset it.
     */
    public final boolean canLevelUp() {
        return progress < getExpRequired();
    }
    
    public final boolean isValidGrade() {
        return grade > 0 && grade <= GRADE_MAX;
    }
    
    /**
     * The steps needed fall as grade rises, from 12 at grade 1 down to 5 at grades 5 and 6.
     */
    private int getExpRequired() {
        switch (grade) {
        case 1:
            return 12;
        case 2:
            return 10;
        case 3:
            return 8;
        case 4:
            return 6;
        case 5:
        case GRADE_MAX:
            return 5;
        default:
            return 0;
        }
    }

    
    
    /**
     * Reads the save layout written by save: an int id followed by ten bytes. It replaces the id
     * given to the constructor, and leaves name, type and description as they were.
     */
    public final void load(DataInputStream stream) {
        try {
            id = stream.readInt();
            grade = stream.readByte();
            progress = stream.readByte();
            bonusAttack = stream.readByte();
            bonusDefense = stream.readByte();
            bonusMagicAttack = stream.readByte();
            bonusMagicDefense = stream.readByte();
            bonusHit = stream.readByte();
            bonusEvasion = stream.readByte();
            bonusHealth = stream.readByte();
            bonusMana = stream.readByte();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }

    public final void save(DataOutputStream stream) {
        try {
            stream.writeInt(id);
            stream.writeByte(grade);
            stream.writeByte(progress);
            stream.writeByte(bonusAttack);
            stream.writeByte(bonusDefense);
            stream.writeByte(bonusMagicAttack);
            stream.writeByte(bonusMagicDefense);
            stream.writeByte(bonusHit);
            stream.writeByte(bonusEvasion);
            stream.writeByte(bonusHealth);
            stream.writeByte(bonusMana);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call adds one progress step, then adds each effect field to its matching bonus byte in
     * a fixed pairing (each bonus to the bonus byte of the same name).
     */
    public final void applyBonus(EffectInfo material) {
        // If the enhancement can't advance, the material is ignored entirely, bonuses included.
        if (canLevelUp()) {
            progress++;
            // Reaching the requirement rolls over into the next grade. Example: grade 1 at
            // progress 11 moves to progress 12, which meets 12, so progress resets to 0 and grade
            // becomes 2.
            if (progress >= getExpRequired() && grade < GRADE_MAX) {
                progress = 0;
                grade++;
            }
            // A null material still counts as a progress step but adds no bonuses.
            if (material != null) {
                int bonus = material.bonusAttack;
                // A positive addition that would pass 127 is trimmed to the remaining headroom.
                // Example: bonusAttack 120 plus 10 would be 130, so bonus becomes 7 and the result
                // is 127.
                if (bonus > 0 && bonusAttack + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusAttack;
                }
                bonusAttack += bonus;
                // The same cap-then-floor pattern repeats for each bonus below; a result under 1
                // is raised to 1.
                if (bonusAttack < 1) {
                    bonusAttack = 1;
                }
                
                bonus = material.bonusDefense;
                if (bonus > 0 && bonusDefense + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusDefense;
                }
                bonusDefense += bonus;
                if (bonusDefense < 1) {
                    bonusDefense = 1;
                }
                
                bonus = material.bonusMagicAttack;
                if (bonus > 0 && bonusMagicAttack + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusMagicAttack;
                }
                bonusMagicAttack += bonus;
                if (bonusMagicAttack < 1) {
                    bonusMagicAttack = 1;
                }
                
                bonus = material.bonusMagicDefense;
                if (bonus > 0 && bonusMagicDefense + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusMagicDefense;
                }
                bonusMagicDefense += bonus;
                if (bonusMagicDefense < 1) {
                    bonusMagicDefense = 1;
                }

                bonus = material.bonusHit;
                if (bonus > 0 && bonusHit + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusHit;
                }
                bonusHit += bonus;
                if (bonusHit < 1) {
                    bonusHit = 1;
                }

                bonus = material.bonusEvasion;
                if (bonus > 0 && bonusEvasion + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusEvasion;
                }
                bonusEvasion += bonus;
                if (bonusEvasion < 1) {
                    bonusEvasion = 1;
                }

                bonus = material.bonusHealth;
                if (bonus > 0 && bonusHealth + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusHealth;
                }
                bonusHealth += bonus;
                if (bonusHealth < 1) {
                    bonusHealth = 1;
                }

                bonus = material.bonusMana;
                if (bonus > 0 && bonusMana + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusMana;
                }
                bonusMana += bonus;
                if (bonusMana < 1) {
                    bonusMana = 1;
                }
            }
        }
    }

}
