/*
 * Keeps the party's persistent state: member units, item and equipment stocks, money and a
 * three-byte map position. Stocks are vectors of two-byte { id, count } arrays, looked up by
 * linear search and changed in place. toBytes writes the state in a fixed order: member count,
 * money, map position, each member's saved state, the item list, then the equipment list.
 * fromBytes reads back in that same order, appending to the existing vectors, so it expects a
 * freshly constructed roster. Item and equipment lists are resolved to their definitions through
 * TitleScreen's resources.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PartyRoster
{
    public Vector members;
    public Vector itemStock;
    public Vector equipmentStock;
    public int money;
    public byte[] mapPosition;
    
    // itemStock and equipmentStock hold { id, count } pairs, counts capped at 99
    public PartyRoster() {
        this.members = new Vector();
        this.itemStock = new Vector();
        this.equipmentStock = new Vector();
        this.mapPosition = new byte[3];
       // Starting money comes from TitleScreen.instance, so the title screen must exist before a
       // roster is created.
       this.money = TitleScreen.instance.gold;
    }
    
    public final void addMoney(final int n) {
        this.money += n;
        // Money is capped at the title screen's maxMoney value, not at a constant.
        if (this.money > TitleScreen.instance.maxMoney) {
            this.money = TitleScreen.instance.maxMoney;
        }
    }
    
    /**
     * Money floors at zero: spending 50 from 30 leaves 0.
     */
    public final void spendMoney(final int n) {
        this.money -= n;
        if (this.money < 0) {
            this.money = 0;
        }
    }
    
    /**
     * Members are matched by unitData.index. Returns null when no member matches.
     */
    public final BattleUnit findMember(final int n) {
        for (int i = 0; i < this.members.size(); ++i) {
            final BattleUnit battleUnit = (BattleUnit) this.members.elementAt(i);
            if (battleUnit.unitData.index == n) {
                return battleUnit;
            }
        }
        return null;
    }
    
    /**
     * A unit whose index is already present is silently ignored, so each index appears at most
     * once.
     */
    public final void addMember(final BattleUnit unit) {
        for (int i = 0; i < this.members.size(); ++i) {
            if (((BattleUnit)this.members.elementAt(i)).unitData.index == unit.unitData.index) {
                return;
            }
        }
        this.members.addElement(unit);
    }
    
    /**
     * The member must be present, because indexOf on a missing member gives -1 and removeElementAt
     * then throws.
     */
    public final void removeMember(final int n) {
        final BattleUnit member = this.findMember(n);
        this.members.removeElementAt(this.members.indexOf(member));
    }
    
    /**
     * Dispatches on the object's type: EffectInfo counts against the item stock, StageData against
     * the equipment stock, and anything else counts as 0.
     */
    public final int countOf(final Object o) {
        if (o instanceof EffectInfo) {
            return this.itemCount(((EffectInfo)o).index);
        }
        if (o instanceof StageData) {
            return this.equipmentCount(((StageData)o).index);
        }
        return 0;
    }
    
    private int equipmentCount(final byte id) {
        final byte[] entry = this.findEquipment(id);
        if (entry != null) {
            return entry[1];
        }
        return 0;
    }
    
    private int itemCount(final byte id) {
        final byte[] entry = this.findItem(id);
        if (entry != null) {
            return entry[1];
        }
        return 0;
    }
    
    /**
     * A new entry is clamped to 99. An existing entry is summed in an int and then clamped, so 95
     * plus 10 stores 99.
     */
    public final void addItem(final byte id, byte count) {
        final byte[] entry = this.findItem(id);
        if (entry == null) {
            if (count > 99) {
                count = 99;
            }
            this.itemStock.addElement(new byte[] { id, count });
        }
        else {
            int i = entry[1];
            i += count;
            if (i > 99) {
                i = 99;
            }
            entry[1] = (byte)i;
        }
    }
    
    /**
     * The count is subtracted in place, and the entry is dropped once it reaches 0 or below: 3
     * minus 5 removes it. An unknown id is ignored.
     */
    public final void removeItem(final byte id, final byte count) {
        final byte[] entry = this.findItem(id);
        if (entry != null) {
            entry[1] -= count;
            if (entry[1] <= 0) {
                this.itemStock.removeElementAt(this.itemStock.indexOf(entry));
            }
        }
    }
    
    private byte[] findItem(final byte id) {
        for (int i = 0; i < this.itemStock.size(); ++i) {
            final byte[] entry = (byte[])this.itemStock.elementAt(i);
            if (entry[0] == id) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * Equipment follows the same clamping rules as addItem.
     */
    public final void addEquipment(final byte id, byte count) {
        final byte[] entry = this.findEquipment(id);
        if (entry == null) {
            if (count > 99) {
                count = 99;
            }
            this.equipmentStock.addElement(new byte[] { id, count });
        }
        else {
            int i = entry[1];
            i += count;
            if (i > 99) {
                i = 99;
            }
            entry[1] = (byte)i;
        }
    }
    
    /**
     * Equipment follows the same removal rules as removeItem.
     */
    public final void removeEquipment(final byte id, final byte count) {
        final byte[] entry = this.findEquipment(id);
        if (entry != null) {
            entry[1] -= count;
            if (entry[1] <= 0) {
                this.equipmentStock.removeElementAt(this.equipmentStock.indexOf(entry));
            }
        }
    }
    
    private byte[] findEquipment(final byte id) {
        for (int i = 0; i < this.equipmentStock.size(); ++i) {
            final byte[] entry = (byte[])this.equipmentStock.elementAt(i);
            if (entry[0] == id) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * The list follows itemStock order and loads a definition for each id on every call.
     */
    public final Vector listItems() {
        final Vector<EffectInfo> vector = new Vector<EffectInfo>();
        for (int i = 0; i < this.itemStock.size(); ++i) {
            vector.addElement(TitleScreen.instance.resources.loadThing(((byte[])this.itemStock.elementAt(i))[0]));
        }
        return vector;
    }
    
    public final Vector listEquipment() {
        final Vector<StageData> vector = new Vector<StageData>();
        for (int i = 0; i < this.equipmentStock.size(); ++i) {
            vector.addElement(TitleScreen.instance.resources.loadEquipment(((byte[])this.equipmentStock.elementAt(i))[0]));
        }
        return vector;
    }
    
    /**
     * Writes the entry count as one byte, then each two-byte entry raw. readList expects exactly
     * this layout.
     */
    private static void writeList(final DataOutputStream dataOutputStream, final Vector vector) {
        try {
            dataOutputStream.writeByte(vector.size());
            for (int i = 0; i < vector.size(); ++i) {
                dataOutputStream.write((byte[])vector.elementAt(i));
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Reads a count byte, then one two-byte entry per count, appending each to the given vector.
     */
    private static void readList(final Vector vector, final DataInputStream dataInputStream) {
        try {
            for (byte count = dataInputStream.readByte(), i = 0; i < count; ++i) {
                final byte[] array = new byte[2];
                dataInputStream.read(array);
                vector.addElement(array);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns null if any step throws.
     */
    public final byte[] toBytes() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(this.members.size());
            dataOutputStream.writeInt(this.money);
            dataOutputStream.write(this.mapPosition);
            for (int i = 0; i < this.members.size(); ++i) {
                ((BattleUnit) this.members.elementAt(i)).saveState(dataOutputStream);
            }
            writeList(dataOutputStream, this.itemStock);
            writeList(dataOutputStream, this.equipmentStock);
            dataOutputStream.flush();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            return byteArray;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * The vectors are appended to rather than cleared, and each member unit is rebuilt with the
     * given screen.
     */
    public final void fromBytes(final byte[] array, final MainGameScreen mainGameScreen) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            final byte count = dataInputStream.readByte();
            this.money = dataInputStream.readInt();
            dataInputStream.read(this.mapPosition);
            for (int i = 0; i < count; ++i) {
                this.members.addElement(new BattleUnit(mainGameScreen, dataInputStream));
            }
            readList(this.itemStock, dataInputStream);
            readList(this.equipmentStock, dataInputStream);
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
