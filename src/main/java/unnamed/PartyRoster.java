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
    public Vector buffs;
    public Vector debuffs;
    public int money;
    public byte[] flags;
    
    // buffs and debuffs hold { id, count } pairs, counts capped at 99
    public PartyRoster() {
        this.members = new Vector();
        this.buffs = new Vector();
        this.debuffs = new Vector();
        this.flags = new byte[3];
       this.money = TitleScreen.instance.gold;
    }
    
    public final void addMoney(final int n) {
        this.money += n;
        // Money is capped at the title screen's hp value, not at a constant.
        if (this.money > TitleScreen.instance.maxMoney) {
            this.money = TitleScreen.instance.maxMoney;
        }
    }
    
    public final void spendMoney(final int n) {
        this.money -= n;
        if (this.money < 0) {
            this.money = 0;
        }
    }
    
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
     * Duplicate members by index are ignored.
     */
    public final void addMember(final BattleUnit obj) {
        for (int i = 0; i < this.members.size(); ++i) {
            if (((BattleUnit)this.members.elementAt(i)).unitData.index == obj.unitData.index) {
                return;
            }
        }
        this.members.addElement(obj);
    }
    
    public final void removeMember(final int n) {
        final BattleUnit member = this.findMember(n);
        // A missing index makes indexOf return -1, and removeElementAt then throws.
        this.members.removeElementAt(this.members.indexOf(member));
    }
    
    public final int bonusOf(final Object o) {
        if (o instanceof EffectInfo) {
            return this.buffValue(((EffectInfo)o).type);
        }
        if (o instanceof StageData) {
            return this.debuffValue(((StageData)o).index);
        }
        return 0;
    }
    
    private int debuffValue(final byte n) {
        final byte[] a = this.debuffEntry(n);
        if (a != null) {
            return a[1];
        }
        return 0;
    }
    
    private int buffValue(final byte n) {
        final byte[] a = this.findBuff(n);
        if (a != null) {
            return a[1];
        }
        return 0;
    }
    
    public final void addBuff(final byte b, byte b2) {
        final byte[] a = this.findBuff(b);
        if (a == null) {
            // New entries are capped at 99; adding to an existing one clamps the sum, e.g. 90 plus
            // 20 stores 99.
            if (b2 > 99) {
                b2 = 99;
            }
            this.buffs.addElement(new byte[] { b, b2 });
        }
        else {
            int i = a[1];
            i += b2;
            if (i > 99) {
                i = 99;
            }
            a[1] = (byte)i;
        }
    }
    
    public final void removeBuff(final byte b, final byte b2) {
        final byte[] a = this.findBuff(b);
        if (a != null) {
            // The byte subtraction wraps on overflow; any count at or below zero removes the
            // entry.
            a[1] -= b2;
            if (a[1] <= 0) {
                this.buffs.removeElementAt(this.buffs.indexOf(a));
            }
        }
    }
    
    private byte[] findBuff(final byte b) {
        for (int i = 0; i < this.buffs.size(); ++i) {
            final byte[] a = (byte[])this.buffs.elementAt(i);
            if (a[0] == b) {
                return a;
            }
        }
        return null;
    }
    
    public final void addDebuff(final byte b, byte b2) {
        final byte[] a = this.debuffEntry(b);
        if (a == null) {
            if (b2 > 99) {
                b2 = 99;
            }
            this.debuffs.addElement(new byte[] { b, b2 });
        }
        else {
            int i = a[1];
            i += b2;
            if (i > 99) {
                i = 99;
            }
            a[1] = (byte)i;
        }
    }
    
    public final void removeDebuff(final byte b, final byte b2) {
        final byte[] a = this.debuffEntry(b);
        if (a != null) {
            a[1] -= b2;
            if (a[1] <= 0) {
                this.debuffs.removeElementAt(this.debuffs.indexOf(a));
            }
        }
    }
    
    private byte[] debuffEntry(final byte b) {
        for (int i = 0; i < this.debuffs.size(); ++i) {
            final byte[] a = (byte[])this.debuffs.elementAt(i);
            if (a[0] == b) {
                return a;
            }
        }
        return null;
    }
    
    public final Vector getBuffSources() {
        final Vector<EffectInfo> vector = new Vector<EffectInfo>();
        for (int i = 0; i < this.buffs.size(); ++i) {
            vector.addElement(TitleScreen.instance.resources.loadThing(((byte[])this.buffs.elementAt(i))[0]));
        }
        return vector;
    }
    
    public final Vector getDebuffSources() {
        final Vector<StageData> vector = new Vector<StageData>();
        for (int i = 0; i < this.debuffs.size(); ++i) {
            vector.addElement(TitleScreen.instance.resources.loadEquipment(((byte[])this.debuffs.elementAt(i))[0]));
        }
        return vector;
    }
    
    private static void writeList(final DataOutputStream dataOutputStream, final Vector vector) {
        try {
            // Each entry is written as exactly two bytes, matching the two-byte arrays readList
            // creates.
            dataOutputStream.writeByte(vector.size());
            for (int i = 0; i < vector.size(); ++i) {
                dataOutputStream.write((byte[])vector.elementAt(i));
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    private static void readList(final Vector vector, final DataInputStream dataInputStream) {
        try {
            for (byte b = dataInputStream.readByte(), b2 = 0; b2 < b; ++b2) {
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
     * Layout: member count, money, three flag bytes, each member's state, then buff and debuff
     * lists; fromBytes must read in this same order.
     */
    public final byte[] toBytes() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeByte(this.members.size());
            dataOutputStream.writeInt(this.money);
            dataOutputStream.write(this.flags);
            for (int i = 0; i < this.members.size(); ++i) {
                ((BattleUnit) this.members.elementAt(i)).saveState(dataOutputStream);
            }
            writeList(dataOutputStream, this.buffs);
            writeList(dataOutputStream, this.debuffs);
            dataOutputStream.flush();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            dataOutputStream.close();
            byteArrayOutputStream.close();
            return byteArray;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A failed save returns null, not an empty array.
            return null;
        }
    }
    
    /**
     * Members and lists are appended, not replaced, so this expects an empty roster.
     */
    public final void fromBytes(final byte[] array, final MainGameScreen mainGameScreen) {
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            final byte count = dataInputStream.readByte();
            this.money = dataInputStream.readInt();
            dataInputStream.read(this.flags);
            for (int i = 0; i < count; ++i) {
                this.members.addElement(new BattleUnit(mainGameScreen, dataInputStream));
            }
            readList(this.buffs, dataInputStream);
            readList(this.debuffs, dataInputStream);
            dataInputStream.close();
            byteArrayInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
