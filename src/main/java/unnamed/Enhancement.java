package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Enhancement record read from a data stream. The constructor reads name, type and description as
 * well as the state fields; load and save carry only id, grade, progress and the eight bonus
 * bytes, in one fixed order.
 */
public final class Enhancement {
    
    static final byte TYPE_NORMAL = 0;
    
    static final byte TYPE_ENDLESS = 1;
    static final byte TYPE_SPECIAL = 2;
    
    static final int GRADE_MAX = 6;
    
    /**
     * Upper clamp for every bonus byte; 127 is also the largest value a signed byte can hold.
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
    
    public byte bonusSpeed;
    
    public byte bonusRange;
    
    public byte bonusMagic;
    
    public byte bonusLuck;
    
    public byte bonusHealth;
    
    public byte bonusMana;

    
    
    /**
     * The index becomes the id; the stream supplies everything else. A read error is only printed,
     * so fields read after the failure keep their defaults.
     */
    public Enhancement(int index, DataInputStream stream) {
        id = index;
        readData(stream);
    }
    
    private void readData(DataInputStream stream) {
        try {
            name = stream.readUTF();
            type = stream.readByte();

            description = stream.readUTF();

            grade = stream.readByte();
            progress = stream.readByte();

            bonusAttack = stream.readByte();
            bonusDefense = stream.readByte();
            bonusSpeed = stream.readByte();
            bonusRange = stream.readByte();
            bonusMagic = stream.readByte();
            bonusLuck = stream.readByte();
            bonusHealth = stream.readByte();
            bonusMana = stream.readByte();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }
    }
    
    /**
     * Type 1 gives 100, types 0 and 2 give 2, and any other type gives 0.
     */
    public final int getTypeLimit() {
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
     * Below grade 1 or above GRADE_MAX the requirement is 0, so progress (0 or more) is never
     * below it and no further bonus applies.
     */
    public final boolean canLevelUp() {
        return progress < getExpRequired();
    }
    
    public final boolean isValidGrade() {
        return grade > 0 && grade <= GRADE_MAX;
    }
    
    /**
     * Higher grades need fewer steps: grade 1 needs 12, grade 4 needs 6, and grades 5 and 6 both
     * need 5.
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
     * The field order must match save exactly, or every later byte is read into the wrong field.
     */
    public final void load(DataInputStream stream) {
        try {
            id = stream.readInt();
            grade = stream.readByte();
            progress = stream.readByte();
            bonusAttack = stream.readByte();
            bonusDefense = stream.readByte();
            bonusSpeed = stream.readByte();
            bonusRange = stream.readByte();
            bonusMagic = stream.readByte();
            bonusLuck = stream.readByte();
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
            stream.writeByte(bonusSpeed);
            stream.writeByte(bonusRange);
            stream.writeByte(bonusMagic);
            stream.writeByte(bonusLuck);
            stream.writeByte(bonusHealth);
            stream.writeByte(bonusMana);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each call adds one progress step, then adds each effect field to its matching bonus byte in
     * a fixed pairing (speed to attack, damage to defense, and so on).
     */
    public final void applyBonus(EffectInfo effect) {
        if (canLevelUp()) {
            progress++;
            // At GRADE_MAX, progress rises until it reaches the requirement and canLevelUp then
            // turns false; the grade never passes 6.
            if (progress >= getExpRequired() && grade < GRADE_MAX) {
                progress = 0;
                grade++;
            }
            if (effect != null) {
                int bonus = effect.speed;
                // Positive gains are cut to reach exactly 127; for example bonusAttack 120 plus 10
                // becomes plus 7. The sum is done in int, so this test itself does not overflow.
                if (bonus > 0 && bonusAttack + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusAttack;
                }
                bonusAttack += bonus;
                // Negative effects may lower a bonus, but never below 1.
                if (bonusAttack < 1) {
                    bonusAttack = 1;
                }
                
                bonus = effect.damage;
                if (bonus > 0 && bonusDefense + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusDefense;
                }
                bonusDefense += bonus;
                if (bonusDefense < 1) {
                    bonusDefense = 1;
                }
                
                bonus = effect.hitCount;
                if (bonus > 0 && bonusSpeed + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusSpeed;
                }
                bonusSpeed += bonus;
                if (bonusSpeed < 1) {
                    bonusSpeed = 1;
                }
                
                bonus = effect.delay;
                if (bonus > 0 && bonusRange + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusRange;
                }
                bonusRange += bonus;
                if (bonusRange < 1) {
                    bonusRange = 1;
                }

                bonus = effect.duration;
                if (bonus > 0 && bonusMagic + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusMagic;
                }
                bonusMagic += bonus;
                if (bonusMagic < 1) {
                    bonusMagic = 1;
                }

                bonus = effect.repeat;
                if (bonus > 0 && bonusLuck + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusLuck;
                }
                bonusLuck += bonus;
                if (bonusLuck < 1) {
                    bonusLuck = 1;
                }

                bonus = effect.alpha;
                if (bonus > 0 && bonusHealth + bonus > BONUS_MAX) {
                    bonus = BONUS_MAX - bonusHealth;
                }
                bonusHealth += bonus;
                if (bonusHealth < 1) {
                    bonusHealth = 1;
                }

                bonus = effect.layer;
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
